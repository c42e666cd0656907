package com.pribevel.wechatrestore.core.beans.tables;

import android.database.Cursor;

/**
 * A table row bean that fills itself from the current row of a cursor; DbUtil creates it through
 * its no-arg constructor.
 */
public interface CursorMapper {
    void mapFromCursor(Cursor cursor);
}
