package com.zalrazo.pixlui;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 2131361979;
        public static final int AppTheme = 2131361980;
    }

    public static final class string {
        public static final int action_settings = 2131230755;
        public static final int app_name = 2131230765;
        public static final int hello_world = 2131230785;
    }

    public static final class menu {
        public static final int main = 2131755010;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296286;
        public static final int activity_vertical_margin = 2131296345;
    }
}
