package com.mivevia.fingerprint.scanner;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
