package com.beltator.hindisongswithlyrics.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt database shipped in assets under databases/. It is copied once into the app's
 * database folder and then opened read-only.
 */
public class ZCSQLiteHelper extends SQLiteOpenHelper {

    private static String DB_PATH;
    private static String DB_NAME = Globals.DB_NAME;
    private SQLiteDatabase myDataBase;
    private final Context myContext;

    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     *
     * @param context
     */
    public ZCSQLiteHelper(Context context) {
        super(context, DB_NAME, null, Globals.DB_VERSION);
        // DB_PATH is static but is set on every construction; for one package every instance
        // yields the same folder.
        this.DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        this.myContext = context;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // Creates the database folder and an empty file so the copy below has somewhere to
            // write. The copy then overwrites that file.
            this.getReadableDatabase();
            copyDataBase();
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            File file = new File(myPath);
            // A file that exists but fails to open as SQLite counts as absent, so it gets copied
            // over.
            if (file.exists() && !file.isDirectory())
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring byte stream.
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            MLog.log("Copy DB Start");
            // Open your local db as the input stream
            myInput = myContext.getAssets().open("databases/" + DB_NAME);

            // Path to the just created empty db
            String outFileName = DB_PATH + DB_NAME;

            // Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
            MLog.log("Copy DB End");
        } catch (IOException e) {
            // A failed copy is logged, its streams closed, its file removed so the next start
            // copies again, and passed on, so createDataBase fails as well.
            e.printStackTrace();
            try {
                if (myOutput != null)
                    myOutput.close();
                if (myInput != null)
                    myInput.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            new File(DB_PATH + DB_NAME).delete();
            throw e;
        }
    }

    public void openDataBase() throws SQLException {
        // Open the database
        String myPath = DB_PATH + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        // myDataBase is set only by openDataBase. This releases it as well as the helper's own
        // handle.
        if (myDataBase != null)
            myDataBase.close();

        super.close();
    }

    /**
     * Left empty because the schema and data come from the asset copy.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /*
         * DO nothing, DB not created here
         */
    }

    /**
     * Only logs, so raising DB_VERSION neither recopies the asset nor changes the schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        MLog.log("DB On Upgrade : " + oldVersion + " -> " + newVersion);

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // disable write-ahead logging
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // disableWriteAheadLogging exists only from API 16 on, hence the version check.
            db.disableWriteAheadLogging();
        }
    }
}
