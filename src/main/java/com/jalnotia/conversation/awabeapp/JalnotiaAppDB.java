/*
 * Finds the app-list SQLite file in storage when constructed, preferring the name from a string
 * resource and falling back to the old file name. getListApp opens the file and reads rows into
 * AppEntry objects, taking name and description from Vietnamese or English columns by the current
 * language. It drops the running app and its "pro" variant and puts apps that are not installed
 * ahead of installed ones. A missing folder, a missing file or a failed open all give an empty
 * list.
 */
package com.jalnotia.conversation.awabeapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.common.UtilStorage;

import java.io.File;
import java.util.ArrayList;

public class JalnotiaAppDB {
    /**
     * Null when no folder has enough space or neither file name exists; every read then returns an
     * empty list.
     */
    protected String filePath;
    protected Context context;
    protected SQLiteDatabase sqlLiteDB = null;

    /**
     * constructor
     *
     * @param context native context [Activity context]
     */
    public JalnotiaAppDB(final Context context) {
        // store context locally
        this.context = context;

        // Asks for 5 MB free (5 * 1024 * 1024 = 5,242,880 bytes), a higher bar than the 2 MB used
        // by JalnotiaAppController.homeCopyDB.
        File sdcard_folder = UtilStorage.getStorageDirByMinFreeSpace(context,
                DefJalnotiaApp.SDCARD_FOLDER, 5 * 1024 * 1024L, true);
        if (sdcard_folder == null) {
            filePath = null;
            return;
        }

        // check for file exit, fall back to the old database name
        File file = new File(sdcard_folder, context.getString(R.string.sdcard_jalnotia_db_new));
        // The new file name is preferred. SDCARD_JALNOTIA_DB_OLD is used only when the new file is
        // missing.
        if (!file.exists()) {
            file = new File(sdcard_folder, DefJalnotiaApp.SDCARD_JALNOTIA_DB_OLD);
            if (!file.exists()) {
                filePath = null;
            } else {
                filePath = file.getAbsolutePath();
            }
        } else {
            filePath = file.getAbsolutePath();
        }
    }

    /**
     * Opens an existing file read-write, since OPEN_READWRITE is 0, without creating it. Returns
     * null when the path is unset, the file is missing, or opening throws.
     */
    private SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase localDB = null;
        if (filePath == null) {
            return localDB;
        }
        File dbfile = new File(filePath);

        try {
            if (!dbfile.exists()) {
                return localDB;
            }
        } catch (Exception e) {
            return localDB;
        }

        // The string returned by getString for the new database name serves as the lock, here and
        // around the query in getListApp.
        synchronized (context.getString(R.string.sdcard_jalnotia_db_new)) {
            try {
                localDB = SQLiteDatabase.openDatabase(filePath, null,
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e) {
                // ignore exception
                localDB = null;
            }
        }
        return localDB;
    }

    public ArrayList<AppEntry> getListApp() {
        ArrayList<AppEntry> lstapp = new ArrayList<AppEntry>();
        ArrayList<AppEntry> lstapp_installed = new ArrayList<AppEntry>();
        // Vietnamese users see every row; others see only rows with is_global = '1'. Both queries
        // sort by weight, ascending.
        String selectQueryvi = "SELECT * FROM app order by weight asc";
        String selectQueryen = "SELECT * FROM app WHERE is_global = '1' order by weight asc";
        SQLiteDatabase sqllocaldb = getWritableDatabase();
        // The caller gets a new, empty list rather than null.
        if(sqllocaldb==null){
            return lstapp;
        }
        synchronized (context.getString(R.string.sdcard_jalnotia_db_new)) {
            Cursor cursor = null;
            // check for exeption
            try {
                if (UtilLanguage.isVietnamese(context)) {
                    cursor = sqllocaldb.rawQuery(selectQueryvi, null);
                } else {
                    cursor = sqllocaldb.rawQuery(selectQueryen, null);
                }
            } catch (Exception e) {
                //ignore exception
            }
            // A query that threw leaves the cursor null, so no rows are read but the database is
            // still closed below.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AppEntry inp = new AppEntry();
                    inp.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    if (UtilLanguage.isVietnamese(context)) {
                        inp.setName(cursor.getString(cursor.getColumnIndex("name_vi")));
                        inp.setDes(cursor.getString(cursor.getColumnIndex("des_vi")));
                    } else {
                        inp.setName(cursor.getString(cursor.getColumnIndex("name_en")));
                        inp.setDes(cursor.getString(cursor.getColumnIndex("des_en")));
                    }
                    inp.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                    // For an icon value of "abc", linkIcon becomes URL_ICON_APP + "abc" + ".png".
                    inp.setLinkIcon(DefJalnotiaApp.URL_ICON_APP + inp.getIcon() + DefJalnotiaApp.TYPE_IMAGE_ICON_APP);
                    inp.setStrpackage(cursor.getString(cursor.getColumnIndex("package")));

                    // skip this app and its pro version
                    if(context.getPackageName().equals(inp.getStrpackage())||context.getPackageName().equals(inp.getStrpackage()+"pro")){
                        continue;
                    }

                    // Each of the two lists keeps the weight order of the query.
                    if (!UtilFunction.isAppInstall(context, inp.getStrpackage())) {
                        lstapp.add(inp);
                    } else {
                        lstapp_installed.add(inp);
                    }
                }
            }
            // Cursor and database are closed inside the lock, and close failures are ignored.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignore exception
                }
            }
            try {
                sqllocaldb.close();
            } catch (Exception e) {
                // ignore exception
            }
        }
        // installed apps go to the end of the list
        if(lstapp_installed.size()>0){
            for(AppEntry inp:lstapp_installed){
                lstapp.add(inp);
            }
        }
        return lstapp;
    }
}
