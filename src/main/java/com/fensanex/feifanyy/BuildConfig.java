package com.fensanex.feifanyy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
