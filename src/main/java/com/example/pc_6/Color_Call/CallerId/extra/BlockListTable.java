/*
 * ORMLite entity mapped to the BlockListTable table, one row per blocked number with the time it
 * was blocked and an optional name. The column-name constants are package-private so same-package
 * code such as BlockHelper can build queries; BlockHelper matches COL_PHONE with LIKE.
 */
package com.example.pc_6.Color_Call.CallerId.extra;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@SuppressWarnings("ALL")
@DatabaseTable(tableName = BlockListTable.TABLE_BLOCK)
public class BlockListTable {

    static final String COL_ID = "id";
    /**
     * BlockHelper matches on the last 8 digits, so a stored +15551234567 is found by the pattern
     * %51234567.
     */
    static final String COL_PHONE = "phnNumber";
    static final String COL_DATE = "createdOn";
    static final String COL_NAME = "name";
    static final String TABLE_BLOCK = "BlockListTable";
    @DatabaseField(columnName = COL_PHONE, index = true)
    public String phnNumber;
    @DatabaseField(columnName = COL_DATE, index = true)
    public Date createdOn;
    /**
     * Assigned by the database on insert, so callers leave it unset when adding a row.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int blockId;
    /**
     * Defaults to an empty string, so rows saved without a name store an empty value rather than
     * null.
     */
    @DatabaseField(columnName = COL_NAME)
    public String name = "";

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhnNumber() {
        return phnNumber;
    }

    public void setPhnNumber(String phnNumber) {
        this.phnNumber = phnNumber;
    }

}
