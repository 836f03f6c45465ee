package com.pelnovik.bkzs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
