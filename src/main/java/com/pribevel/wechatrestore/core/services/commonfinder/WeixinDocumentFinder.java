/*
 * Runs the inherited document filter over two fixed app data directories under the SD path instead
 * of the whole card.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;

public class WeixinDocumentFinder extends  DocumentFinder {
    public WeixinDocumentFinder(String listName) {
        super(listName);
    }
    @Override
    public void startFind() {

        rootDirs.clear();
        String p1 = EnvironmentUtil.getSDPath() + "/tencent/MicroMsg/";
        String p2 = EnvironmentUtil.getSDPath() + "/Android/data/com.tencent.mm/MicroMsg";
        rootDirs.add(p1);
        rootDirs.add(p2);
        startFind(rootDirs);
    }

    /**
     * Delegates unchanged, so the inherited exclusions still apply.
     */
    @Override
    public boolean filterDirectory(File dir) {
        return super.filterDirectory(dir);
    }
}
