/*
 * Room entity for the Task table, with one row per download. The state column holds one of the
 * four STATE constants.
 */
package com.lanrelia.verse.downloadmanager.downloadmanager;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A download task: the address, the file it goes to, its length and state.
 */
@Entity(tableName = "Task")
public class FsTask {
    /**
     * States are stored as plain ints, so changing these values changes the meaning of rows
     * already saved.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Room assigns a new id on insert when the field is 0.
     */
    @PrimaryKey(autoGenerate = true)
    public long taskId;
    @NonNull
    public String userId = "";
    @NonNull
    public String taskName = "";
    @NonNull
    public String fileName = "";
    public long fileLength;
    @NonNull
    public String resUrl = "";
    @NonNull
    public String cachePath = "";
    @NonNull
    public String filePath = "";
    public int state;
    public long createTime;
    public long updateTime;
    /**
     * defaultValue gives the column an SQL default of empty text. Rows that exist when the column
     * is added through ALTER TABLE receive that default, and Room checks the default against the
     * declared schema.
     */
    @ColumnInfo(name = "action_source", defaultValue = "")
    @NonNull
    public String actionSource = "";
    @ColumnInfo(name = "search_session_id", defaultValue = "")
    @NonNull
    public String searchSessionId = "";
    @ColumnInfo(name = "trigger_from", defaultValue = "")
    @NonNull
    public String triggerFrom = "";
    @ColumnInfo(name = "sniff_way", defaultValue = "")
    @NonNull
    public String sniffWay = "";
    /**
     * Room stores this boolean as an integer, 0 or 1.
     */
    @ColumnInfo(name = "is_series")
    public boolean isSeries;

    public String getTaskName() {
        return taskName;
    }
}
