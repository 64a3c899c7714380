package com.sy37.sdk.lib_shouqu;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int test_bg=0x7f0200db;
    }
    public static final class id {
        public static final int test_init=0x7f0900d5;
        public static final int test_login=0x7f0900d6;
        public static final int test_pass_create=0x7f0900d7;
        public static final int test_pass_entersever=0x7f0900d8;
        public static final int test_pass_levelup=0x7f0900d9;
        public static final int test_logout=0x7f0900da;
        public static final int test_pay=0x7f0900db;
        public static final int test_quit=0x7f0900dc;
    }
    public static final class layout {
        public static final int test_main=0x7f030029;
    }
    public static final class string {
        public static final int app_name=0x7f070002;
    }
    public static final class style {
                 public static final int AppTheme         =         0x7f080000;
    }
}
