package com.renrafen.lib.weatherdata.icon.realism;

public final class R {

    private R() {
    }

    /**
     * Common drawable resources
     */
    public static final class drawable {
        private drawable() {
        }
        public static final int _lib_weatherdatalib_ic_big_cloudy;
        public static final int _lib_weatherdatalib_ic_big_rain;
        public static final int _lib_weatherdatalib_ic_big_rain_n;
        public static final int _lib_weatherdatalib_ic_cloudy;
        public static final int _lib_weatherdatalib_ic_cloudy_n;
        public static final int _lib_weatherdatalib_ic_cold;
        public static final int _lib_weatherdatalib_ic_fog;
        public static final int _lib_weatherdatalib_ic_hail;
        public static final int _lib_weatherdatalib_ic_hot;
        public static final int _lib_weatherdatalib_ic_mist_n;
        public static final int _lib_weatherdatalib_ic_moon;
        public static final int _lib_weatherdatalib_ic_rain_d;
        public static final int _lib_weatherdatalib_ic_rain_n;
        public static final int _lib_weatherdatalib_ic_sleet;
        public static final int _lib_weatherdatalib_ic_snow_d;
        public static final int _lib_weatherdatalib_ic_snow_n;
        public static final int _lib_weatherdatalib_ic_storm;
        public static final int _lib_weatherdatalib_ic_sunny;
        public static final int _lib_weatherdatalib_ic_thunder;
        public static final int _lib_weatherdatalib_ic_unknow;

        static {
            _lib_weatherdatalib_ic_big_cloudy = 2131230733;
            _lib_weatherdatalib_ic_big_rain = 2131230734;
            _lib_weatherdatalib_ic_big_rain_n = 2131230735;
            _lib_weatherdatalib_ic_cloudy = 2131230736;
            _lib_weatherdatalib_ic_cloudy_n = 2131230737;
            _lib_weatherdatalib_ic_cold = 2131230738;
            _lib_weatherdatalib_ic_fog = 2131230739;
            _lib_weatherdatalib_ic_hail = 2131230740;
            _lib_weatherdatalib_ic_hot = 2131230741;
            _lib_weatherdatalib_ic_mist_n = 2131230742;
            _lib_weatherdatalib_ic_moon = 2131230743;
            _lib_weatherdatalib_ic_rain_d = 2131230744;
            _lib_weatherdatalib_ic_rain_n = 2131230745;
            _lib_weatherdatalib_ic_sleet = 2131230746;
            _lib_weatherdatalib_ic_snow_d = 2131230747;
            _lib_weatherdatalib_ic_snow_n = 2131230748;
            _lib_weatherdatalib_ic_storm = 2131230749;
            _lib_weatherdatalib_ic_sunny = 2131230750;
            _lib_weatherdatalib_ic_thunder = 2131230751;
            _lib_weatherdatalib_ic_unknow = 2131230752;
        }
    }

    public static final class string {
        private string() {
        }
        public static final int app_name = 2131689556;
    }
}
