package com.lcw.library.stickerview;

public final class R {
    public static final class mipmap {
        public static final int icon = 0x7f0e009f;
        public static final int icon_delete = 0x7f0e00b6;
        public static final int ic_launcher = 0x7f0e007d;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f12008b;

        private string() {
        }
    }

    private R() {
    }
}
