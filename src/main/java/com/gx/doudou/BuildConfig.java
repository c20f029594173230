package com.gx.doudou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
