/*
 * Holds two custom permission names as string constants inside a nested permission class.
 */
package com.gx.doudou;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE = "com.gx.doudou.permission.JPUSH_MESSAGE";
    }
}
