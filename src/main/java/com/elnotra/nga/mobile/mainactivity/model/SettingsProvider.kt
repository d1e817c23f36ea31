/*
 * Declares the check for permission to draw over other apps.
 */
package com.elnotra.nga.mobile.mainactivity.model

interface SettingsProvider {
    fun canDrawOverlays(): Boolean
}
