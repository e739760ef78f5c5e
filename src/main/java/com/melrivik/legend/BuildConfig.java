package com.melrivik.legend;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
