package com.pribevel.wechatrestore.core.beans;

import android.content.Context;
import android.text.TextUtils;

import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFileNames;
import com.pribevel.wechatrestore.core.xml.XElement;
import com.pribevel.wechatrestore.utils.TextUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * The accounts found in an unpacked backup. The folder is searched for the files by name, so it
 * does not matter how the maker's backup laid them out:
 * <ul>
 * <li>the shared prefs (system_config_prefs.xml, auth_info_key_prefs.xml,
 * com.tencent.mm_preferences.xml) give the uins (default_uin, _auth_uin, last_login_uin);</li>
 * <li>an account's database is the EnMicroMsg.db in a folder named MD5("mm" + uin);</li>
 * <li>its password is the first 7 characters of MD5(device id + uin), lowercase hex; the device id
 * is the IMEI stored under key 258 of CompatibleInfo.cfg (a serialized HashMap), and
 * "1234567890ABCDEF" when that one does not open the database (the app's own fallback).</li>
 * </ul>
 */
public class WxData {

    private static final String DEFAULT_DEVICE_ID = "1234567890ABCDEF";
    private static final int COMPATIBLE_INFO_DEVICE_ID = 258;
    private static final List<String> UIN_KEYS = Arrays.asList("default_uin", "_auth_uin", "last_login_uin");

    private List<UserData> userdatas = new ArrayList<>();

    public WxData(Context context, String unpackDirPath) {
        List<File> files = new ArrayList<>();
        listFiles(new File(unpackDirPath), files);

        Map<String, File> dbFiles = new HashMap<>();
        Map<String, String> prefs = new HashMap<>();
        String deviceId = null;
        for (File file : files) {
            String name = file.getName();
            if (name.equals("EnMicroMsg.db")) {
                String dirName = file.getParentFile().getName().toLowerCase();
                if (!dbFiles.containsKey(dirName)) {
                    dbFiles.put(dirName, file);
                }
            } else if (name.equals("CompatibleInfo.cfg")) {
                deviceId = readDeviceId(file);
            } else if (name.endsWith(".xml") && BackupFileNames.shouldCopyFileNames.contains(name)) {
                readPrefs(file, prefs);
            }
        }

        Set<String> uins = new LinkedHashSet<>();
        for (String key : UIN_KEYS) {
            String uin = prefs.get(key);
            if (!TextUtils.isEmpty(uin) && !uin.equals("0")) {
                uins.add(uin);
            }
        }
        List<String> deviceIds = new ArrayList<>();
        if (!TextUtils.isEmpty(deviceId)) {
            deviceIds.add(deviceId);
        }
        deviceIds.add(DEFAULT_DEVICE_ID);

        for (String uin : uins) {
            String userDirName = md5("mm" + uin);
            File dbFile = dbFiles.get(userDirName);
            if (dbFile == null) {
                continue;
            }
            for (String id : deviceIds) {
                String password = md5(id + uin).substring(0, 7);
                try {
                    userdatas.add(new UserData(context, dbFile.getAbsolutePath(), password, userDirName, prefs));
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<UserData> getUserdatas() {
        return userdatas;
    }

    private static void listFiles(File dir, List<File> ans) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                listFiles(file, ans);
            } else {
                ans.add(file);
            }
        }
    }

    /**
     * Shared prefs XML: &lt;map&gt; with &lt;int|long|boolean name=".." value=".."/&gt; and
     * &lt;string name=".."&gt;text&lt;/string&gt; entries. An unreadable file adds nothing.
     */
    private static void readPrefs(File file, Map<String, String> prefs) {
        try (Scanner scanner = new Scanner(file, "UTF-8")) {
            String xml = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            XElement map = XmlUtil.readXml2XElement(xml);
            for (XElement entry : map.getChildren()) {
                String name = entry.getOrDefaultAttribute("name", "");
                prefs.put(name, entry.getOrDefaultAttribute("value", entry.getText()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CompatibleInfo.cfg is a serialized HashMap.
     */
    private static String readDeviceId(File file) {
        try (ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            Object map = ois.readObject();
            if (map instanceof Map) {
                Object id = ((Map<?, ?>) map).get(COMPATIBLE_INFO_DEVICE_ID);
                return id == null ? null : id.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String md5(String str) {
        try {
            return TextUtil.md5(str).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
