/*
 * Keeps a play count per key in memory and persists it as tab-separated key and count lines in a
 * file in the recovered video directory. One lazily created instance owns the map, file path and a
 * single-thread executor. The map loads from disk on the first read or increment that finds it
 * empty, and each increment queues a rewrite of the whole map, so saves run one at a time in
 * submission order.
 */
package com.pribevel.wechatrestore.utils;

import com.pribevel.wechatrestore.core.services.PathUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoicePlayCounter {
    static VoicePlayCounter INSTANCE;
    ConcurrentHashMap<String,Integer> maps=new ConcurrentHashMap<>(50);
    String filepath= PathUtil.getRecoveredVideoDir()+File.separator+"voice.data";
    ExecutorService executor= Executors.newSingleThreadExecutor();

    public static VoicePlayCounter getInstance(){
        if(INSTANCE==null){
            synchronized (VoicePlayCounter.class) {
                if(INSTANCE==null){
                    INSTANCE=new VoicePlayCounter();
                }
            }
        }
        return INSTANCE;
    }

    public int getPlayCount(String key){
        // An empty map triggers a reload, so a file with no valid lines is read again on every
        // call.
        if(maps.size()==0){
            load();
        }
        Integer integer = maps.get(key);
        if(integer==null){
            return 0;
        }else{
            return integer;
        }
    }

    /**
     * Adds one to the stored count (2 becomes 3, absent becomes 1) and returns it at once while
     * the save runs in the background.
     */
    public int increasePlayCount(String key){
        if(maps.size()==0){
            load();
        }
        Integer integer = maps.get(key);
        int count=1;
        if(integer!=null){
            count+=integer;
        }
        maps.put(key,count);
        executor.execute(new SaveDataRunner());
        return count;
    }

    public void load(){
        maps.clear();
        BufferedReader reader=null;
        try {
            File file = new File(filepath);
            if(file.exists()){
                reader=new BufferedReader(new InputStreamReader(new FileInputStream(filepath),"utf-8"));
                String v=reader.readLine();
                while(v!=null){
                    String[] split = v.split("\t");
                    // Only lines with exactly one tab are kept; a non-numeric count throws, and
                    // the outer catch ends loading with the entries read so far.
                    if(split.length==2){
                        maps.put(split[0],Integer.valueOf(split[1]));
                    }
                    v=reader.readLine();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(reader!=null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class SaveDataRunner implements Runnable{

        @Override
        public void run() {
            StringBuilder sb=new StringBuilder();
            // The ConcurrentHashMap enumeration tolerates increments made during the save, and a
            // later queued save writes those.
            Enumeration<String> enumeration = maps.keys();
            while(enumeration.hasMoreElements()){
                String key = enumeration.nextElement();
                String value = key+"\t"+maps.get(key)+"\n";
                sb.append(value);
            }
            // Drops the final newline, so the file ends without one.
            String content = sb.substring(0, sb.length() - 1);

            File file=new File(filepath);
            if(file.exists()){
                file.delete();
            }

            try(FileOutputStream output=new FileOutputStream(file);){
                output.write(content.getBytes("utf-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
