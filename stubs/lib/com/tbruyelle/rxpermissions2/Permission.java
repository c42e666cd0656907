// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), not served on Maven Central: only what this app calls.
package com.tbruyelle.rxpermissions2;

import java.util.List;

/**
 * The outcome of asking for one permission, or for several combined.
 */
public class Permission {
    public final boolean granted;
    /** True when the system would still show its prompt again, i.e. not denied for good. */
    public final boolean shouldShowRequestPermissionRationale;

    Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    /**
     * Combined: granted when all are, rationale when any denied one has it.
     */
    Permission(List<Permission> permissions) {
        boolean allGranted = true;
        boolean anyRationale = false;
        for (Permission permission : permissions) {
            allGranted &= permission.granted;
            anyRationale |= permission.shouldShowRequestPermissionRationale;
        }
        this.granted = allGranted;
        this.shouldShowRequestPermissionRationale = anyRationale;
    }
}
