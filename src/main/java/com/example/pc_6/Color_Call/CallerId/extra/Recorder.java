/*
 * Records microphone audio to a file with MediaRecorder, one session at a time. startRecording
 * builds a fresh recorder, names the output from fileName plus a time stamp, and then notifies the
 * listener and shows a toast once recording has begun. stopRecording ends the session and reports
 * the saved path. The path and the start callback are fixed inside startRecording, so setFileName
 * and setListener must be called before it. mRecorder, path and isStarted are the state the two
 * calls share.
 */
package com.example.pc_6.Color_Call.CallerId.extra;

import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Recorder {
    public interface Listener {
        void onRecordingStart();
        void onRecordingStop(String filePath);
    }
    public static List<String> supportedDeviceList = new ArrayList<>(Arrays.asList("samsung", "hmd global", "nokia", "sony", "motorola", "lenovo"));
    /**
     * Called after a successful start and after a successful stop; while it is still null, both
     * callbacks are skipped.
     */
    public Listener listener;
    public MediaRecorder mRecorder;
    public String date, name;
    public String fileName = null;
    public boolean isStarted = false;
    /**
     * Full output path of the current or most recent recording; startRecording sets it and
     * stopRecording passes it to the listener.
     */
    public String path = null;

    public Recorder() {

    }

    public String getFileName() {
        return fileName;
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Takes effect on the next startRecording, where it becomes the file name prefix; a null value
     * appears as the text "null" in the path.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setListener(@NonNull Listener listener) {
        this.listener = listener;
    }


    public static boolean hasSupported(String brandName) {
        brandName.toLowerCase();
        return false;
    }

    public void startRecording() {
        // A recorder left over from an earlier start is stopped and released before a new one
        // replaces it, so the old instance no longer holds the microphone.
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
        }
        mRecorder = new MediaRecorder();
        mRecorder.reset();
        String timeDate = new Constants().getTIme();
        // With fileName "call", the path is the Constants directory, a slash, "call_", the time
        // text, and then ".mp3".
        path = new Constants().getPath() + "/" + fileName + "_" + timeDate + ".mp3";
        // MediaRecorder requires the audio source before the output format, and the output format
        // before the output file and encoder, all before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(path);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mRecorder.prepare();
            mRecorder.start();
            // isStarted is set only after start() succeeds.
            isStarted = true;
            if (listener != null) {
                listener.onRecordingStart();
            }
            Log.d("filename", path);
            Toast.makeText(ColorPhoneApplication.getApplication(),
                    "Recording Started!!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            // The recorder that failed to prepare is released and dropped, so the next start does
            // not stop a recorder that never started.
            mRecorder.release();
            mRecorder = null;
            isStarted = false;
            Toast.makeText(ColorPhoneApplication.getApplication(),
                    "Require External Storage Permission!!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Any failure in stop or release is caught and shown as a toast, and the recorder is still
     * released. mRecorder is cleared either way, so the next start builds a fresh recorder.
     */
    public void stopRecording() {
        try {
            // If no recording was ever started, mRecorder is null here; the resulting exception
            // lands in the catch block, whose null check then skips the release.
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
            // The listener hears only about a stop that succeeds; the error path below does not
            // call it.
            if (listener != null) {
                listener.onRecordingStop(path);
            }
            isStarted = false;
            Toast.makeText(ColorPhoneApplication.getApplication(),
                    "Recording Path :--> " + path, Toast.LENGTH_SHORT).show();
            Log.d("Recording_Path", ":--> " + path);
        } catch (Exception e) {
            e.printStackTrace();
            if (mRecorder != null) {
                mRecorder.release();
            }
            isStarted = false;
            Toast.makeText(ColorPhoneApplication.getApplication(),
                    "Error Occured!!", Toast.LENGTH_SHORT).show();
        }
        mRecorder = null;
    }

}
