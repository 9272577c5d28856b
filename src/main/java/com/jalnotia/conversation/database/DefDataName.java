/*
 * Table names and the SQL that creates and drops the two tables BookMarkDB keeps. BookMarkDB
 * implements this interface to use the constants unqualified. The create statements use IF NOT
 * EXISTS, so running them on an existing database leaves the stored data intact.
 */
package com.jalnotia.conversation.database;

public interface DefDataName {
	public static final String REMIND_TABLE = "remind_tbl_v2";
	public static final String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS "
			+ REMIND_TABLE;
	/**
	 * BookMarkDB treats word_id with type as a row's identity, deleting any match before each
	 * insert.
	 */
	public static final String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ REMIND_TABLE
			+ "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
			+ "word_id INTEGER, "
			+ "name TEXT, "
			+ "trans TEXT, "
			+ "pinyin TEXT, "
			+ "lang_code TEXT, "
			+ "star INTEGER, "
			+ "is_remind INTEGER, "
			+ "is_record INTEGER, "
			+ "is_passed INTEGER, "
			+ "type INTEGER, "
			+ "image TEXT, "
			+ "mp3 TEXT "
			+ ");";


	public static final String CATEGORY_TABLE = "category_tbl_v0";
	public static final String STR_DROP_CATEGORY_TABLE = "DROP TABLE IF EXISTS "
			+ CATEGORY_TABLE;
	/**
	 * Rows here are keyed by category_id together with type in the same way.
	 */
	public static final String STR_CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ CATEGORY_TABLE
			+ "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
			+ "category_id INTEGER, "
			+ "name TEXT, "
			+ "trans TEXT, "
			+ "lang_code TEXT, "
			+ "star INTEGER, "
			+ "percent INTEGER, "
			+ "num_correct INTEGER, "
			+ "pos_passed INTEGER, "
			+ "is_passed INTEGER, "
			+ "type INTEGER"
			+ ");";
}
