/*
 * Room access to stored datapoints keyed by payload: duplicate-skipping inserts, a capped read, a
 * row count and deletion.
 */
package br.com.velvedor.ehookbluetooth.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import br.com.velvedor.ehookbluetooth.model.Datapoint;

@Dao
public interface DatapointDao {

    /**
     * Inserting an existing payload is silently skipped, so it keeps one row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insert(Datapoint... datapoints);

    /**
     * Returns at most 1000 rows, in no stated order.
     */
    @Query("SELECT * FROM EHookDatapoint LIMIT 1000")
    public Datapoint[] getAll();

    @Query("SELECT COUNT(*) from EHookDatapoint")
    public int count();

    @Delete()
    public void delete(Datapoint... datapoints);
}
