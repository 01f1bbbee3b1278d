package com.gm.status.video.maker.videocutter.mystatusvideomaker;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.gm.status.video.maker.videocutter.mystatusvideomaker";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.2";
    public static final int VERSION_CODE = 3;
}
