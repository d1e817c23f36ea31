/*
 * Screen actions the presenter drives: disclaimer, permission settings, hook-service start.
 */
package com.elnotra.nga.mobile.mainactivity.view

interface MainActivityView {
    fun showPermissionDisclaimer()
    fun startPermissionSettingsActivity()
    fun sendStartHookServiceCommand(isMyAppInForeground: Boolean)
}
