/*
 * Opens a video file with MediaMetadataRetriever to take one frame as a bitmap or to read its
 * pixel size. Each retriever is released in a finally block, and failures are swallowed so callers
 * get null or a default size.
 */
package com.pribevel.wechatrestore.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

public class VideoUtil {

    public static Bitmap getVideoBmp(String filepath){
        try {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(filepath);
                // A negative time lets the retriever choose a representative frame; any failure
                // falls through to the null return.
                return r.getFrameAtTime(-1);
            }finally {
                r.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static int[] getVideoWidthHeight(String videopath){
        if (TextUtils.isEmpty(videopath)){
            // A null or empty path gets a fixed 150 by 150 size without touching the file.
            return new int[]{150,150};
        }
        try {
            android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
            try {
                retriever.setDataSource(videopath);
                String height_=retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//视频高度
                String width_=retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//视频宽度
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // Missing size metadata makes parseInt throw, which is caught and also gives 150
                // by 150; the array holds height first, then width.
                int height=Integer.parseInt(height_);
                int width=Integer.parseInt(width_);
                return new int[]{height,width};
            }finally {
                retriever.release();
            }
        }catch (Exception e){
        }
        return new int[]{150,150};
    }
}
