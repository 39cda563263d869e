/*
 * Holds one custom permission name string, nested under a permission class.
 */
package com.obdanex.assistant;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
