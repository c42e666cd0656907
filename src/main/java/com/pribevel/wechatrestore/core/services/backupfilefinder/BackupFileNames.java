package com.pribevel.wechatrestore.core.services.backupfilefinder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base names of the files taken out of a backup: what WxData reads to find the accounts and open
 * their databases.
 */
public class BackupFileNames {

    /**
     * Unmodifiable: add a name here, since add() on the list throws.
     */
    public static final List<String> shouldCopyFileNames = Collections.unmodifiableList(Arrays.asList(
            "EnMicroMsg.db",
            "CompatibleInfo.cfg",
            "system_config_prefs.xml",
            "auth_info_key_prefs.xml",
            "com.tencent.mm_preferences.xml"));
}
