package com.melnoro.henglianshenghuo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
