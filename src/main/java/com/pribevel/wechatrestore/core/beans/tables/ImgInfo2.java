package com.pribevel.wechatrestore.core.beans.tables;

import android.database.Cursor;

/**
 * Row model for an image record (table ImgInfo2): thumbImgPath is stored as the message's imgPath
 * ("THUMBNAIL_DIRPATH://th_..."), bigImgPath is the bare name of the full image.
 */
public class ImgInfo2 implements CursorMapper {

    private String thumbImgPath;
    private String bigImgPath;

    public String getThumbImgPath() {
        return thumbImgPath;
    }

    public String getBigImgPath() {
        return bigImgPath;
    }

    @Override
    public void mapFromCursor(Cursor cursor) {
        thumbImgPath = cursor.getString(cursor.getColumnIndex("thumbImgPath"));
        bigImgPath = cursor.getString(cursor.getColumnIndex("bigImgPath"));
    }
}
