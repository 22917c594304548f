package com.evneno.shipper;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 2130968603;
    }

    public static final class string {
        private string() {}
        public static int gcm_defaultSenderId = 2131296287;
        public static int google_api_key = 2131296288;
        public static int google_app_id = 2131296289;
        public static int google_crash_reporting_api_key = 2131296290;
        public static int google_storage_bucket = 2131296291;
        public static int project_id = 2131296354;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 2131361792;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131492864;
        public static int network_security_config = 2131492865;
    }
}
