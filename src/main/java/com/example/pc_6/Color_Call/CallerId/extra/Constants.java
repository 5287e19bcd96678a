package com.example.pc_6.Color_Call.CallerId.extra;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Constants {
    /** The rating dialog comes back every rateCnt presses of back on the home screen. */
    public static int rateCnt = 5;

    /** The current time for file names, e.g. "20240131_142501". */
    public String getTIme() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** The folder recordings are written to (the app's external files folder), created if missing. */
    public String getPath() {
        File folder = ColorPhoneApplication.getApplication().getExternalFilesDir("Recordings");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
