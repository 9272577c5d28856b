/*
 * Constants shared by the app-list screens: the message ids that pick the controller's work, the
 * result codes it reports, the parts of each icon URL, and the storage folder and old database
 * file name.
 */
package com.jalnotia.conversation.awabeapp;

import com.jalnotia.conversation.common.Def;

import java.util.ArrayList;

public class DefJalnotiaApp {
    // mess
    public final static int MESS_ID_GET_LIST_APP_JALNOTIA = 0;
    public final static int MESS_ID_HOME_COPY_JALNOTIA_APP_DB = 1;


    public final static int RST_CODE_OK = 200;
    public final static int RST_CODE_FAIL_SDCARD = 300;
    /**
     * Icon URLs are built as this prefix, then the row's icon value, then TYPE_IMAGE_ICON_APP, in
     * JalnotiaAppDB.getListApp.
     */
    public final static String URL_ICON_APP = Def.URL_SERVER + "/dataqhouani/app/otherapp/icon/";
    public final static String TYPE_IMAGE_ICON_APP = ".png";

    public final static String SDCARD_FOLDER = "com.jalnotia";
    public final static String SDCARD_JALNOTIA_DB_OLD = "jalnotia_app_v10.db";

    public static ArrayList<AppEntry> appList = new ArrayList<AppEntry>();

}
