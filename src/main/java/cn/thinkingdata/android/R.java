package cn.thinkingdata.android;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int thinking_analytics_tag_view_id = 2131296745;
        public static final int thinking_analytics_tag_view_properties = 2131296748;
        public static final int thinking_analytics_tag_view_fragment_name = 2131296744;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131296747;
        public static final int thinking_analytics_tag_view_ignored = 2131296746;
        public static final int thinking_analytics_tag_view_value = 2131296749;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755107;

        private string() {
        }
    }
}
