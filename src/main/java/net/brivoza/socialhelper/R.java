package net.brivoza.socialhelper;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131623967;
        public static final int social_cancel = 2131624047;
        public static final int social_error = 2131624048;
        public static final int social_error_appid_empty = 2131624049;
        public static final int social_img_not_found = 2131624050;
        public static final int social_qq_uninstall = 2131624051;
        public static final int social_qq_unionid_not_set = 2131624052;
        public static final int social_share_error = 2131624053;
        public static final int social_wb_uninstall = 2131624054;
        public static final int social_wx_uninstall = 2131624055;
        public static final int social_wx_version_low_error = 2131624056;

        private string() {
        }
    }
}
