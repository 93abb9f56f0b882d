/*
 * Decides whether HomeFragment may enable its tools. It checks read and write external storage
 * together and calls Openfunction when both are held; otherwise it requests both under code 0.
 */
package com.example.pdfmaster.fragment;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class HomeFragmentPermissionsDispatcher {

  private static final int REQUEST_OPENFUNCTION = 0;

  private static final String[] PERMISSION_OPENFUNCTION = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  private HomeFragmentPermissionsDispatcher() {
  }

  static void OpenfunctionWithPermissionCheck(@NonNull HomeFragment target) {
    // requireActivity throws IllegalStateException if the fragment is not attached.
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_OPENFUNCTION)) {
      target.Openfunction();
    } else {
      target.requestPermissions(PERMISSION_OPENFUNCTION, REQUEST_OPENFUNCTION);
    }
  }

  static void onRequestPermissionsResult(@NonNull HomeFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENFUNCTION:
      // Both results must be granted; otherwise multiDenied shows the settings dialog. Any other
      // request code is ignored.
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.Openfunction();
        } else {
          target.multiDenied();
        }
        break;
      default:
        break;
    }
  }
}
