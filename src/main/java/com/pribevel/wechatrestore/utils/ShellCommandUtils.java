/*
 * Runs shell commands through ShellUtils.execCommand, with its second argument false, and turns
 * their text output into Java values: system properties, the kernel release, dangerous permission
 * names, or file paths found by find. Most methods check for exit code 0 and otherwise return an
 * empty map, list or array, an empty string or fixed text. formatKernel only reshapes a string it
 * is given, and screenshot only logs its outcome.
 */
package com.pribevel.wechatrestore.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellCommandUtils {

    /**
     * 获取所有系统属性
     */
    public static Map<String, String> getPropMap() {
        // getprop with no argument prints each property as a line like "[ro.product.model]: [X1]";
        // the pattern captures the text inside each bracket pair, so that line maps key
        // ro.product.model to value X1.
        ShellUtils.CommandResult result = ShellUtils.execCommand("/system/bin/getprop", false);
        Map<String, String> propMap = new HashMap<>();
        if (result.result == 0) {
            Pattern p = Pattern.compile("\\[([^\\]]*)]\\:\\s*\\[([^\\]]*)]");
            Matcher m = p.matcher(result.successMsg);
            while (m.find()) {
                propMap.put(m.group(1), m.group(2));
            }
            return propMap;
        }
        return new HashMap<>();
    }

    /**
     * Parses the same output as getPropMap but keeps each whole matched "[key]: [value]" text.
     */
    public static List<String> getPropList() {
        ShellUtils.CommandResult result = ShellUtils.execCommand("/system/bin/getprop", false);
        List<String> propList = new ArrayList<>();
        if (result.result == 0) {
            Pattern p = Pattern.compile("\\[([^\\]]*)]\\:\\s*\\[([^\\]]*)]");
            Matcher m = p.matcher(result.successMsg);
            while (m.find()) {
                propList.add(m.group());
            }
        }
        return propList;
    }

    /**
     * Returns the command's raw output for one property; on a non-zero exit code the result is an
     * empty string.
     */
    public static String getProp(String prop) {
        ShellUtils.CommandResult result = ShellUtils.execCommand(String.format( "/system/bin/getprop %s", prop), false);
        if (result.result == 0) {
            return result.successMsg;
        }
        return "";
    }

    public static String getOsKernel() {
        // /proc/version begins "Linux version <release> ...", so splitting on spaces puts the
        // release at index 2; e.g. "Linux version 4.14.117 (builder@host) ..." yields "4.14.117".
        ShellUtils.CommandResult result = ShellUtils.execCommand("cat /proc/version", false);
        if (result.result == 0) {
            String[] parts = result.successMsg.split(" ");
            if (parts.length > 2) {
                return parts[2];
            }
        }
        return "Unvailable";
    }


    /**
     * Reshapes a full /proc/version line into three lines: release, then builder and build number,
     * then the build date starting at a weekday name. The whole string must match, including a
     * parenthesised gcc part; otherwise "Unavailable" is returned.
     */
    public static String formatKernel(String str) {
        String PROC_VERSION_REGEX =
                "Linux version (\\S+) \\((\\S+?)\\) (?:\\(gcc.+? \\)) (#\\d+) (?:.*?)?((Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)";
        // 分组: 1 内核版本, 2 编译者, 3 编译序号, 4 编译时间
        Pattern p = Pattern.compile(PROC_VERSION_REGEX);
        Matcher m = p.matcher(str);
        if (!m.matches() || m.groupCount() < 4) {
            return "Unavailable";
        }
        // Capacity is the four group lengths plus 4, which covers the three separators appended
        // below.
        return (new StringBuilder(m.group(1).length() + m.group(2).length() + m.group(3).length() + m.group(4).length()
                + 4)).append(m.group(1)).append("\n").append(m.group(2)).append(" ").append(m.group(3))
                .append("\n").append(m.group(4)).toString();
    }

    public static List<String> getAllDangerPermissions()
    {
        // pm list permissions -d -g lists dangerous permissions by group; a line
        // "permission:android.permission.CAMERA" yields android.permission.CAMERA through group 1,
        // and names whose package parts hold digits or capitals are not captured.
        ShellUtils.CommandResult result = ShellUtils.execCommand("pm list permissions -d -g", false);
        if (result.result == 0) {

            LogUtils.d(ShellCommandUtils.class.getName(), result.successMsg);

            Pattern p = Pattern.compile("permission\\:(([a-z]+\\.)+permission\\.[A-Z_]+)");
            Matcher m = p.matcher(result.successMsg);
            List<String> rets = new ArrayList<>();
            while (m.find()) {
                rets.add(m.group(1));
            }
            return rets;
        }

        return new ArrayList<>();
    }

    public static void screenshot(String file)
    {
        // screencap -p writes a PNG to the given path; the outcome is only logged, so callers
        // cannot tell from the return whether the file was written.
        ShellUtils.CommandResult result = ShellUtils.execCommand("screencap -p "+ file, false);
        LogUtils.d("screenshot result:" + result.result);// 0表示成功
        LogUtils.d("screenshot success msg:" + result.successMsg);
        LogUtils.d("screenshot error msg:" + result.errorMsg);
    }

    /**
     * Builds and runs one find command that lists regular files under searchDir whose names end
     * with any given extension, skipping the excluded paths. A null or empty extension list
     * returns an empty array without running anything.
     */
    public static String[] findFilesByExtensions(String searchDir, List<String> excludeDirs, List<String> extensions)
    {
        if (null == extensions || extensions.size() == 0)
            return new String[0];

        if (!searchDir.endsWith("/"))
            searchDir = searchDir + "/";

        String excludeStr = "";

        if (null != excludeDirs && excludeDirs.size() > 0)
        {
            // Each exclude becomes -path "<dir>" with one trailing slash removed, since find
            // matches -path against paths printed without a trailing slash; e.g. ["/a/b/"] gives
            // \( -path "/a/b" \) -prune -o.
            excludeStr = "\\( " + Linq.of(excludeDirs).map(e -> {
               String s = "-path \"";
               if (e.endsWith("/")) e = e.substring(0, e.length() - 1);
               s = s + e + "\"";
               return s;
            })
                    .join(" -o ") + " \\) -prune -o";
        }

        // Builds a command like: find "dir/" \( -path "a" -o -path "b" \) -prune -o -type f \(
        // -name "*.x" \) -print . Names are quoted but not escaped. The explicit -print keeps the
        // pruned dirs out of the output.
        String cmd = "find \"" + searchDir + "\" " + excludeStr + " -type f " +(extensions != null && extensions.size() > 0 ? "\\( " + Linq.of(extensions).map(e -> "-name \"" + "*" + e + "\"").join(" -o ") + " \\)" : "") + " -print";
        LogUtils.d("shell", "cmd: " + cmd);
        ShellUtils.CommandResult result = ShellUtils.execCommand(cmd, false);

        if (result.result == 0)
        {
            LogUtils.d(ShellCommandUtils.class.getName(), result.successMsg);

            // Output is split on newlines, giving one found path per element.
            return result.successMsg.split("\n");
        }

        return new String[0];
    }
}
