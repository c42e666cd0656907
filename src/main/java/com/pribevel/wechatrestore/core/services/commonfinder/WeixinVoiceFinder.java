/*
 * Starts a voice search under tencent/MicroMsg through VoiceFinder: startFind clears the inherited
 * roots and hands the absolute MicroMsg path to the inherited startFind(String), and
 * filterDirectory adds no rule of its own.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;

public class WeixinVoiceFinder extends  VoiceFinder{

    public WeixinVoiceFinder(String listName) {
        super(listName);
    }

    @Override
    public void startFind() {
        rootDirs.clear();
        String rootPath = EnvironmentUtil.getSDPath() + File.separator + "tencent/MicroMsg/";
        startFind(new File(rootPath).getAbsolutePath());
    }

    @Override
    public boolean filterDirectory(File f) {
        return super.filterDirectory(f);
    }
}
