package com.garvivo.marilynlite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int bgOptions=0x7f050000;
        public static final int bgValues=0x7f050001;
        public static final int particleOptions=0x7f050002;
        public static final int particleValues=0x7f050003;
        public static final int speedOptions=0x7f050004;
        public static final int speedValues=0x7f050005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_living=0x7f020001;
        public static final int ic_living2=0x7f020002;
        public static final int ic_living2rotation=0x7f020003;
        public static final int ic_living3=0x7f020004;
        public static final int ic_living3lb=0x7f020005;
        public static final int ic_living4=0x7f020006;
        public static final int ic_living4b=0x7f020007;
        public static final int ic_living4black=0x7f020008;
        public static final int ic_living5=0x7f020009;
        public static final int ic_living6=0x7f02000a;
        public static final int ic_living7=0x7f02000b;
        public static final int ic_living8=0x7f02000c;
        public static final int ic_subscribe_normal=0x7f02000d;
        public static final int preview=0x7f02000e;
        public static final int res_large=0x7f02000f;
        public static final int res_normal=0x7f020010;
        public static final int res_small=0x7f020011;
        public static final int res_xlarge=0x7f020012;
    }
    public static final class id {
        public static final int buttonBuy=0x7f080008;
        public static final int buttonStep1=0x7f080005;
        public static final int buttonStep2=0x7f080007;
        public static final int defaultButton=0x7f080000;
        public static final int screensText=0x7f080001;
        public static final int seekBar1=0x7f080002;
        public static final int textView1=0x7f080003;
        public static final int textView2=0x7f080004;
        public static final int textView3=0x7f080006;
    }
    public static final class layout {
        public static final int autopan_screens=0x7f030000;
        public static final int unlock_dialog=0x7f030001;
    }
    public static final class string {
        public static final int fb_app_id=0x7f060003;
        public static final int pick_wallpaper_suggestion=0x7f060002;
        public static final int wallpaper_description=0x7f060001;
        public static final int wallpaper_name=0x7f060000;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int res_large=0x7f040001;
        public static final int res_normal=0x7f040002;
        public static final int res_small=0x7f040003;
        public static final int res_xlarge=0x7f040004;
        public static final int wallpaper=0x7f040005;
    }
}
