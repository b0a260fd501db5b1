/*
 * Turns base64 audio text into a file with a random UUID name under a temp directory, and hands
 * the file path to a callback. save makes sure the directory and an empty file exist, decodes the
 * text, writes the bytes, and forwards the path only when the write succeeds. clearTemp deletes
 * the whole temp directory tree recursively.
 */
package com.BelsaLin.shisanshui.chat;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class VoiceSave {

    private static final String TEMP_FILE = "sdcard/temp/";
    private static volatile VoiceSave instance;

    public static VoiceSave getInstance() {
        if (instance == null) {
            synchronized (VoiceSave.class) {
                if (instance == null) {
                    instance = new VoiceSave();
                }
            }
        }
        return instance;
    }

    public void save(String voice, final Callback<String> callback) {
        Log.i("Unity","save="+voice);

        // Each call gets a fresh UUID, so separate saves never share a file. The name has no
        // extension.
        String filePath = TEMP_FILE + UUID.randomUUID() + "";
        createTemp();
        createFile(filePath);
        // Invalid base64 makes decode throw IllegalArgumentException, which leaves behind the
        // empty file already created.
        byte[] buffer = Base64.decode(voice, Base64.DEFAULT);

        onWriteFileByByte(filePath, buffer, new Callback<String>() {

            @Override
            public void onCallback(String path) {

                // onWriteFileByByte reports null on failure, so the outer callback only ever
                // receives a written path.
                if (path != null) {
                    callback.onCallback(path);
                    Log.i("Unity","save call back");

                }

            }
        });
    }

    public void clearTemp() {

        File path = new File(TEMP_FILE);
        if (!path.exists()) {
            return;
        }

        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAllFilesOfDir(files[i]);
        }
        // A directory can only be deleted once it is empty, which is why its contents are removed
        // first.
        path.delete();
    }

    /**
     * Works depth-first: files are deleted directly, and directories only after their contents.
     */
    private void deleteAllFilesOfDir(File path) {
        if (!path.exists())
            return;
        if (path.isFile()) {
            path.delete();
            return;
        }
        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAllFilesOfDir(files[i]);
        }
        path.delete();
    }

    private void createTemp() {
        File path = new File(TEMP_FILE);
        // mkdir creates only the last path element, so the parent directory must already exist.
        if (!path.exists() && !path.isDirectory()) {
            System.out.println("");
            path.mkdir();
        } else {
            System.out.println("");
        }
    }

    private void createFile(String filePath) {
        File path = new File(filePath);
        if (!path.exists()) {
            try {
                // Creating the file here means it exists even if decoding fails afterward.
                path.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    private boolean onWriteFileByByte(String mPath, byte[] mBuffer, Callback<String> callback) {
        FileOutputStream mWriter = null;
        try {
            mWriter = new FileOutputStream(mPath);
            mWriter.write(mBuffer);
            // The success callback runs inside try, before finally closes the stream, so any work
            // it starts begins while the writer is still open.
            callback.onCallback(mPath);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mWriter != null) {
                try {
                    mWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mWriter = null;
            }
        }
        // Reached only after a caught exception, once finally has closed the stream.
        callback.onCallback(null);
        return false;
    }

}
