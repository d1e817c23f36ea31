/*
 * Answers the overlay check through Settings.canDrawOverlays on the held context, a platform call
 * available from API 23 only.
 */
package com.elnotra.nga.mobile.mainactivity.model

import android.content.Context
import android.provider.Settings

import androidx.annotation.RequiresApi

class SettingsProviderImpl(private val context: Context) : SettingsProvider {

    @RequiresApi(23)
    override fun canDrawOverlays(): Boolean {
        return Settings.canDrawOverlays(context)
    }
}
