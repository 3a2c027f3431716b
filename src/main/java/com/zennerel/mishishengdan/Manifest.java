/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.zennerel.mishishengdan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zennerel.escapesummer2019.permission.C2D_MESSAGE";
    }
}
