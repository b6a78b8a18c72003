// Replacement for Firebase JobDispatcher's job lifetimes: FOREVER keeps a job across reboots.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
