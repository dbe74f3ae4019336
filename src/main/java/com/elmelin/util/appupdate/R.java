package com.elmelin.util.appupdate;

public final class R {

    public static final class drawable {
        public static final int background_app_update_button_selector = 2131230816;
        public static final int background_app_update_root = 2131230817;
        public static final int icon_app_update_center = 2131230896;
        public static final int icon_app_update_close = 2131230897;
    }

    public static final class id {
        public static final int ib_close = 2131296551;
        public static final int tv_update = 2131297029;
        public static final int wv_content = 2131297045;
    }

    public static final class string {
        public static final int I18N_APP_UPDATE_DOWNLOAD = 2131558471;
        public static final int I18N_APP_UPDATE_LANG = 2131558472;
    }

    public static final class layout {
        public static final int dialog_update = 2131427390;
    }
}
