package com.solralix.snake;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
