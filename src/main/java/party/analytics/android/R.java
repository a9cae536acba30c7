package party.analytics.android;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int x_pa_tag_menu_view_index = 0X7f0904b8;

        /**
         * 2131297465
         * x_pa_tag_view_fragment_name_api
         */
        public static final int x_pa_tag_view_fragment_name_api = 0X7f0904b9;

        /**
         * 2131297466
         * x_pa_tag_view_fragment_name_auto
         */
        public static final int x_pa_tag_view_fragment_name_auto = 0X7f0904ba;

        /**
         * 2131297467
         * x_pa_tag_view_id_
         */
        public static final int x_pa_tag_view_id_ = 0X7f0904bb;

        /**
         * 2131297468
         * x_pa_tag_view_onclick_timestamp
         */
        public static final int x_pa_tag_view_onclick_timestamp = 0X7f0904bc;

        private id() {
        }
    }
}
