package com.pribevel.wechatrestore.core.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The position of one file inside a task's uploaded zip; filename is the entry's base name.
 */
@Entity(tableName = "zip_item_order")
public class ZipItemOrder {
    /**
     * 0 until inserted; SQLite then assigns it.
     */
    @PrimaryKey(autoGenerate = true)
    long id;
    /**
     * The Task id it belongs to. No foreign key is declared, so deleting a task leaves these rows
     * behind.
     */
    private long taskId;
    private String filename;
    /**
     * getByTaskId sorts on this ascending; items sharing a number come back in no set order.
     */
    private int orderNo;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
