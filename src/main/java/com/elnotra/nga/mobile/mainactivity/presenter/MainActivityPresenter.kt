/*
 * Decides when the main screen starts the hook service through its view, and when it shows an
 * overlay-permission disclaimer instead. Restart is allowed below API 29, or from API 29 once
 * overlay drawing is granted, and this is rechecked on every call. Every view call goes through
 * the nullable view, so these calls do nothing once the view is cleared.
 */
package com.elnotra.nga.mobile.mainactivity.presenter

import android.content.DialogInterface

import com.elnotra.nga.mobile.SharedPrefsManager
import com.elnotra.nga.mobile.log.NgaLog
import com.elnotra.nga.mobile.mainactivity.model.BuildInfoProvider
import com.elnotra.nga.mobile.mainactivity.model.SettingsProvider
import com.elnotra.nga.mobile.mainactivity.view.MainActivityView

class MainActivityPresenter(
    var view: MainActivityView?,
    private val sharedPrefsManager: SharedPrefsManager,
    private val settingsProvider: SettingsProvider,
    private val buildInfoProvider: BuildInfoProvider
) {

    companion object {
        private val TAG = MainActivityPresenter::class.java.simpleName
    }

    private val isAutoRestartAllowed: Boolean
        get() = !buildInfoProvider.sdkIsAtLeast29() || settingsProvider.canDrawOverlays()

    fun onViewStarted() {
        if (isAutoRestartAllowed) {
            view?.sendStartHookServiceCommand(true)
        } else {
            if (!sharedPrefsManager.getBoolean("overlayPermissionAsked",
                    false)) {
                view?.showPermissionDisclaimer()
                // Set after the first showing, so the disclaimer appears at most once while the
                // stored flag lasts.
                sharedPrefsManager.putBoolean("overlayPermissionAsked", true)
            }
        }
    }

    fun userClickedDialogButton(which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            view?.startPermissionSettingsActivity()
        }
    }

    fun viewChangedForegroundState(shellIsVisible: Boolean) {
        NgaLog.d(TAG, "is shell visible = $shellIsVisible")

        if (isAutoRestartAllowed) {
            view?.sendStartHookServiceCommand(shellIsVisible)
        }
    }

}
