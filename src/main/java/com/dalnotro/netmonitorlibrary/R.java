package com.dalnotro.netmonitorlibrary;

public final class R {
    public final static class string {
        /**
         * app名称
         */
        public static final int app_name = 0x7f070055;
    }
}
