/*
 * Stores and reads daily closing records in the `arqueos` table through Room, all sharing one
 * RoomDatabase handle. `insert` writes a row inside a transaction on Room's coroutine executor and
 * returns the generated key. `observeAll` returns a Flow that re-runs its query whenever the
 * `arqueos` table is invalidated. `findByDia` is a one-shot, cancellable lookup of a single day.
 * The insertion adapter is built once in the constructor and reused by every insert.
 */
package online.lantedor.minipos.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import online.lantedor.minipos.data.entities.ArqueoEntity;

@SuppressWarnings("unchecked")
public final class ArqueoDao_Impl implements ArqueoDao {
  /**
   * Database handle used by every query here and by the insertion adapter, which is bound to it in
   * the constructor.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ArqueoEntity> __insertionAdapterOfArqueoEntity;

  public ArqueoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArqueoEntity = new EntityInsertionAdapter<ArqueoEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the key is generated instead of stored as 0.
        // A nonzero id, say 7, is written as given, and OR ABORT makes a clash with an existing
        // row fail the insert with a constraint error.
        return "INSERT OR ABORT INTO `arqueos` (`id`,`fechaDia`,`cerradoAt`,`usuarioId`,`totalVentas`,`totalContado`,`totalCredito`,`cantidadDocs`,`docsSubidos`,`cloudProvider`,`notas`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final ArqueoEntity entity) {
        // Bind positions 1 to 11 must follow the column order in the INSERT text above; reordering
        // either side silently stores values in the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getFechaDia());
        statement.bindLong(3, entity.getCerradoAt());
        statement.bindLong(4, entity.getUsuarioId());
        statement.bindDouble(5, entity.getTotalVentas());
        statement.bindDouble(6, entity.getTotalContado());
        statement.bindDouble(7, entity.getTotalCredito());
        statement.bindLong(8, entity.getCantidadDocs());
        statement.bindLong(9, entity.getDocsSubidos());
        statement.bindString(10, entity.getCloudProvider());
        // notas is the only field bound with a null check, because bindString does not accept null
        // and would throw instead of storing NULL.
        if (entity.getNotas() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getNotas());
        }
      }
    };
  }

  @Override
  public Object insert(final ArqueoEntity arqueo, final Continuation<? super Long> continuation) {
    // The second argument true marks this as a write in a transaction. The Callable runs off the
    // caller's thread, and the caller suspends through the continuation until the id comes back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The insert is committed only if setTransactionSuccessful is reached. If
        // insertAndReturnId throws, endTransaction in the finally block rolls it back.
        __db.beginTransaction();
        try {
          // Returns the rowid SQLite assigned, which is the generated id when the entity's id was
          // 0.
          final Long _result = __insertionAdapterOfArqueoEntity.insertAndReturnId(arqueo);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<ArqueoEntity>> observeAll() {
    // Newest day first: rows are sorted by fechaDia (yyyy-MM-dd), latest on top.
    final String _sql = "SELECT * FROM arqueos ORDER BY fechaDia DESC";
    // The statement is taken from Room's pool with zero arguments. It is kept for the life of the
    // Flow, not released after one run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list {"arqueos"} decides when the Flow re-emits. Any write to that table re-runs
    // call(), and each run builds a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"arqueos"}, new Callable<List<ArqueoEntity>>() {
      @Override
      public List<ArqueoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, so SELECT * stays correct if
          // column order changes. A missing column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFechaDia = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaDia");
          final int _cursorIndexOfCerradoAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cerradoAt");
          final int _cursorIndexOfUsuarioId = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final int _cursorIndexOfTotalVentas = CursorUtil.getColumnIndexOrThrow(_cursor, "totalVentas");
          final int _cursorIndexOfTotalContado = CursorUtil.getColumnIndexOrThrow(_cursor, "totalContado");
          final int _cursorIndexOfTotalCredito = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCredito");
          final int _cursorIndexOfCantidadDocs = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidadDocs");
          final int _cursorIndexOfDocsSubidos = CursorUtil.getColumnIndexOrThrow(_cursor, "docsSubidos");
          final int _cursorIndexOfCloudProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudProvider");
          final int _cursorIndexOfNotas = CursorUtil.getColumnIndexOrThrow(_cursor, "notas");
          // The list is presized to the row count. An empty table yields an empty list, never
          // null.
          final List<ArqueoEntity> _result = new ArrayList<ArqueoEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ArqueoEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFechaDia;
            _tmpFechaDia = _cursor.getString(_cursorIndexOfFechaDia);
            final long _tmpCerradoAt;
            _tmpCerradoAt = _cursor.getLong(_cursorIndexOfCerradoAt);
            final long _tmpUsuarioId;
            _tmpUsuarioId = _cursor.getLong(_cursorIndexOfUsuarioId);
            final double _tmpTotalVentas;
            _tmpTotalVentas = _cursor.getDouble(_cursorIndexOfTotalVentas);
            final double _tmpTotalContado;
            _tmpTotalContado = _cursor.getDouble(_cursorIndexOfTotalContado);
            final double _tmpTotalCredito;
            _tmpTotalCredito = _cursor.getDouble(_cursorIndexOfTotalCredito);
            final int _tmpCantidadDocs;
            _tmpCantidadDocs = _cursor.getInt(_cursorIndexOfCantidadDocs);
            final int _tmpDocsSubidos;
            _tmpDocsSubidos = _cursor.getInt(_cursorIndexOfDocsSubidos);
            final String _tmpCloudProvider;
            _tmpCloudProvider = _cursor.getString(_cursorIndexOfCloudProvider);
            final String _tmpNotas;
            // NULL notas is read back as null rather than through getString, mirroring how the
            // insert binds it.
            if (_cursor.isNull(_cursorIndexOfNotas)) {
              _tmpNotas = null;
            } else {
              _tmpNotas = _cursor.getString(_cursorIndexOfNotas);
            }
            _item = new ArqueoEntity(_tmpId,_tmpFechaDia,_tmpCerradoAt,_tmpUsuarioId,_tmpTotalVentas,_tmpTotalContado,_tmpTotalCredito,_tmpCantidadDocs,_tmpDocsSubidos,_tmpCloudProvider,_tmpNotas);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Release is deferred to finalize because the same statement is reused on every re-emission.
      // Releasing it after one run would hand it back to the pool while the Flow still needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object findByDia(final String dia, final Continuation<? super ArqueoEntity> continuation) {
    // LIMIT 1 returns at most one row. If several rows share a day, the query sets no order, so
    // which one comes back is unspecified.
    final String _sql = "SELECT * FROM arqueos WHERE fechaDia = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, dia);
    // The signal ties the query to the coroutine, so cancelling the caller can abort a running
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The argument false means this read is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ArqueoEntity>() {
      @Override
      public ArqueoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFechaDia = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaDia");
          final int _cursorIndexOfCerradoAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cerradoAt");
          final int _cursorIndexOfUsuarioId = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final int _cursorIndexOfTotalVentas = CursorUtil.getColumnIndexOrThrow(_cursor, "totalVentas");
          final int _cursorIndexOfTotalContado = CursorUtil.getColumnIndexOrThrow(_cursor, "totalContado");
          final int _cursorIndexOfTotalCredito = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCredito");
          final int _cursorIndexOfCantidadDocs = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidadDocs");
          final int _cursorIndexOfDocsSubidos = CursorUtil.getColumnIndexOrThrow(_cursor, "docsSubidos");
          final int _cursorIndexOfCloudProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudProvider");
          final int _cursorIndexOfNotas = CursorUtil.getColumnIndexOrThrow(_cursor, "notas");
          final ArqueoEntity _result;
          // moveToFirst is false when no row matches the day, and the method then resolves to null
          // instead of throwing.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFechaDia;
            _tmpFechaDia = _cursor.getString(_cursorIndexOfFechaDia);
            final long _tmpCerradoAt;
            _tmpCerradoAt = _cursor.getLong(_cursorIndexOfCerradoAt);
            final long _tmpUsuarioId;
            _tmpUsuarioId = _cursor.getLong(_cursorIndexOfUsuarioId);
            final double _tmpTotalVentas;
            _tmpTotalVentas = _cursor.getDouble(_cursorIndexOfTotalVentas);
            final double _tmpTotalContado;
            _tmpTotalContado = _cursor.getDouble(_cursorIndexOfTotalContado);
            final double _tmpTotalCredito;
            _tmpTotalCredito = _cursor.getDouble(_cursorIndexOfTotalCredito);
            final int _tmpCantidadDocs;
            _tmpCantidadDocs = _cursor.getInt(_cursorIndexOfCantidadDocs);
            final int _tmpDocsSubidos;
            _tmpDocsSubidos = _cursor.getInt(_cursorIndexOfDocsSubidos);
            final String _tmpCloudProvider;
            _tmpCloudProvider = _cursor.getString(_cursorIndexOfCloudProvider);
            final String _tmpNotas;
            if (_cursor.isNull(_cursorIndexOfNotas)) {
              _tmpNotas = null;
            } else {
              _tmpNotas = _cursor.getString(_cursorIndexOfNotas);
            }
            _result = new ArqueoEntity(_tmpId,_tmpFechaDia,_tmpCerradoAt,_tmpUsuarioId,_tmpTotalVentas,_tmpTotalContado,_tmpTotalCredito,_tmpCantidadDocs,_tmpDocsSubidos,_tmpCloudProvider,_tmpNotas);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike observeAll, this query runs once, so the statement goes back to the pool as
          // soon as the cursor is closed.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns an empty list because every column maps to a long, int, double or String, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
