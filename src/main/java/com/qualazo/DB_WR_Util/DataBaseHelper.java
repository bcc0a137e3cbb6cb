package com.qualazo.DB_WR_Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prepopulated word book: the file assets/<name> is copied once into the app's database
 * folder and opened from there.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private final Context context;
    private SQLiteDatabase db;

    public DataBaseHelper(Context context, String name) {
        super(context, name, null, 1);
        this.context = context;
    }

    /**
     * Copies the asset when the database file is not there yet; an existing file is kept as it is.
     * The copy goes through a temporary file, so a broken copy is never taken for the book.
     */
    public void createDataBase(String name) throws IOException {
        synchronized (DataBaseHelper.class) {
            File file = context.getDatabasePath(name);
            if (file.exists()) {
                return;
            }
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            InputStream in = context.getAssets().open(name);
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Unable to copy " + name);
            }
        }
    }

    /** Opens the book for reading and writing, copying it first when it is missing. */
    public SQLiteDatabase openDataBase(String name) {
        try {
            createDataBase(name);
        } catch (IOException e) {
            throw new SQLiteException("Unable to copy " + name, e);
        }
        db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        return db;
    }

    @Override
    public synchronized void close() {
        if (db != null) {
            db.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
