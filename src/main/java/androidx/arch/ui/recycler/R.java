package androidx.arch.ui.recycler;

public final class R {
    private R() {
    }

    public static final class string {
        /**
         * 加载状态标准提示语
         */
        public static final int arch_support_recycler_loading_text = 2131689566;

        private string() {
        }

        public static final int loading_completed_tips = 2131689851;

        public static final int loading_error_tips = 2131689852;
    }

    /**
     * 列表尾部加载更多布局
     */
    public static final class layout {
        private layout() {
        }

        public static final int arch_supports_loading_state_layout = 2131492901;
    }

    public static final class id {
        private id() {
        }

        public static final int id_state_completed = 2131296496;

        public static final int id_state_error = 2131296497;

        public static final int id_state_loading = 2131296498;
    }
}
