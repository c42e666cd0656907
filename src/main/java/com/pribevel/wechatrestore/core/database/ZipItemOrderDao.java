package com.pribevel.wechatrestore.core.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Access to the zip_item_order table; ZipItemOrderDao_Impl is kept by hand.
 */
@Dao
public interface ZipItemOrderDao {
    /**
     * Ids are generated on insert, but nothing is returned, so the passed objects keep id 0.
     */
    @Insert
    void insertAll(ZipItemOrder... models);

    /**
     * Same as the varargs form, for callers holding a list.
     */
    @Insert
    void insertAll(List<ZipItemOrder> models);

    @Delete
    void delete(ZipItemOrder model);

    @Update
    void updateAll(ZipItemOrder... models);

    @Query("SELECT * FROM zip_item_order")
    List<ZipItemOrder> getAll();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM zip_item_order where id = :id")
    ZipItemOrder getById(long id);

    /**
     * A task's items in their stored order.
     */
    @Query("SELECT * FROM zip_item_order where taskId = :taskId order by orderNo asc")
    List<ZipItemOrder> getByTaskId(long taskId);

    /**
     * Ids with no row are skipped; the order is not set.
     */
    @Query("SELECT * FROM zip_item_order WHERE id IN (:ids)")
    List<ZipItemOrder> loadAllByIds(long[] ids);
}
