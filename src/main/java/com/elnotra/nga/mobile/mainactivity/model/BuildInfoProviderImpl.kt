/*
 * Answers the API-level check by comparing the running device's SDK_INT with Q.
 */
package com.elnotra.nga.mobile.mainactivity.model

import android.os.Build

class BuildInfoProviderImpl : BuildInfoProvider {
    override fun sdkIsAtLeast29(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
