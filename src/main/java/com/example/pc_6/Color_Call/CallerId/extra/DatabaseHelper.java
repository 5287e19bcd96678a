/*
 * Opens caller_id.db through ORMLite, with tables for the BlockListTable, UserPhoneTable and
 * UserImageTable entities, and hands out one DAO per entity. Tables are created on first open and
 * rebuilt empty when the version rises. Each DAO is looked up on its first request and cached in a
 * field, so later calls return the same object.
 */
package com.example.pc_6.Color_Call.CallerId.extra;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite database of the caller-id part: the block list and the cached contact photos
 * (users and UserImages).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "caller_id.db";
    private static final int DATABASE_VERSION = 1;

    private Dao<BlockListTable, Integer> blockListDao;
    private Dao<UserPhoneTable, Integer> userPhoneDao;
    private Dao<UserImageTable, Integer> userImageDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, BlockListTable.class);
            TableUtils.createTable(connectionSource, UserImageTable.class);
            TableUtils.createTable(connectionSource, UserPhoneTable.class);
        } catch (SQLException e) {
            // Table creation errors are rethrown unchecked, since onCreate cannot throw
            // SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Drops with ignoreErrors set to true, so a missing table is skipped, then recreates
            // all three tables; every stored row is lost.
            TableUtils.dropTable(connectionSource, UserPhoneTable.class, true);
            TableUtils.dropTable(connectionSource, UserImageTable.class, true);
            TableUtils.dropTable(connectionSource, BlockListTable.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Dao<BlockListTable, Integer> getBlockListDao() throws SQLException {
        // The other two getters do the same lazy lookup; a failed getDao leaves the field null, so
        // the next call tries again.
        if (blockListDao == null) {
            blockListDao = getDao(BlockListTable.class);
        }
        return blockListDao;
    }

    public Dao<UserPhoneTable, Integer> getUserPhoneDao() throws SQLException {
        if (userPhoneDao == null) {
            userPhoneDao = getDao(UserPhoneTable.class);
        }
        return userPhoneDao;
    }

    public Dao<UserImageTable, Integer> getUserImageDao() throws SQLException {
        if (userImageDao == null) {
            userImageDao = getDao(UserImageTable.class);
        }
        return userImageDao;
    }
}
