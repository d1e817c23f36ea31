/*
 * Hooks for explaining a runtime permission request and reacting when the permission is granted or
 * denied.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

public interface PermissionController {

    void showRequestPermissionRationale(final Activity activity, final String permission, boolean force);

    void onPermissionGranted(String permission);

    void onPermissionDenied(FragmentActivity context, String permissionDenied);
}
