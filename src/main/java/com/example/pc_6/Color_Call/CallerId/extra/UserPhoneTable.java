/*
 * ORMLite entity for the users table, linking an indexed phone number to an optional image row in
 * UserImageTable. The userImage column holds only that image's id. Because foreignAutoRefresh is
 * on, reading a user also loads the whole image row, bytes included. Both the number and the image
 * may be null.
 */
package com.example.pc_6.Color_Call.CallerId.extra;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "users")
public class UserPhoneTable {
    /**
     * Id for the Table
     */
    @DatabaseField(generatedId = true, columnName = "userId")
    public int userId;

    /**
     * The Number of the Registered USers
     */
    @DatabaseField(canBeNull = true, index = true, columnName = "phoneNumber")
    public String phoneNumber;

    /**
     * Foreign Key for the Other Table
     */
    @DatabaseField(canBeNull = true, columnName = "userImage", foreign = true, foreignAutoRefresh = true)
    public UserImageTable userImage;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getUserId() {
        return userId;
    }

    public UserImageTable getUserImage() {
        return userImage;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * The image must already be saved in its own table so that it has an id, because only that id
     * is written into this row.
     */
    public void setUserImage(UserImageTable userImage) {
        this.userImage = userImage;
    }
}
