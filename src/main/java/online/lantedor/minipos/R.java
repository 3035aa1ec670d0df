package online.lantedor.minipos;

public final class R {
    private R() {
    }

    public static final class color {
        public static int brand_dark = 2130837506;
        public static int brand_light = 2130837507;
        public static int brand_primary = 2130837508;
        public static int ink = 2130837511;
        public static int surface = 2130837514;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131230721;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MiniPos = 2131296266;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131427328;

        private xml() {
        }
    }
}
