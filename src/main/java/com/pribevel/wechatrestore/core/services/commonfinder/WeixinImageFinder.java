/*
 * Collects the root folders an image search starts from, under tencent/MicroMsg on the device's
 * storage, building on the inherited ImageFinder search. startFind empties the inherited rootDirs
 * and passes the absolute MicroMsg path to the inherited startFind(String). findUserDirs adds the
 * absolute path of each directory found directly under the given folder to rootDirs.
 * filterDirectory turns down five named folders and leaves every other decision to ImageFinder.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

public class WeixinImageFinder extends ImageFinder {

    static final List<String> imgdirs = Arrays.asList("image", "image2", "video");

    public WeixinImageFinder(String listName) {
        super(listName);
    }

    public void startFind() {
        // Clearing first keeps roots from an earlier search out of this one.
        rootDirs.clear();
        String rootPath = EnvironmentUtil.getSDPath() + File.separator + "tencent/MicroMsg/";
        startFind(new File(rootPath).getAbsolutePath());
    }

    public void findUserDirs(File parentDir) {
        File[] usersDirs = parentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        // When parentDir has at least one subdirectory, each of them becomes a root and the walk
        // goes no deeper.
        if (usersDirs != null && usersDirs.length > 0)
        {
            for (File userdir: usersDirs)
            {
                rootDirs.add(userdir.getAbsolutePath());
            }
        } else {
            File[] subdirs = parentDir.listFiles();
            if (subdirs != null && subdirs.length > 0) {
                for (File dir: subdirs)
                {
                    if (dir.isDirectory())
                    {
                        findUserDirs(dir);
                    }
                }
            }
        }
    }

    @Override
    public boolean filterDirectory(File f) {
        // Names are compared ignoring case, so "Emoji" and "EMOJI" are skipped as well; any other
        // name gets the parent's verdict.
        if (f.getName().equalsIgnoreCase("emoji"))
            return false;
        if (f.getName().equalsIgnoreCase("brandicon"))
            return false;
        if (f.getName().equalsIgnoreCase("wallet"))
            return false;
        if (f.getName().equalsIgnoreCase("openapi"))
            return false;
        if (f.getName().equalsIgnoreCase("sns_ad_landingpages"))
            return false;
        return super.filterDirectory(f);
    }

}
