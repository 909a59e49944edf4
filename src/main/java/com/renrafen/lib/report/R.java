package com.renrafen.lib.report;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black80;

        public static final int black_5 = 2131099690;

        public static final int black_10 = 2131099682;

        public static final int black_15 = 2131099684;

        public static final int black_20 = 2131099685;

        public static final int black_25 = 2131099686;

        public static final int black_30 = 2131099687;

        public static final int black_35 = 2131099688;

        public static final int black_40 = 2131099689;

        public static final int black_50 = 2131099691;

        public static final int black_55 = 2131099692;

        public static final int black_60 = 2131099693;

        public static final int black_70 = 2131099694;

        public static final int black_75 = 2131099695;

        public static final int black_80 = 2131099696;

        public static final int black_90 = 2131099697;

        public static final int black_95 = 2131099698;

        public static final int black_100 = 2131099683;

        public static final int white_10 = 2131099858;

        public static final int white_20 = 2131099860;

        public static final int white_30 = 2131099861;

        public static final int white_40 = 2131099862;

        public static final int white_50 = 2131099863;

        public static final int white_60 = 2131099864;

        public static final int white_70 = 2131099865;

        public static final int white_75 = 2131099866;

        public static final int white_80 = 2131099867;

        public static final int white_90 = 2131099868;

        public static final int white_95 = 2131099869;

        public static final int white_100 = 2131099859;

        public static final int green_40 = 2131099782;

        public static final int green_80 = 2131099783;

        public static final int transparent = 2131099852;

        static {
            black80 = 2131099681;
        }

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689556;

        private string() {
        }
    }


}
