/*
 * Copies a prebuilt SQLite book out of the app's assets and opens it by file path. createDataBase
 * must run before openDataBase, because OPEN_READWRITE without CREATE_IF_NECESSARY fails on a
 * missing file. Both methods work by path, so this helper's version 1 and its empty onCreate and
 * onUpgrade are not consulted by them.
 */
package com.qualazo.DB_WR_Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prepopulated word book: the splash copies assets/<name> into the app's database folder
 * (createDataBase), and the book is opened from there.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Kept for the database path and the asset manager.
     */
    private final Context context;

    public DataBaseHelper(Context context, String name) {
        super(context, name, null, 1);
        this.context = context;
    }

    /** Copies the asset when the database file is not there yet; an existing file is kept. */
    public void createDataBase(String name) throws IOException {
        // getDatabasePath gives the same location openDataBase reads, so the copy and the open
        // agree on the file.
        File file = context.getDatabasePath(name);
        if (file.exists()) {
            return;
        }
        // The databases folder may not exist yet on a fresh install.
        file.getParentFile().mkdirs();
        // try-with-resources closes both streams even when a read or write throws; the IOException
        // goes to the caller.
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the asset.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Opens the copied book for reading and writing. */
    public SQLiteDatabase openDataBase(String name) {
        return SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Nothing to create, since the schema and rows come from the asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
