package com.example.pc_6.Color_Call.CallerId.extra;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.example.pc_6.Color_Call.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;

/**
 * Static helpers for adding to and checking the ORMLite block list table.
 */
public class BlockHelper {

    /**
     * @param number which will be added to block list
     */
    public static void addToBlockList(String number, Context context) {

        // Uses the application context rather than the passed one, so the toast and database do
        // not hold a caller's context.
        Application application = ColorPhoneApplication.getApplication();
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(application);
            Dao<BlockListTable, Integer> dao = databaseHelper.getBlockListDao();
            BlockListTable blockListTable = new BlockListTable();
            blockListTable.setCreatedOn(new Date());
            blockListTable.setPhnNumber(number);
            dao.createOrUpdate(blockListTable);
        } catch (SQLException e) {
            e.printStackTrace();
            // Returns before the toast so a failed write is not reported as added.
            return;
        }
        try {
            // Toast failures are ignored; the row is already written by now.
            Toast.makeText(application, number + " " + application.getResources().getString(R.string.added_to_block_list), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // ignore toast exceptions
        }
    }

    public static boolean isPhoneNumberInBlockedList(String number, Context context) {
        try {
            // match on the last 8 digits only
            String modifiedNumber = number;
            // For example "+15551234567" becomes "51234567", so stored numbers with different
            // country or trunk prefixes still match: a stored number must end with it. Numbers of 8
            // digits or fewer are used whole and match only themselves; a null number throws
            // NullPointerException, which this catch does not handle.
            if (number.length() > 8) {
                modifiedNumber = modifiedNumber.substring(modifiedNumber.length() - 8);
            }
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            Dao<BlockListTable, Integer> dao = databaseHelper.getBlockListDao();
            QueryBuilder<BlockListTable, Integer> queryBuilder = dao.queryBuilder();
            Where<BlockListTable, Integer> where = queryBuilder.where();
            where.like(BlockListTable.COL_PHONE, (number.length() > 8 ? "%" : "") + modifiedNumber);
            PreparedQuery<BlockListTable> preparedQuery = queryBuilder.prepare();
            // Only existence matters, so the first row from the LIKE match is enough.
            BlockListTable firstMatch = dao.queryForFirst(preparedQuery);
            return firstMatch != null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
