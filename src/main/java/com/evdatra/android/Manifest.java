/*
 * String constants for two custom permission names, read as Manifest.permission fields.
 */
package com.evdatra.android;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
