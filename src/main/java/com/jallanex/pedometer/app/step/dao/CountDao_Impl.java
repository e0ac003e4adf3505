/*
 * Implements the counts-table DAO on Room. The constructor builds one insert adapter and one
 * delete adapter, and both write methods run them inside a transaction. Every read maps the five
 * columns onto CountEntity, building it from date and zeroCount and then setting hour, clearCount
 * and systemCount. The single-date lookup comes as a one-shot query and as LiveData; the LiveData
 * form registers an invalidation observer on its first compute, so any change to counts reruns the
 * query. Each cursor is closed after reading.
 */
package com.jallanex.pedometer.app.step.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Set;

public final class CountDao_Impl implements CountDao {
  /**
   * Shared by both adapters and every query; transactions and the invalidation tracker come from
   * it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCountEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCountEntity;

  public CountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused, so each insert call only binds values.
    this.__insertionAdapterOfCountEntity = new EntityInsertionAdapter<CountEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing key replaces the stored row instead
        // of failing.
        return "INSERT OR REPLACE INTO `counts`(`hour`,`clearCount`,`systemCount`,`date`,`zeroCount`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountEntity value) {
        // Bind positions 1 to 5 follow the column list order; a null hour or date is stored as SQL
        // NULL.
        if (value.getHour() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHour());
        }
        stmt.bindLong(2, value.getClearCount());
        stmt.bindLong(3, value.getSystemCount());
        if (value.getDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDate());
        }
        stmt.bindLong(5, value.getZeroCount());
      }
    };
    this.__deletionAdapterOfCountEntity = new EntityDeletionOrUpdateAdapter<CountEntity>(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose date equals the entity's date, whatever its hour or counts.
        return "DELETE FROM `counts` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountEntity value) {
        // A null date binds NULL, and `date = NULL` matches no row in SQL, so nothing is deleted.
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
      }
    };
  }

  @Override
  public void insertCount(CountEntity... step) {
    // The whole batch shares one transaction: endTransaction commits only if
    // setTransactionSuccessful was reached, so an exception mid-batch rolls back every row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCountEntity.insert(step);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CountEntity entity) {
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded.
      __deletionAdapterOfCountEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CountEntity[] loadAllCounts() {
    final String _sql = "SELECT * FROM counts";
    // Zero bind arguments; the pooled statement is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfClearCount = _cursor.getColumnIndexOrThrow("clearCount");
      final int _cursorIndexOfSystemCount = _cursor.getColumnIndexOrThrow("systemCount");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfZeroCount = _cursor.getColumnIndexOrThrow("zeroCount");
      // The array is sized from the cursor count, so an empty table gives a zero-length array, not
      // null.
      final CountEntity[] _result = new CountEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final CountEntity _item;
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final int _tmpZeroCount;
        _tmpZeroCount = _cursor.getInt(_cursorIndexOfZeroCount);
        // The constructor takes date and zeroCount; the other three fields are set after it.
        _item = new CountEntity(_tmpDate,_tmpZeroCount);
        final String _tmpHour;
        _tmpHour = _cursor.getString(_cursorIndexOfHour);
        _item.setHour(_tmpHour);
        final int _tmpClearCount;
        _tmpClearCount = _cursor.getInt(_cursorIndexOfClearCount);
        _item.setClearCount(_tmpClearCount);
        final int _tmpSystemCount;
        _tmpSystemCount = _cursor.getInt(_cursorIndexOfSystemCount);
        _item.setSystemCount(_tmpSystemCount);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CountEntity queryCountByDate(String date) {
    // LIMIT 1 returns a single row even when several share the date, in no stated order; a null
    // date matches nothing, so the result is null.
    final String _sql = "select * from counts where date == ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfClearCount = _cursor.getColumnIndexOrThrow("clearCount");
      final int _cursorIndexOfSystemCount = _cursor.getColumnIndexOrThrow("systemCount");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfZeroCount = _cursor.getColumnIndexOrThrow("zeroCount");
      final CountEntity _result;
      // No matching row leaves the result null.
      if(_cursor.moveToFirst()) {
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final int _tmpZeroCount;
        _tmpZeroCount = _cursor.getInt(_cursorIndexOfZeroCount);
        _result = new CountEntity(_tmpDate,_tmpZeroCount);
        final String _tmpHour;
        _tmpHour = _cursor.getString(_cursorIndexOfHour);
        _result.setHour(_tmpHour);
        final int _tmpClearCount;
        _tmpClearCount = _cursor.getInt(_cursorIndexOfClearCount);
        _result.setClearCount(_tmpClearCount);
        final int _tmpSystemCount;
        _tmpSystemCount = _cursor.getInt(_cursorIndexOfSystemCount);
        _result.setSystemCount(_tmpSystemCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<CountEntity> queryLiveDataCountByDate(String date) {
    final String _sql = "select * from counts where date == ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    // compute runs on Room's query executor, and each invalidation triggers it again.
    return new ComputableLiveData<CountEntity>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected CountEntity compute() {
        // The observer is created only on the first compute; it is added as a weak observer, so
        // the tracker does not keep this LiveData reachable.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("counts") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The statement is reused on each recompute, so it is not released here.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
          final int _cursorIndexOfClearCount = _cursor.getColumnIndexOrThrow("clearCount");
          final int _cursorIndexOfSystemCount = _cursor.getColumnIndexOrThrow("systemCount");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfZeroCount = _cursor.getColumnIndexOrThrow("zeroCount");
          final CountEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final int _tmpZeroCount;
            _tmpZeroCount = _cursor.getInt(_cursorIndexOfZeroCount);
            _result = new CountEntity(_tmpDate,_tmpZeroCount);
            final String _tmpHour;
            _tmpHour = _cursor.getString(_cursorIndexOfHour);
            _result.setHour(_tmpHour);
            final int _tmpClearCount;
            _tmpClearCount = _cursor.getInt(_cursorIndexOfClearCount);
            _result.setClearCount(_tmpClearCount);
            final int _tmpSystemCount;
            _tmpSystemCount = _cursor.getInt(_cursorIndexOfSystemCount);
            _result.setSystemCount(_tmpSystemCount);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this object is finalized, since every compute needs
        // it.
        _statement.release();
      }
    }.getLiveData();
  }
}
