// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), not served on Maven Central: only what this app calls.
package com.tbruyelle.rxpermissions2;

import java.util.List;

/**
 * The outcome of asking for one permission, or for several combined.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    /** True when the system would still show its prompt again, i.e. not denied for good. */
    public final boolean shouldShowRequestPermissionRationale;

    Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    /**
     * Combined: names joined by ", ", granted when all are, rationale when any denied one has it.
     */
    Permission(List<Permission> permissions) {
        StringBuilder names = new StringBuilder();
        boolean allGranted = true;
        boolean anyRationale = false;
        for (Permission permission : permissions) {
            names.append(names.length() == 0 ? "" : ", ").append(permission.name);
            allGranted &= permission.granted;
            anyRationale |= permission.shouldShowRequestPermissionRationale;
        }
        this.name = names.toString();
        this.granted = allGranted;
        this.shouldShowRequestPermissionRationale = anyRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
