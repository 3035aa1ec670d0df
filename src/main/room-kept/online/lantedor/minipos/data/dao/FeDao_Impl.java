/*
 * Stores and reads electronic-invoice artefact rows in the `fe_artefactos` table through Room,
 * mapping each row to and from a `FeArtefactoEntity` with thirteen columns. Inserts and updates go
 * through two statement adapters built once in the constructor. Each write runs inside its own
 * database transaction. The suspend queries run the SQL on Room's executor and hand the result to
 * the caller's continuation: the pending queue, the rows not yet backed up in a time window, and a
 * single row by id. `observeRecent` instead returns a Flow that runs its query again whenever the
 * table changes. Every read turns a cursor into entities with the same column-by-column mapping,
 * in which nullable columns are checked with `isNull` before they are read.
 */
package online.lantedor.minipos.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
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

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import online.lantedor.minipos.data.entities.FeArtefactoEntity;

/**
 * Implements `FeDao` over a single `RoomDatabase`; every method shares that database and the two
 * adapters, and takes no other state.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FeDao_Impl implements FeDao {
  // Database every query and transaction in this class runs against; the adapters below are bound
  // to it as well.
  private final RoomDatabase __db;

  // Reused insert statement holder, so the INSERT SQL is compiled once and rebound for each entity
  // instead of being rebuilt per call.
  private final EntityInsertionAdapter<FeArtefactoEntity> __insertionAdapterOfFeArtefactoEntity;

  // Reused update statement holder; the bound entity's id selects which row is overwritten.
  private final EntityDeletionOrUpdateAdapter<FeArtefactoEntity> __updateAdapterOfFeArtefactoEntity;

  // Builds both adapters up front, so the DAO is ready for concurrent use as soon as it is
  // constructed.
  public FeDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeArtefactoEntity = new EntityInsertionAdapter<FeArtefactoEntity>(__db) {
      @Override
      protected String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so an entity built with id 0 is inserted
        // without an explicit id, while any other id is written as given. OR ABORT makes a
        // constraint conflict throw instead of silently replacing or skipping the row.
        return "INSERT OR ABORT INTO `fe_artefactos` (`id`,`ventaId`,`notaId`,`tipo`,`numero`,`cufe`,`xmlContent`,`pdfPath`,`estadoDian`,`trackId`,`fecha`,`respaldadoEnNubeAt`,`errorMsg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final FeArtefactoEntity entity) {
        // Placeholder positions follow the column order in the INSERT text (1 = id through 13 =
        // errorMsg); reordering either side without the other writes values into the wrong
        // columns.
        statement.bindLong(1, entity.getId());
        // Nullable wrapper fields are checked first and bound as SQL NULL, because binding them as
        // a primitive would need a non-null value.
        if (entity.getVentaId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getVentaId());
        }
        if (entity.getNotaId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getNotaId());
        }
        // tipo, numero, xmlContent and estadoDian are bound without a null check, so the entity is
        // expected to always carry them.
        statement.bindString(4, entity.getTipo());
        statement.bindString(5, entity.getNumero());
        if (entity.getCufe() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCufe());
        }
        statement.bindString(7, entity.getXmlContent());
        if (entity.getPdfPath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPdfPath());
        }
        statement.bindString(9, entity.getEstadoDian());
        if (entity.getTrackId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTrackId());
        }
        // fecha is a primitive long and is always bound; respaldadoEnNubeAt below is the nullable
        // timestamp that the backup query tests for NULL.
        statement.bindLong(11, entity.getFecha());
        if (entity.getRespaldadoEnNubeAt() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getRespaldadoEnNubeAt());
        }
        if (entity.getErrorMsg() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getErrorMsg());
        }
      }
    };
    // Update adapter: overwrites every column of the row whose id matches, so any field left unset
    // on the entity replaces the stored value.
    this.__updateAdapterOfFeArtefactoEntity = new EntityDeletionOrUpdateAdapter<FeArtefactoEntity>(__db) {
      @Override
      protected String createQuery() {
        // The SET list also assigns `id`, but it gets the same value as the WHERE clause, so the
        // key never actually changes. A missing id matches no row and raises no error.
        return "UPDATE OR ABORT `fe_artefactos` SET `id` = ?,`ventaId` = ?,`notaId` = ?,`tipo` = ?,`numero` = ?,`cufe` = ?,`xmlContent` = ?,`pdfPath` = ?,`estadoDian` = ?,`trackId` = ?,`fecha` = ?,`respaldadoEnNubeAt` = ?,`errorMsg` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final FeArtefactoEntity entity) {
        // Positions 1 to 13 mirror the insert binding exactly; position 14 is the extra WHERE
        // parameter bound at the end.
        statement.bindLong(1, entity.getId());
        if (entity.getVentaId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getVentaId());
        }
        if (entity.getNotaId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getNotaId());
        }
        statement.bindString(4, entity.getTipo());
        statement.bindString(5, entity.getNumero());
        if (entity.getCufe() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCufe());
        }
        statement.bindString(7, entity.getXmlContent());
        if (entity.getPdfPath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPdfPath());
        }
        statement.bindString(9, entity.getEstadoDian());
        if (entity.getTrackId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTrackId());
        }
        statement.bindLong(11, entity.getFecha());
        if (entity.getRespaldadoEnNubeAt() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getRespaldadoEnNubeAt());
        }
        if (entity.getErrorMsg() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getErrorMsg());
        }
        // Binds the id a second time for `WHERE id = ?`; for example, an entity with id 42 updates
        // only the row whose id is 42.
        statement.bindLong(14, entity.getId());
      }
    };
  }

  // Suspend insert: resolves to the new row's id once the transaction commits. A constraint
  // failure surfaces as an exception to the caller and leaves no row behind.
  @Override
  public Object insert(final FeArtefactoEntity entity, final Continuation<? super Long> $completion) {
    // Passing true asks Room to run this on its transaction executor, keeping this write ordered
    // against other transactional work on the same database.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Explicit transaction so that a failure inside the adapter is rolled back by
        // `endTransaction` rather than leaving a partial write.
        __db.beginTransaction();
        try {
          // Returns the SQLite rowid of the inserted row. When id was 0, this is how the caller
          // learns the id that was assigned.
          final Long _result = __insertionAdapterOfFeArtefactoEntity.insertAndReturnId(entity);
          // Marks success only after the insert returned; if it threw, this line is skipped and
          // `endTransaction` rolls back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Always ends the transaction, committing or rolling back according to whether success
          // was marked, so a thrown exception never leaves it open.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspend update that resolves to `Unit`; the count of affected rows reported by the adapter is
  // discarded, so callers cannot tell whether any row matched.
  @Override
  public Object update(final FeArtefactoEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Binds the entity and executes the UPDATE; zero matching rows is not treated as an
          // error.
          __updateAdapterOfFeArtefactoEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns every artefact whose DIAN state is PENDIENTE or RECHAZADO, oldest first, so rejected
  // rows stay in the same queue as pending ones. No match yields an empty list, not null.
  @Override
  public Object colaPendiente(final Continuation<? super List<FeArtefactoEntity>> $completion) {
    // `ORDER BY fecha ASC` puts the earliest artefact first. Rows sharing a fecha come back in no
    // defined order.
    final String _sql = "SELECT * FROM fe_artefactos WHERE estadoDian IN ('PENDIENTE','RECHAZADO') ORDER BY fecha ASC";
    // Acquires a pooled statement with zero arguments; it must be released once the query finishes
    // so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets cancelling the calling coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is needed for a single read, so it runs on the query executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FeArtefactoEntity>>() {
      @Override
      public List<FeArtefactoEntity> call() throws Exception {
        // Runs the query without copying the cursor into a window first; the cursor is consumed
        // fully before it is closed below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once, before the loop, and reused for every row. A
          // column missing from the result throws immediately instead of returning wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVentaId = CursorUtil.getColumnIndexOrThrow(_cursor, "ventaId");
          final int _cursorIndexOfNotaId = CursorUtil.getColumnIndexOrThrow(_cursor, "notaId");
          final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
          final int _cursorIndexOfNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "numero");
          final int _cursorIndexOfCufe = CursorUtil.getColumnIndexOrThrow(_cursor, "cufe");
          final int _cursorIndexOfXmlContent = CursorUtil.getColumnIndexOrThrow(_cursor, "xmlContent");
          final int _cursorIndexOfPdfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfPath");
          final int _cursorIndexOfEstadoDian = CursorUtil.getColumnIndexOrThrow(_cursor, "estadoDian");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
          final int _cursorIndexOfRespaldadoEnNubeAt = CursorUtil.getColumnIndexOrThrow(_cursor, "respaldadoEnNubeAt");
          final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
          // Presized to the row count so the list does not grow while it is filled.
          final List<FeArtefactoEntity> _result = new ArrayList<FeArtefactoEntity>(_cursor.getCount());
          // Walks from before the first row to the last; an empty result skips the loop and
          // returns the empty list.
          while (_cursor.moveToNext()) {
            final long _tmpId;
            // id is read as a primitive; the table is expected to never hold NULL here.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpVentaId;
            // `getLong` on a NULL column gives 0, which would be indistinguishable from a real id
            // 0, so NULL is detected first and kept as null.
            if (_cursor.isNull(_cursorIndexOfVentaId)) {
              _tmpVentaId = null;
            } else {
              _tmpVentaId = _cursor.getLong(_cursorIndexOfVentaId);
            }
            final Long _tmpNotaId;
            if (_cursor.isNull(_cursorIndexOfNotaId)) {
              _tmpNotaId = null;
            } else {
              _tmpNotaId = _cursor.getLong(_cursorIndexOfNotaId);
            }
            final String _tmpTipo;
            // Non-null text columns are read directly; the entity constructor receives whatever
            // the cursor returns.
            _tmpTipo = _cursor.getString(_cursorIndexOfTipo);
            final String _tmpNumero;
            _tmpNumero = _cursor.getString(_cursorIndexOfNumero);
            final String _tmpCufe;
            if (_cursor.isNull(_cursorIndexOfCufe)) {
              _tmpCufe = null;
            } else {
              _tmpCufe = _cursor.getString(_cursorIndexOfCufe);
            }
            final String _tmpXmlContent;
            _tmpXmlContent = _cursor.getString(_cursorIndexOfXmlContent);
            final String _tmpPdfPath;
            if (_cursor.isNull(_cursorIndexOfPdfPath)) {
              _tmpPdfPath = null;
            } else {
              _tmpPdfPath = _cursor.getString(_cursorIndexOfPdfPath);
            }
            final String _tmpEstadoDian;
            _tmpEstadoDian = _cursor.getString(_cursorIndexOfEstadoDian);
            final String _tmpTrackId;
            if (_cursor.isNull(_cursorIndexOfTrackId)) {
              _tmpTrackId = null;
            } else {
              _tmpTrackId = _cursor.getString(_cursorIndexOfTrackId);
            }
            final long _tmpFecha;
            // fecha is read as a primitive, matching how it is always bound on write.
            _tmpFecha = _cursor.getLong(_cursorIndexOfFecha);
            final Long _tmpRespaldadoEnNubeAt;
            if (_cursor.isNull(_cursorIndexOfRespaldadoEnNubeAt)) {
              _tmpRespaldadoEnNubeAt = null;
            } else {
              _tmpRespaldadoEnNubeAt = _cursor.getLong(_cursorIndexOfRespaldadoEnNubeAt);
            }
            final String _tmpErrorMsg;
            if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
              _tmpErrorMsg = null;
            } else {
              _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
            }
            // Constructor argument order must match the entity's constructor, which is the same as
            // the column order used in the write statements.
            final FeArtefactoEntity _item = new FeArtefactoEntity(_tmpId,_tmpVentaId,_tmpNotaId,_tmpTipo,_tmpNumero,_tmpCufe,_tmpXmlContent,_tmpPdfPath,_tmpEstadoDian,_tmpTrackId,_tmpFecha,_tmpRespaldadoEnNubeAt,_tmpErrorMsg);
            _result.add(_item);
          }
          // The list is fully built before the cursor is closed, so callers never hold a live
          // cursor.
          return _result;
        } finally {
          // Closing in `finally` frees the cursor even when a column lookup or read throws.
          _cursor.close();
          // Returns the statement to Room's pool. This query runs only once, so it is safe to
          // release here; the Flow query below cannot do this.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists the artefacts dated in the half-open window from inclusive to `to` exclusive that have
  // never been backed up to the cloud. With from=100 and to=200, fecha 100 and 199 match, but 200
  // does not.
  @Override
  public Object pendientesRespaldo(final long from, final long to,
      final Continuation<? super List<FeArtefactoEntity>> $completion) {
    // Adjacent windows such as [100,200) and [200,300) never return the same row twice. Results
    // have no ORDER BY, so their order is unspecified. If from >= to, nothing matches.
    final String _sql = "SELECT * FROM fe_artefactos WHERE fecha >= ? AND fecha < ? AND respaldadoEnNubeAt IS NULL";
    // Two placeholders are declared, one for each bound bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Argument 1 is the lower bound (`fecha >= ?`).
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    // Argument 2 is the exclusive upper bound (`fecha < ?`).
    _statement.bindLong(_argIndex, to);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Read-only, cancellable query run outside a transaction, like the pending-queue query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FeArtefactoEntity>>() {
      @Override
      public List<FeArtefactoEntity> call() throws Exception {
        // Same cursor-to-entity mapping as the pending queue; any change to the column set has to
        // be made in every read method.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVentaId = CursorUtil.getColumnIndexOrThrow(_cursor, "ventaId");
          final int _cursorIndexOfNotaId = CursorUtil.getColumnIndexOrThrow(_cursor, "notaId");
          final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
          final int _cursorIndexOfNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "numero");
          final int _cursorIndexOfCufe = CursorUtil.getColumnIndexOrThrow(_cursor, "cufe");
          final int _cursorIndexOfXmlContent = CursorUtil.getColumnIndexOrThrow(_cursor, "xmlContent");
          final int _cursorIndexOfPdfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfPath");
          final int _cursorIndexOfEstadoDian = CursorUtil.getColumnIndexOrThrow(_cursor, "estadoDian");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
          final int _cursorIndexOfRespaldadoEnNubeAt = CursorUtil.getColumnIndexOrThrow(_cursor, "respaldadoEnNubeAt");
          final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
          // Presized result list; a window with no unbacked rows returns it empty.
          final List<FeArtefactoEntity> _result = new ArrayList<FeArtefactoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpVentaId;
            if (_cursor.isNull(_cursorIndexOfVentaId)) {
              _tmpVentaId = null;
            } else {
              _tmpVentaId = _cursor.getLong(_cursorIndexOfVentaId);
            }
            final Long _tmpNotaId;
            if (_cursor.isNull(_cursorIndexOfNotaId)) {
              _tmpNotaId = null;
            } else {
              _tmpNotaId = _cursor.getLong(_cursorIndexOfNotaId);
            }
            final String _tmpTipo;
            _tmpTipo = _cursor.getString(_cursorIndexOfTipo);
            final String _tmpNumero;
            _tmpNumero = _cursor.getString(_cursorIndexOfNumero);
            final String _tmpCufe;
            if (_cursor.isNull(_cursorIndexOfCufe)) {
              _tmpCufe = null;
            } else {
              _tmpCufe = _cursor.getString(_cursorIndexOfCufe);
            }
            final String _tmpXmlContent;
            _tmpXmlContent = _cursor.getString(_cursorIndexOfXmlContent);
            final String _tmpPdfPath;
            if (_cursor.isNull(_cursorIndexOfPdfPath)) {
              _tmpPdfPath = null;
            } else {
              _tmpPdfPath = _cursor.getString(_cursorIndexOfPdfPath);
            }
            final String _tmpEstadoDian;
            _tmpEstadoDian = _cursor.getString(_cursorIndexOfEstadoDian);
            final String _tmpTrackId;
            if (_cursor.isNull(_cursorIndexOfTrackId)) {
              _tmpTrackId = null;
            } else {
              _tmpTrackId = _cursor.getString(_cursorIndexOfTrackId);
            }
            final long _tmpFecha;
            _tmpFecha = _cursor.getLong(_cursorIndexOfFecha);
            final Long _tmpRespaldadoEnNubeAt;
            if (_cursor.isNull(_cursorIndexOfRespaldadoEnNubeAt)) {
              _tmpRespaldadoEnNubeAt = null;
            } else {
              _tmpRespaldadoEnNubeAt = _cursor.getLong(_cursorIndexOfRespaldadoEnNubeAt);
            }
            final String _tmpErrorMsg;
            if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
              _tmpErrorMsg = null;
            } else {
              _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
            }
            final FeArtefactoEntity _item = new FeArtefactoEntity(_tmpId,_tmpVentaId,_tmpNotaId,_tmpTipo,_tmpNumero,_tmpCufe,_tmpXmlContent,_tmpPdfPath,_tmpEstadoDian,_tmpTrackId,_tmpFecha,_tmpRespaldadoEnNubeAt,_tmpErrorMsg);
            _result.add(_item);
          }
          // Rows found here still have a null respaldadoEnNubeAt; they leave this result only once
          // an update sets that column.
          return _result;
        } finally {
          // Cursor and statement are released in `finally`, so a failed read does not leak either
          // one.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the newest `limit` artefacts, most recent first, and emits again each time
  // `fe_artefactos` is written. A limit of 0 emits empty lists; a negative limit means no limit in
  // SQLite.
  @Override
  public Flow<List<FeArtefactoEntity>> observeRecent(final int limit) {
    // `ORDER BY fecha DESC` combined with LIMIT keeps the most recent rows, so the oldest rows
    // drop out once the limit is exceeded.
    final String _sql = "SELECT * FROM fe_artefactos ORDER BY fecha DESC LIMIT ?";
    // Statement is created once and shared by every run of the Flow, so it is bound here and not
    // inside `call`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int limit is widened to long for binding.
    _statement.bindLong(_argIndex, limit);
    // The table-name array tells Room which table's invalidation triggers a requery; a query that
    // later joins other tables would need them listed here too.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"fe_artefactos"}, new Callable<List<FeArtefactoEntity>>() {
      @Override
      public List<FeArtefactoEntity> call() throws Exception {
        // Runs again on each invalidation, each time on a fresh cursor over the same bound
        // statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVentaId = CursorUtil.getColumnIndexOrThrow(_cursor, "ventaId");
          final int _cursorIndexOfNotaId = CursorUtil.getColumnIndexOrThrow(_cursor, "notaId");
          final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
          final int _cursorIndexOfNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "numero");
          final int _cursorIndexOfCufe = CursorUtil.getColumnIndexOrThrow(_cursor, "cufe");
          final int _cursorIndexOfXmlContent = CursorUtil.getColumnIndexOrThrow(_cursor, "xmlContent");
          final int _cursorIndexOfPdfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfPath");
          final int _cursorIndexOfEstadoDian = CursorUtil.getColumnIndexOrThrow(_cursor, "estadoDian");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
          final int _cursorIndexOfRespaldadoEnNubeAt = CursorUtil.getColumnIndexOrThrow(_cursor, "respaldadoEnNubeAt");
          final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
          // A new list is built for each emission, so earlier emitted lists are never mutated.
          final List<FeArtefactoEntity> _result = new ArrayList<FeArtefactoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpVentaId;
            if (_cursor.isNull(_cursorIndexOfVentaId)) {
              _tmpVentaId = null;
            } else {
              _tmpVentaId = _cursor.getLong(_cursorIndexOfVentaId);
            }
            final Long _tmpNotaId;
            if (_cursor.isNull(_cursorIndexOfNotaId)) {
              _tmpNotaId = null;
            } else {
              _tmpNotaId = _cursor.getLong(_cursorIndexOfNotaId);
            }
            final String _tmpTipo;
            _tmpTipo = _cursor.getString(_cursorIndexOfTipo);
            final String _tmpNumero;
            _tmpNumero = _cursor.getString(_cursorIndexOfNumero);
            final String _tmpCufe;
            if (_cursor.isNull(_cursorIndexOfCufe)) {
              _tmpCufe = null;
            } else {
              _tmpCufe = _cursor.getString(_cursorIndexOfCufe);
            }
            final String _tmpXmlContent;
            _tmpXmlContent = _cursor.getString(_cursorIndexOfXmlContent);
            final String _tmpPdfPath;
            if (_cursor.isNull(_cursorIndexOfPdfPath)) {
              _tmpPdfPath = null;
            } else {
              _tmpPdfPath = _cursor.getString(_cursorIndexOfPdfPath);
            }
            final String _tmpEstadoDian;
            _tmpEstadoDian = _cursor.getString(_cursorIndexOfEstadoDian);
            final String _tmpTrackId;
            if (_cursor.isNull(_cursorIndexOfTrackId)) {
              _tmpTrackId = null;
            } else {
              _tmpTrackId = _cursor.getString(_cursorIndexOfTrackId);
            }
            final long _tmpFecha;
            _tmpFecha = _cursor.getLong(_cursorIndexOfFecha);
            final Long _tmpRespaldadoEnNubeAt;
            if (_cursor.isNull(_cursorIndexOfRespaldadoEnNubeAt)) {
              _tmpRespaldadoEnNubeAt = null;
            } else {
              _tmpRespaldadoEnNubeAt = _cursor.getLong(_cursorIndexOfRespaldadoEnNubeAt);
            }
            final String _tmpErrorMsg;
            if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
              _tmpErrorMsg = null;
            } else {
              _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
            }
            final FeArtefactoEntity _item = new FeArtefactoEntity(_tmpId,_tmpVentaId,_tmpNotaId,_tmpTipo,_tmpNumero,_tmpCufe,_tmpXmlContent,_tmpPdfPath,_tmpEstadoDian,_tmpTrackId,_tmpFecha,_tmpRespaldadoEnNubeAt,_tmpErrorMsg);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; releasing the statement here would break the next
          // requery.
          _cursor.close();
        }
      }

      // The shared statement is released when this callable is finalized, since no single run
      // knows it is the last one.
      @Override
      protected void finalize() {
        // Returns the statement to the pool once the Flow's query object is no longer reachable.
        _statement.release();
      }
    });
  }

  // Looks up one artefact by primary key. It resolves to null when no row has that id, so callers
  // must handle a missing row.
  @Override
  public Object findById(final long id, final Continuation<? super FeArtefactoEntity> $completion) {
    // Filters on the key column, so at most one row is expected.
    final String _sql = "SELECT * FROM fe_artefactos WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The long id is bound as the single argument.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Cancellable read outside a transaction; the nullable result is passed to the continuation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<FeArtefactoEntity>() {
      @Override
      public FeArtefactoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVentaId = CursorUtil.getColumnIndexOrThrow(_cursor, "ventaId");
          final int _cursorIndexOfNotaId = CursorUtil.getColumnIndexOrThrow(_cursor, "notaId");
          final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
          final int _cursorIndexOfNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "numero");
          final int _cursorIndexOfCufe = CursorUtil.getColumnIndexOrThrow(_cursor, "cufe");
          final int _cursorIndexOfXmlContent = CursorUtil.getColumnIndexOrThrow(_cursor, "xmlContent");
          final int _cursorIndexOfPdfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfPath");
          final int _cursorIndexOfEstadoDian = CursorUtil.getColumnIndexOrThrow(_cursor, "estadoDian");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
          final int _cursorIndexOfRespaldadoEnNubeAt = CursorUtil.getColumnIndexOrThrow(_cursor, "respaldadoEnNubeAt");
          final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
          final FeArtefactoEntity _result;
          // `moveToFirst` is false on an empty result, which leads to the null branch; if several
          // rows ever matched, only the first would be mapped.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpVentaId;
            if (_cursor.isNull(_cursorIndexOfVentaId)) {
              _tmpVentaId = null;
            } else {
              _tmpVentaId = _cursor.getLong(_cursorIndexOfVentaId);
            }
            final Long _tmpNotaId;
            if (_cursor.isNull(_cursorIndexOfNotaId)) {
              _tmpNotaId = null;
            } else {
              _tmpNotaId = _cursor.getLong(_cursorIndexOfNotaId);
            }
            final String _tmpTipo;
            _tmpTipo = _cursor.getString(_cursorIndexOfTipo);
            final String _tmpNumero;
            _tmpNumero = _cursor.getString(_cursorIndexOfNumero);
            final String _tmpCufe;
            if (_cursor.isNull(_cursorIndexOfCufe)) {
              _tmpCufe = null;
            } else {
              _tmpCufe = _cursor.getString(_cursorIndexOfCufe);
            }
            final String _tmpXmlContent;
            _tmpXmlContent = _cursor.getString(_cursorIndexOfXmlContent);
            final String _tmpPdfPath;
            if (_cursor.isNull(_cursorIndexOfPdfPath)) {
              _tmpPdfPath = null;
            } else {
              _tmpPdfPath = _cursor.getString(_cursorIndexOfPdfPath);
            }
            final String _tmpEstadoDian;
            _tmpEstadoDian = _cursor.getString(_cursorIndexOfEstadoDian);
            final String _tmpTrackId;
            if (_cursor.isNull(_cursorIndexOfTrackId)) {
              _tmpTrackId = null;
            } else {
              _tmpTrackId = _cursor.getString(_cursorIndexOfTrackId);
            }
            final long _tmpFecha;
            _tmpFecha = _cursor.getLong(_cursorIndexOfFecha);
            final Long _tmpRespaldadoEnNubeAt;
            if (_cursor.isNull(_cursorIndexOfRespaldadoEnNubeAt)) {
              _tmpRespaldadoEnNubeAt = null;
            } else {
              _tmpRespaldadoEnNubeAt = _cursor.getLong(_cursorIndexOfRespaldadoEnNubeAt);
            }
            final String _tmpErrorMsg;
            if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
              _tmpErrorMsg = null;
            } else {
              _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
            }
            _result = new FeArtefactoEntity(_tmpId,_tmpVentaId,_tmpNotaId,_tmpTipo,_tmpNumero,_tmpCufe,_tmpXmlContent,_tmpPdfPath,_tmpEstadoDian,_tmpTrackId,_tmpFecha,_tmpRespaldadoEnNubeAt,_tmpErrorMsg);
          } else {
            // No matching row gives null instead of throwing.
            _result = null;
          }
          return _result;
        } finally {
          // Cursor and statement are released whether a row was found, absent, or failed to map.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports the type converters this DAO depends on; all columns are plain long or text, so the
  // list is empty.
  public static List<Class<?>> getRequiredConverters() {
    // An immutable empty list; callers must not add to it.
    return Collections.emptyList();
  }
}
