/*
 * Gets a caller's photo by phone number: the bytes cached for the number are decoded first, and
 * only on a miss is the contacts provider asked through contactPhoto, with a found photo then
 * stored so later look-ups for that number skip the provider. Each look-up opens its own
 * DatabaseHelper and closes it on every path.
 */
package com.example.pc_6.Color_Call.CallerId.service.images;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.example.pc_6.Color_Call.CallerId.extra.DatabaseHelper;
import com.example.pc_6.Color_Call.CallerId.extra.UserImageTable;
import com.example.pc_6.Color_Call.CallerId.extra.UserPhoneTable;
import com.example.pc_6.Color_Call.CallerId.utils.Utility;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Contact photos by phone number, cached in the users and UserImages tables.
 */
public class UsersImageHandler {

    /**
     * The cached photo for the number, else the photo of the first contact matching it (which is
     * then cached); null when that contact has no photo or none matches.
     */
    public static Bitmap userImageForPhoneNumber(String phoneNumber, Context context) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null;
        }
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try {
            Dao<UserPhoneTable, Integer> userDao = databaseHelper.getUserPhoneDao();
            // SelectArg binds the number as a query argument, so characters such as a leading plus
            // or a quote are matched literally.
            UserPhoneTable user = userDao.queryBuilder().where().eq("phoneNumber", new SelectArg(phoneNumber)).queryForFirst();
            // A users row with no linked image, or an image row with no bytes, falls through to
            // the contacts look-up.
            if (user != null && user.getUserImage() != null && user.getUserImage().getImage() != null) {
                byte[] bytes = user.getUserImage().getImage();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            Bitmap photo = contactPhoto(phoneNumber, context);
            if (photo != null) {
                UserImageTable image = new UserImageTable();
                image.setImage(Utility.bitmapToByte(photo));
                // The image row is stored before the users row is saved, so the reference points
                // at a stored row.
                databaseHelper.getUserImageDao().create(image);
                // An existing users row without a photo is reused; createOrUpdate then saves it or
                // the new row alike.
                if (user == null) {
                    user = new UserPhoneTable();
                    user.setPhoneNumber(phoneNumber);
                }
                user.setUserImage(image);
                userDao.createOrUpdate(user);
            }
            // When no photo is found nothing is cached, so the provider is asked again on the next
            // look-up.
            return photo;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            databaseHelper.close();
        }
    }

    private static Bitmap contactPhoto(String phoneNumber, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        // Stays -1 when the look-up returns no row or a null cursor.
        long contactId = -1;
        Cursor cursor = resolver.query(lookupUri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
            }
            cursor.close();
        }
        if (contactId == -1) {
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // true asks for the high-resolution photo, falling back to the thumbnail when there is
        // none.
        InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri, true);
        if (stream == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
