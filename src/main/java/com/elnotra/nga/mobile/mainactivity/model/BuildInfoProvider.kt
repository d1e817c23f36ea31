/*
 * Declares the check for whether the device runs API 29 or newer.
 */
package com.elnotra.nga.mobile.mainactivity.model

interface BuildInfoProvider {
    fun sdkIsAtLeast29(): Boolean
}
