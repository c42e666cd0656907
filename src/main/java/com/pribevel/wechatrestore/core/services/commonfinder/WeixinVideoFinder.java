/*
 * Sets up a video search under tencent/MicroMsg on top of VideoFinder. startFind makes the
 * MicroMsg path the only root and hands the whole list to the inherited startFind(List).
 * findUserDirs walks down from a folder until it reaches folders named as in imgdirs, which here
 * is just "video", and adds them to rootDirs. videoExts lists lowercase extensions, each with its
 * leading dot.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

public class WeixinVideoFinder extends VideoFinder {

    static final List<String> imgdirs = Arrays.asList("video");
    final static List<String> videoExts = Arrays.asList
            (".vob", ".flv", ".mkv", ".mp2", ".mpe", ".mpg", ".mpeg",	//视频格式
                    ".mpv", ".mp4", ".m4p", ".m4v", ".3gp", ".mov", ".rm",
                    ".ram", ".rmvb", ".wmv", ".avi", ".as");					//视频格式

    public WeixinVideoFinder(String listName) {
        super(listName);
    }

    @Override
    public void startFind() {
        rootDirs.clear();
        String rootPath = EnvironmentUtil.getSDPath() + File.separator + "tencent/MicroMsg/";
        // The path goes in as built, trailing slash included, and is not made absolute as in the
        // image finder.
        rootDirs.add(rootPath);
        startFind(rootDirs);
    }

    public void findUserDirs(File parentDir) {
        File[] usersDirs = parentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // List.contains is case-sensitive, so only a folder named exactly "video" passes.
                return pathname.isDirectory() && imgdirs.contains(pathname.getName());
            }
        });

        // Example: findUserDirs(MicroMsg) finds no "video" child and recurses into MicroMsg/abc,
        // which does hold one, so MicroMsg/abc/video is added; each branch is searched down until
        // it yields such a folder.
        if (usersDirs != null && usersDirs.length > 0)
        {
            for (File userdir: usersDirs)
            {
                rootDirs.add(userdir.getAbsolutePath());
            }
        } else {
            File[] subdirs = parentDir.listFiles();
            if (subdirs != null) {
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
}
