package com.pribevel.wechatrestore.core.services.backupfilefinder;

import android.os.Build;

import java.util.Locale;

/**
 * Picks the backup finder for this phone's maker.
 */
public class BackupFinderFactory {

    public static IBackupFinder getBackupFinder() {
        // A null manufacturer becomes "". Locale.ROOT keeps lowercasing from changing with the
        // phone's language.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        // contains() lets brand variants match as well.
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return new HuaWeiBackupFinder();
        } else if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            return new MIUIBackupFinder();
        } else if (manufacturer.contains("meizu")) {
            return new MeizuBackupFinder();
        }
        // Other makers, and an unknown manufacturer, get DonothingBackupFinder.
        return new DonothingBackupFinder();
    }
}
