/*
 * Reads use.txt from an asset help folder into two lists. The first list holds image paths, taken
 * from the first line split on commas and prefixed with the folder. The second list holds the
 * remaining lines as text.
 */
package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.ui.WxRApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UseTextReader {
    public static List<List<String>> getHelpImages(String dir) {
        List<List<String>> res = new ArrayList<>();
        // 读:
        try (InputStream inputStream = WxRApplication.getContext().getAssets().open(dir + "/use.txt");){
            try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream)) ){
                // For example, a first line of a.png,b.png in help/emui gives help/emui/a.png and
                // help/emui/b.png. An empty file makes readLine return null, and the exception
                // that follows is caught below.
                String[] args = br.readLine().split(",");
                List<String> images=new ArrayList<>();
                for(String s : args)
                    images.add(dir + File.separator + s);
                res.add(images);
                List<String> text=new ArrayList<>();
                String line;
                while ((line = br.readLine()) != null) {
                    text.add(line);
                }
                res.add(text);
            }
        } catch (Exception ex) {
            // On failure the partial result is returned. It is empty if the asset or its first
            // line is missing, or it holds just the image list if reading the text lines fails.
            ex.printStackTrace();
        }
        return res;
    }
}
