package com.pribevel.wechatrestore.core.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Access to the task table; TaskDao_Impl is kept by hand.
 */
@Dao
public interface TaskDao {
    @Insert
    void insertAll(Task... models);

    @Delete
    void delete(Task model);

    @Update
    void updateAll(Task... models);

    @Query("SELECT * FROM task")
    List<Task> getAll();

    /**
     * Returns null when no task has this id.
     */
    @Query("SELECT * FROM task where id = :ID")
    Task getById(long ID);

    /**
     * Ids with no row are skipped; without ORDER BY the rows come in no set order.
     */
    @Query("SELECT * FROM task WHERE id IN (:IDs)")
    List<Task> loadAllByIds(long[] IDs);

    /**
     * Newest task first.
     */
    @Query("SELECT * FROM task order by  id desc")
    List<Task> findTasks();
}
