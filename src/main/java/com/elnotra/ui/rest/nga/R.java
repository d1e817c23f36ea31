package com.elnotra.ui.rest.nga;

/** Placeholder for an Android R class. */
public final class R {
    private R() {
    }
}
