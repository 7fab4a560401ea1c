package com.dravilix.callconfirm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
