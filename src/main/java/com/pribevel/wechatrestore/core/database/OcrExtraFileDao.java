package com.pribevel.wechatrestore.core.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Access to the ocr_extra_file table; OcrExtraFileDao_Impl is kept by hand.
 */
@Dao
public interface OcrExtraFileDao {
    @Insert
    void insertAll(OcrExtraFile... models);

    @Delete
    void delete(OcrExtraFile model);

    @Update
    void updateAll(OcrExtraFile... models);

    @Query("SELECT * FROM ocr_extra_file")
    List<OcrExtraFile> getAll();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM ocr_extra_file where id = :ID")
    OcrExtraFile getById(long ID);

    /**
     * Ids with no row are skipped, and without ORDER BY the rows come in no set order.
     */
    @Query("SELECT * FROM ocr_extra_file WHERE id IN (:IDs)")
    List<OcrExtraFile> loadAllByIds(long[] IDs);
}
