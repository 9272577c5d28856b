/*
 * Holds app-wide constants: storage folder and database names, intent extra keys, screen and
 * message type ids, scoring values, ad odds, audio file suffixes, server URLs and result codes.
 */
package com.jalnotia.conversation.common;

public class Def {
	public static final String AUDIO_ZIP_FILENAME = "audio";
	public static final String AUDIO_ZIP_FILENAME_TRIAL = "cat_trial.zip";
	public static final long NUM_TIME_RECODER=9020;
	public static final String SDCARD_FOLDER = "jalnotia.englishconversation";
	public static final String SDCARD_DATA_FOLDER = "data";
	public static final String SDCARD_DB_COMMUNICATE_OLD = "english_conversation_v4.db";
	public static final String SDCARD_DB_COMMUNICATE_NEW = "english_conversation_v5.db";
	public static final String SDCARD_AUDIO_COMMUNICATE_FOLDER = "communicate";
	public static final String SDCARD_RECORD_FOLDER_NAME = "recorder";
	public static final String SDCARD_AUDIO_FOLDER = "audio";
	public static final String DEVICE_TEST_AD_ID = "CEFCAD5A18727CB84A2B3EB47D018AD3";
	/**
	 * Source language code for word translation in BasePlusTranslateActivity.
	 */
	public static final String LANG_CODE_LEARNING = "en";
	public final static String EXTRA_FROM_TRANSLATE = "EXTRA_FROM_TRANSLATE";
	public final static String EXTRA_TO_TRANSLATE = "EXTRA_TO_TRANSLATE";
	public final static String EXTRA_WORD_TRANSLATE = "EXTRA_WORD_TRANSLATE";
	/**
	 * Key under which BaseActivity passes the category to DownloadAudioActivity.
	 */
	public static final String EXTRA_CATEFORY_ENTRY = "EXTRA_CATEFORY_ENTRY";
	public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";

	public static final int TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL1 = 1;
	public static final int TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL2 = 2;
	public static final int TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL3 = 3;
	public static final int TYPE_CHANGE_FRAGMENT_FAVORITE = 4;
	public static final int TYPE_CHANGE_FRAGMENT_SETTING = 5;
	/**
	 * Equals TYPE_CHANGE_FRAGMENT_FAVORITE, the highest of the first four ids.
	 */
	public static final int MAX_TYPE = 4;
	static final public long DUR = 300;

	public static final int TYPE_TEST_LEARN_PHRASE = 100;

	/**
	 * Message ids form a separate set of values; 4 here also names TYPE_CHANGE_FRAGMENT_FAVORITE.
	 */
	public static final int MESS_ID_CHECK_DB_ON_START_UP = 4;
	public static final int MESS_ID_GET_LIST_CATEGORY_COMMUNICATE = 5;
	public static final int MESS_ID_GET_ALL_LIST_PHRASE = 6;
	public static final int MESS_ID_GET_LIST_VIDEOS = 8;

	public static final int TYPE_COMMUNICATE = 0;
	public static final int TYPE_VOCABULARY = 1;

	public static final int NUMBER_SCORE_MAX = 500;
	public static final int NUM_SCORE_MINUS_DAILY = -2;
	public static final int NUM_DAY_ALARM_LEARN_DAILY = 1;
	public static final int NUM_SCORE_CORRECT = 5;

	/**
	 * BaseActivity.initAds loads an interstitial only when its random draw is at least this value.
	 */
	public static final int NUM_RANDOM_ADS = 3;

	/**
	 * Appended to a phrase's mp3 name, so "hi" becomes "hi.mp3".
	 */
	public static final String TYPE_MP3_NAME = ".mp3";
	public static final String TYPE_MP3_NAME_SLOW = "slow.mp3";
	/**
	 * 8192 bytes, that is 8 KiB.
	 */
	public final static int DEFAULT_BUFFER_SIZE = 8192;
	/**
	 * The audio and icon server. The system property jalnotia.server points it at another host,
	 * such as the stand-in on this machine.
	 */
	public final static String URL_SERVER = System.getProperty("jalnotia.server", "http://203.0.113.10");
	/**
	 * Built once when Def is loaded, so the jalnotia.server property must be set before then to
	 * move this path too.
	 */
	public final static String URL_MP3 = URL_SERVER + "/data/app/englishconversation/mp3/";

	/**
	 * Success uses 200, like HTTP OK, while most failure codes are small ints;
	 * RST_CODE_FAIL_SDCARD is 300.
	 */
	public static final int RST_CODE_OK = 200;
	public static final int RST_CODE_FAIL = 1;
	public static final int RST_CODE_CANCEL = 2;
	public static final int RST_CODE_FILE_DOWNLOAD_FAIL = 5;
	public static final int RST_CODE_CONNECTION_FAIL = 4;
	public static final int RST_CODE_FAIL_SDCARD = 300;
	public static final int TYPE_OPEN_ENGLISH_DICTIONARY = 7;
	
}
