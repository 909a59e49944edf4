package com.renrafen.lib.weatherdata.impl;

public final class R {

    private R() {
    }

    public static final class string {
        private string() {
        }
        public static final int _lib_weatherdata_refresh_time_1h;
        public static final int _lib_weatherdata_refresh_time_30m;
        public static final int _lib_weatherdata_refresh_time_3h;
        public static final int _lib_weatherdata_refresh_time_6h;

        public static final int app_name = 2131689556;
        public static final int dialog_searching = 2131689650;
        public static final int current_location = 2131689636;

        public static final int marning_no_data;

        public static final int smart_report_setting_weather_today_description = 2131689999;
        public static final int smart_report_setting_weather_today_title = 2131690000;
        public static final int smart_report_setting_weather_tomorrow_description = 2131690001;
        public static final int smart_report_setting_weather_tomorrow_title = 2131690002;
        public static final int smart_report_smarthi_content_cloudy_today;
        public static final int smart_report_smarthi_content_cloudy_tomorrow;
        public static final int smart_report_smarthi_content_default_today;
        public static final int smart_report_smarthi_content_default_tomorrow;
        public static final int smart_report_smarthi_content_foggy_today;
        public static final int smart_report_smarthi_content_foggy_tomorrow;
        public static final int smart_report_smarthi_content_freezing_today;
        public static final int smart_report_smarthi_content_freezing_tomorrow;
        public static final int smart_report_smarthi_content_hail_today;
        public static final int smart_report_smarthi_content_hail_tomorrow;
        public static final int smart_report_smarthi_content_rain_today;
        public static final int smart_report_smarthi_content_rain_tomorrow;
        public static final int smart_report_smarthi_content_sleet_today;
        public static final int smart_report_smarthi_content_sleet_tomorrow;
        public static final int smart_report_smarthi_content_snow_today;
        public static final int smart_report_smarthi_content_snow_tomorrow;
        public static final int smart_report_smarthi_content_storm_today;
        public static final int smart_report_smarthi_content_storm_tomorrow;
        public static final int smart_report_smarthi_content_sweltering_today;
        public static final int smart_report_smarthi_content_sweltering_tomorrow;
        public static final int smart_report_smarthi_content_thunder_today;
        public static final int smart_report_smarthi_content_thunder_tomorrow;
        public static final int smart_report_smarthi_content_wind_today = 2131690025;
        public static final int smart_report_smarthi_content_wind_tomorrow = 2131690026;

        public static final int wind_direction_e;
        public static final int wind_direction_ene;
        public static final int wind_direction_ese;
        public static final int wind_direction_n;
        public static final int wind_direction_ne;
        public static final int wind_direction_nne;
        public static final int wind_direction_nnw;
        public static final int wind_direction_nw;
        public static final int wind_direction_s;
        public static final int wind_direction_se;
        public static final int wind_direction_sse;
        public static final int wind_direction_ssw;
        public static final int wind_direction_sw;
        public static final int wind_direction_w;
        public static final int wind_direction_wnw;
        public static final int wind_direction_wsw;
        public static final int weather_widget_wait_for_location = 2131690111;

        static {
            _lib_weatherdata_refresh_time_1h = 2131689476;
            _lib_weatherdata_refresh_time_30m = 2131689477;
            _lib_weatherdata_refresh_time_3h = 2131689478;
            _lib_weatherdata_refresh_time_6h = 2131689479;
            marning_no_data = 2131689865;
            smart_report_smarthi_content_cloudy_today = 2131690003;
            smart_report_smarthi_content_cloudy_tomorrow = 2131690004;
            smart_report_smarthi_content_default_today = 2131690005;
            smart_report_smarthi_content_default_tomorrow = 2131690006;
            smart_report_smarthi_content_foggy_today = 2131690007;
            smart_report_smarthi_content_foggy_tomorrow = 2131690008;
            smart_report_smarthi_content_freezing_today = 2131690009;
            smart_report_smarthi_content_freezing_tomorrow = 2131690010;
            smart_report_smarthi_content_hail_today = 2131690011;
            smart_report_smarthi_content_hail_tomorrow = 2131690012;
            smart_report_smarthi_content_rain_today = 2131690013;
            smart_report_smarthi_content_rain_tomorrow = 2131690014;
            smart_report_smarthi_content_sleet_today = 2131690015;
            smart_report_smarthi_content_sleet_tomorrow = 2131690016;
            smart_report_smarthi_content_snow_today = 2131690017;
            smart_report_smarthi_content_snow_tomorrow = 2131690018;
            smart_report_smarthi_content_storm_today = 2131690019;
            smart_report_smarthi_content_storm_tomorrow = 2131690020;
            smart_report_smarthi_content_sweltering_today = 2131690021;
            smart_report_smarthi_content_sweltering_tomorrow = 2131690022;
            smart_report_smarthi_content_thunder_today = 2131690023;
            smart_report_smarthi_content_thunder_tomorrow = 2131690024;
            wind_direction_e = 2131690137;
            wind_direction_ene = 2131690141;
            wind_direction_ese = 2131690142;
            wind_direction_n = 2131690143;
            wind_direction_ne = 2131690144;
            wind_direction_nne = 2131690145;
            wind_direction_nnw = 2131690146;
            wind_direction_nw = 2131690152;
            wind_direction_s = 2131690153;
            wind_direction_se = 2131690154;
            wind_direction_sse = 2131690160;
            wind_direction_ssw = 2131690161;
            wind_direction_sw = 2131690162;
            wind_direction_w = 2131690163;
            wind_direction_wnw = 2131690167;
            wind_direction_wsw = 2131690168;
        }

    }
}
