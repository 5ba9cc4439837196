package com.garlavo.android.cntv;

/**
 * define some custom properties
 */

@SuppressWarnings("UnusedDeclaration")
public final class BuildConfig{

    public static final String FLAVOR = "ThreeSixZero";
    public static final String APPLICATION_ID = "com.garlavo.android.cntv";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 27;
    public static final String VERSION_NAME = "5.0830";
    public static final boolean DEBUG = false;



}
