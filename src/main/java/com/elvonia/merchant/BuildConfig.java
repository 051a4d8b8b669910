package com.elvonia.merchant;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
