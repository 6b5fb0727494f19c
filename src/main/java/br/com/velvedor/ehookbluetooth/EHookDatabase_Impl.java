package br.com.velvedor.ehookbluetooth;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import br.com.velvedor.ehookbluetooth.dao.DatapointDao;
import br.com.velvedor.ehookbluetooth.dao.DatapointDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class EHookDatabase_Impl extends EHookDatabase {
  /**
   * Volatile so that the unlocked fast path in getDao sees a fully constructed DAO written by
   * another thread.
   */
  private volatile DatapointDao _datapointDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
          @Override
          public void createAllTables(SupportSQLiteDatabase _db) {
            // payload is the primary key, so there is one row per payload. cipherBlock and imei
            // are the only nullable columns.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `EHookDatapoint` (`payload` TEXT NOT NULL, `manufacturerId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `cipherBlock` TEXT, `dateTime` INTEGER NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `accuracy` REAL NOT NULL, `dateTimeLocation` INTEGER NOT NULL, `imei` TEXT, `rssi` INTEGER NOT NULL, PRIMARY KEY(`payload`))");
            // Both index names are repeated in validateMigration, so a rename here must be made
            // there as well.
            _db.execSQL("CREATE  INDEX `index_EHookDatapoint_payload` ON `EHookDatapoint` (`payload`)");
            _db.execSQL("CREATE  INDEX `index_EHookDatapoint_dateTime` ON `EHookDatapoint` (`dateTime`)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // INSERT OR REPLACE keeps a single identity row. This hash must stay equal to the
            // first hash passed to RoomOpenHelper below.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"24f36e472e4ff301f45ed77ef42f6814\")");
          }

          @Override
          public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `EHookDatapoint`");
          }

          @Override
          protected void onCreate(SupportSQLiteDatabase _db) {
            if (mCallbacks != null) {
              for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                mCallbacks.get(_i).onCreate(_db);
              }
            }
          }

          @Override
          public void onOpen(SupportSQLiteDatabase _db) {
            // mDatabase is set before the invalidation tracker and the user callbacks run, so they
            // see the open database.
            mDatabase = _db;
            internalInitInvalidationTracker(_db);
            if (mCallbacks != null) {
              for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                mCallbacks.get(_i).onOpen(_db);
              }
            }
          }

          @Override
          protected void validateMigration(SupportSQLiteDatabase _db) {
            // Expected schema, column by column. It must match createAllTables exactly, or opening
            // after a migration throws. The last argument is the primary key position: 1 for
            // payload, 0 for all others.
            final HashMap<String, TableInfo.Column> _columnsEHookDatapoint = new HashMap<String, TableInfo.Column>(11);
            _columnsEHookDatapoint.put("payload", new TableInfo.Column("payload", "TEXT", true, 1));
            _columnsEHookDatapoint.put("manufacturerId", new TableInfo.Column("manufacturerId", "INTEGER", true, 0));
            _columnsEHookDatapoint.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0));
            _columnsEHookDatapoint.put("cipherBlock", new TableInfo.Column("cipherBlock", "TEXT", false, 0));
            _columnsEHookDatapoint.put("dateTime", new TableInfo.Column("dateTime", "INTEGER", true, 0));
            _columnsEHookDatapoint.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
            _columnsEHookDatapoint.put("lon", new TableInfo.Column("lon", "REAL", true, 0));
            _columnsEHookDatapoint.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0));
            _columnsEHookDatapoint.put("dateTimeLocation", new TableInfo.Column("dateTimeLocation", "INTEGER", true, 0));
            _columnsEHookDatapoint.put("imei", new TableInfo.Column("imei", "TEXT", false, 0));
            _columnsEHookDatapoint.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0));
            final HashSet<TableInfo.ForeignKey> _foreignKeysEHookDatapoint = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> _indicesEHookDatapoint = new HashSet<TableInfo.Index>(2);
            _indicesEHookDatapoint.add(new TableInfo.Index("index_EHookDatapoint_payload", false, Arrays.asList("payload")));
            _indicesEHookDatapoint.add(new TableInfo.Index("index_EHookDatapoint_dateTime", false, Arrays.asList("dateTime")));
            final TableInfo _infoEHookDatapoint = new TableInfo("EHookDatapoint", _columnsEHookDatapoint, _foreignKeysEHookDatapoint, _indicesEHookDatapoint);
            final TableInfo _existingEHookDatapoint = TableInfo.read(_db, "EHookDatapoint");
            if (! _infoEHookDatapoint.equals(_existingEHookDatapoint)) {
              throw new IllegalStateException("Migration didn't properly handle EHookDatapoint(br.com.velvedor.ehookbluetooth.Model.EHookDatapoint).\n"
                      + " Expected:\n" + _infoEHookDatapoint + "\n"
                      + " Found:\n" + _existingEHookDatapoint);
            }
          }
        }, "24f36e472e4ff301f45ed77ef42f6814", "e07e35ee277cc958b733ce77e718171e"))
        .build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only EHookDatapoint is observed for changes.
    return new InvalidationTracker(this, "EHookDatapoint");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `EHookDatapoint`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after endTransaction and even when the delete failed,
      // because VACUUM cannot run inside a transaction. The inTransaction check skips it while an
      // outer transaction on this connection is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DatapointDao getDao() {
    // Double-checked lock: the first check avoids locking once the DAO exists, and the second
    // check under the lock ensures only one DAO is ever created.
    if (_datapointDao != null) {
      return _datapointDao;
    } else {
      synchronized(this) {
        if(_datapointDao == null) {
          _datapointDao = new DatapointDao_Impl(this);
        }
        return _datapointDao;
      }
    }
  }
}
