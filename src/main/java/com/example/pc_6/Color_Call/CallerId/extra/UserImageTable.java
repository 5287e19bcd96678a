/*
 * ORMLite entity that stores one image as a raw byte-array column, with a generated id and a
 * creation date. UserPhoneTable rows point at these rows through a foreign key.
 */
package com.example.pc_6.Color_Call.CallerId.extra;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "UserImages")
public class UserImageTable {
    /**
     * Id for Managing the Images
     */
    @DatabaseField(columnName = "imageId", generatedId = true)
    public int imageId;

    /**
     * byte array of the Image
     */
    @DatabaseField(columnName = "image", dataType = DataType.BYTE_ARRAY)
    public byte[] image;

    /**
     * the date on which the Image is Stored
     */
    @DatabaseField(columnName = "createdOn")
    public Date createdOn = new Date();

    public Date getCreatedOn() {
        return createdOn;
    }

    public byte[] getImage() {
        return image;
    }

    public int getImageId() {
        return imageId;
    }

    /**
     * Replaces the default value, which is the time this object was built rather than the time the
     * row was inserted.
     */
    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    /**
     * The database assigns this id on create; set it only to address a row that already exists.
     */
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
