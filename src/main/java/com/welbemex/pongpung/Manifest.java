/*
 * Holds one permission name constant, nested under permission, for code in this package.
 */
package com.welbemex.pongpung;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=".permission.C2D_MESSAGE";
    }
}
