package downloadtask;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lanrelia.verse.downloadmanager.downloadmanager.FsTask;

import java.util.List;

@Dao
public interface TaskDao {
    /**
     * Returns every user's tasks; nothing here filters by userId.
     */
    @Query("SELECT * FROM Task ORDER BY taskId")
    List<FsTask> getAll();

    @Insert
    long insert(FsTask task);

    @Update
    void update(FsTask task);
}
