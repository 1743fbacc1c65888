package com.tbruyelle.rxpermissions;

/**
 * Stand-in for the rxpermissions library: one permission's state.
 */
public class Permission {
    /**
     * Unlike the library's Permission, there is no name field.
     */
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
