package com.braralor.permissions;

/**
 * Receives the outcome of a PermissionRequester check.
 */
public interface PermissionsListener {
    void onPermissionsMissing(String... permissions);

    void onPermissionsGranted();

    void onPermissionDenied();
}
