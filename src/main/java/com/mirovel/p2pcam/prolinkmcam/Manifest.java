/*
 * Holds two custom permission name strings, C2D_MESSAGE and MIPUSH_RECEIVE, each prefixed with the
 * app's package name.
 */
package com.mirovel.p2pcam.prolinkmcam;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mirovel.p2pcam.prolinkmcam.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.mirovel.p2pcam.prolinkmcam.permission.MIPUSH_RECEIVE";
    }
}
