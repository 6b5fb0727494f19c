/*
 * Implements DatapointDao over a RoomDatabase. Inserts and deletes each run inside one transaction
 * through reusable adapters that bind a Datapoint's fields to statement placeholders. Reads
 * acquire a pooled query, walk a cursor into Datapoint objects or a count, and close the cursor
 * and release the query in a finally block. Deletion matches rows only by payload, the primary
 * key.
 */
package br.com.velvedor.ehookbluetooth.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import br.com.velvedor.ehookbluetooth.model.Datapoint;

@SuppressWarnings("unchecked")
public class DatapointDao_Impl implements DatapointDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfDatapoint;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDatapoint;

    public DatapointDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Binds 11 values in the same order as the column list in the INSERT text; changing one
        // without the other stores values in the wrong columns.
        this.__insertionAdapterOfDatapoint = new EntityInsertionAdapter<Datapoint>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE turns a repeated payload into a skipped row instead of a constraint
                // error that would abort the whole batch.
                return "INSERT OR IGNORE INTO `EHookDatapoint`(`payload`,`manufacturerId`,`groupId`,`cipherBlock`,`dateTime`,`lat`,`lon`,`accuracy`,`dateTimeLocation`,`imei`,`rssi`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Datapoint value) {
                // String fields may be null and get bindNull; numeric fields are primitives, so a
                // location never set is stored as 0.
                if (value.payload == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.payload);
                }
                stmt.bindLong(2, value.manufacturerId);
                stmt.bindLong(3, value.groupId);
                if (value.cipherBlock == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.cipherBlock);
                }
                stmt.bindLong(5, value.dateTime);
                stmt.bindDouble(6, value.lat);
                stmt.bindDouble(7, value.lon);
                stmt.bindDouble(8, value.accuracy);
                stmt.bindLong(9, value.dateTimeLocation);
                if (value.imei == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.imei);
                }
                stmt.bindLong(11, value.rssi);
            }
        };
        // Matches on payload alone, so the stored row with that payload goes regardless of its
        // other fields.
        this.__deletionAdapterOfDatapoint = new EntityDeletionOrUpdateAdapter<Datapoint>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `EHookDatapoint` WHERE `payload` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Datapoint value) {
                if (value.payload == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.payload);
                }
            }
        };
    }

    @Override
    public void insert(Datapoint... datapoints) {
        // Makes a multi-item insert all-or-nothing: if any bind or step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the batch back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfDatapoint.insert(datapoints);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Datapoint[] getAll() {
        final String _sql = "SELECT * FROM EHookDatapoint LIMIT 1000";
        // Zero bind arguments because the query has no placeholders; the query returns to Room's
        // pool in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Indexes are looked up by name, so SELECT * column order does not matter; a missing
            // column throws IllegalArgumentException.
            final int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
            final int _cursorIndexOfManufacturerId = _cursor.getColumnIndexOrThrow("manufacturerId");
            final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
            final int _cursorIndexOfCipherBlock = _cursor.getColumnIndexOrThrow("cipherBlock");
            final int _cursorIndexOfDateTime = _cursor.getColumnIndexOrThrow("dateTime");
            final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("lon");
            final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
            final int _cursorIndexOfDateTimeLocation = _cursor.getColumnIndexOrThrow("dateTimeLocation");
            final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
            final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
            // Sized from the cursor's row count, at most 1000 by the LIMIT, so _index never passes
            // the array's end.
            final Datapoint[] _result = new Datapoint[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final String _tmpPayload;
                _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
                final Datapoint _item;
                // The constructor re-derives the parsed fields and dateTime from the payload, and
                // the lines below overwrite them with stored values; validity, not stored, is
                // recomputed from the payload length.
                _item = new Datapoint(_tmpPayload);
                _item.manufacturerId = _cursor.getLong(_cursorIndexOfManufacturerId);
                _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                _item.cipherBlock = _cursor.getString(_cursorIndexOfCipherBlock);
                _item.dateTime = _cursor.getLong(_cursorIndexOfDateTime);
                _item.lat = _cursor.getDouble(_cursorIndexOfLat);
                _item.lon = _cursor.getDouble(_cursorIndexOfLon);
                _item.accuracy = _cursor.getDouble(_cursorIndexOfAccuracy);
                _item.dateTimeLocation = _cursor.getLong(_cursorIndexOfDateTimeLocation);
                _item.imei = _cursor.getString(_cursorIndexOfImei);
                _item.rssi = _cursor.getInt(_cursorIndexOfRssi);
                _result[_index] = _item;
                _index ++;
            }
            return _result;
        } finally {
            // Runs on success and on exception, so a failed column lookup still closes the cursor
            // and releases the query.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT COUNT(*) from EHookDatapoint";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) yields one row; the else branch returns 0 for an empty cursor.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void delete(Datapoint... datapoints) {
        __db.beginTransaction();
        try {
            // Runs the DELETE once per datapoint; a payload with no matching row changes nothing
            // and raises no error.
            __deletionAdapterOfDatapoint.handleMultiple(datapoints);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
