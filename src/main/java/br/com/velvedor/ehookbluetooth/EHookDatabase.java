package br.com.velvedor.ehookbluetooth;

import android.arch.persistence.room.RoomDatabase;

import br.com.velvedor.ehookbluetooth.dao.DatapointDao;

/**
 * Database class
 */
public abstract class EHookDatabase extends RoomDatabase {

    /**
     * Gets the DAO.
     * @return The DAO for this database.
     */
    public abstract DatapointDao getDao();

}
