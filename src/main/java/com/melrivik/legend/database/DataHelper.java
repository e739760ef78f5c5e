/*
 * ORMLite helper for the SQLite database legend.db, which holds four tables: favourite books,
 * history, favourite journals and journal history. onCreate creates all four; onUpgrade drops them
 * and calls onCreate, so any version change discards the stored rows. Each DAO is fetched lazily
 * and cached in a field, and close clears those caches so later getters fetch them again.
 */
package com.melrivik.legend.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrivik.legend.ui.model.FavJournalModel;
import com.melrivik.legend.ui.model.FavoriteModel;
import com.melrivik.legend.ui.model.HistoryModel;
import com.melrivik.legend.ui.model.JHistoryModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "legend.db";
    /**
     * Raising this value makes existing installs run onUpgrade, which deletes the contents of all
     * four tables.
     */
    private static final int DATABASE_VERSION = 3;
    private Dao<FavoriteModel, String> favriateDao = null;
    private Dao<HistoryModel, String> historyDao = null;
    private Dao<FavJournalModel, String> favJournalDao = null;
    private Dao<JHistoryModel, String> jHistoryDao = null;

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the cursor factory is passed through; the name and version always come from the
     * constants above.
     */
    public DataHelper(Context context, String databaseName,
                      SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // An exception stops the sequence, so tables after the failing one are not created; the
        // error is only logged.
        try {
            TableUtils.createTable(connectionSource, FavoriteModel.class);
            TableUtils.createTable(connectionSource, HistoryModel.class);
            TableUtils.createTable(connectionSource, FavJournalModel.class);
            TableUtils.createTable(connectionSource, JHistoryModel.class);
        } catch (SQLException e) {
            Log.e(DataHelper.class.getName(), "Create database failure!", e);
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors such as a missing table, so the drops continue and
            // onCreate rebuilds the empty schema.
            TableUtils.dropTable(connectionSource, FavoriteModel.class, true);
            TableUtils.dropTable(connectionSource, HistoryModel.class, true);
            TableUtils.dropTable(connectionSource, FavJournalModel.class, true);
            TableUtils.dropTable(connectionSource, JHistoryModel.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DataHelper.class.getName(), "Update database failure!", e);
            e.printStackTrace();
        }
    }

    /**
     * Clearing the cached DAOs after closing makes each getter call getDao anew on next use.
     */
    @Override
    public void close() {
        super.close();
        favriateDao = null;
        historyDao = null;
        favJournalDao = null;
        jHistoryDao = null;
    }

    /**
     * Creates the DAO on the first call and returns the same instance until close; an SQLException
     * from getDao propagates to the caller.
     */
    public Dao<FavoriteModel, String> getFavouriteDao() throws SQLException {
        if (null == favriateDao) {
            favriateDao = getDao(FavoriteModel.class);
        }
        return favriateDao;
    }

    public Dao<HistoryModel, String> getHistoryDao() throws SQLException {
        if (null == historyDao) {
            historyDao = getDao(HistoryModel.class);
        }
        return historyDao;
    }

    public Dao<JHistoryModel, String> getJHistoryDao() throws SQLException {
        if (null == jHistoryDao) {
            jHistoryDao = getDao(JHistoryModel.class);
        }
        return jHistoryDao;
    }

    public Dao<FavJournalModel, String> getFavJournalDao() throws SQLException {
        if (null == favJournalDao) {
            favJournalDao = getDao(FavJournalModel.class);
        }
        return favJournalDao;
    }

}
