package com.cyrafen.util.bugly;

public final class R {
    private R() {}
}
