package com.ixrodor.overwatch;

public final class R {

    private R() {}

    public static final class attr {

        private attr() {}

        public static final int hive_animDuration = 0x7f03010d;
        public static final int hive_color = 0x7f03010e;
        public static final int hive_cornerRadius = 0x7f03010f;
        public static final int hive_maxAlpha = 0x7f030110;
        public static final int hive_rainbow = 0x7f030111;
        public static final int hive_shrink = 0x7f030112;
    }

    public static final class string {

        private string() {}

        public static final int app_name = 0x7f0f0027;
    }

    public static final class styleable {

        private styleable() {}

        public static final int[] HiveProgressView = { 0x7f03010d, 0x7f03010e, 0x7f03010f, 0x7f030110, 0x7f030111, 0x7f030112 };
        public static final int HiveProgressView_hive_animDuration = 0;
        public static final int HiveProgressView_hive_color = 1;
        public static final int HiveProgressView_hive_cornerRadius = 2;
        public static final int HiveProgressView_hive_maxAlpha = 3;
        public static final int HiveProgressView_hive_rainbow = 4;
        public static final int HiveProgressView_hive_shrink = 5;
    }

}
