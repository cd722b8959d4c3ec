/*
 * Holds the app's custom permission string for JPush messages.
 */
package com.talleno.parents;

/**
 * 权限申明类
 */
public final class Manifest {
    public static final class permission {
        /*极光推送权限*/
        public static final String JPUSH_MESSAGE = "com.talleno.parents.permission.JPUSH_MESSAGE";
    }
}
