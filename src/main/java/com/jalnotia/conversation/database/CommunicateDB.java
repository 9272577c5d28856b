/*
 * Reads phrase categories, conversation lines and videos from a prebuilt SQLite file whose path
 * comes from Util.getDatabaseCommunicatePath. Each public query opens its own connection through
 * getWritableDatabase and runs one SELECT inside a block synchronized on the value from
 * Util.getDatabaseCommunicateName. It maps every row to a GeneralEntry, then closes the cursor and
 * the connection before returning. A missing file, a failed open or a failed query yields an empty
 * list rather than an exception. Translations come from a column named by the device's language
 * code.
 */
package com.jalnotia.conversation.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.entry.GeneralEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CommunicateDB
{
	protected Context context;
	protected SQLiteDatabase sqlLiteDB = null;
	protected String filePath;
	
	public CommunicateDB (Context _context)
	{
		super();
		filePath = Util.getDatabaseCommunicatePath(_context);
		context = _context;
	}
	
	private SQLiteDatabase getWritableDatabase()
	{
		// Returns null without touching SQLite when the path is unset or the file is absent, so
		// callers fall back to an empty list.
		if (filePath == null) return null;
		File file = new File(filePath);
		try {
			if (!file.exists())	return null;
		} catch (Exception e) {
			return null;
		}
		
		SQLiteDatabase _sqlDB = null;
		
		synchronized (Util.getDatabaseCommunicateName())
		{
			try
			{
				_sqlDB = SQLiteDatabase.openDatabase(filePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} catch (Exception e)
			{
			}
			return _sqlDB;
		}
	}

	public ArrayList<GeneralEntry> getListCategory(int level)
	{
		ArrayList<GeneralEntry> listEntry = new ArrayList<GeneralEntry>();
		SQLiteDatabase _sqlDB = getWritableDatabase();
		if (_sqlDB == null)
			return listEntry;
		// Locale.ENGLISH keeps %d in ASCII digits whatever the device locale, so the SQL text
		// stays valid.
		String strQuery = String.format(Locale.ENGLISH,
				"SELECT * FROM category where level = %d order by _id asc", level);
		synchronized (Util.getDatabaseCommunicateName())
		{
			Cursor cursor = null;
			try
			{
				cursor = _sqlDB.rawQuery(strQuery, null);
			} catch (Exception e)
			{

			}
			if (cursor != null)
			{
				// A fresh cursor sits before the first row, so moveToNext visits every row and
				// does nothing on an empty result.
				while (cursor.moveToNext())
				{
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));

					String english = cursor.getString(cursor.getColumnIndex("en"));

					entry.setTitle(english);
					// The audio URL is Def.URL_MP3 with the row's link column appended.
					entry.setUrlAudio(Def.URL_MP3 + cursor.getString(cursor.getColumnIndex("link")));
					entry.setType(Def.TYPE_COMMUNICATE);
					// If reading the column named by the language code fails, for example because
					// the table has no such column, the catch stores an empty translation instead.
					try
					{
						String translate = cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context)));
						entry.setTranslate(translate);
					} catch (Exception e)
					{
						entry.setTranslate("");
					}
					listEntry.add(entry);
				}
			}
			if (cursor != null)
			{
				try
				{
					cursor.close();
				} catch (Exception e)
				{

				}
			}

			// The connection is closed on every path that opened it, including a failed query.
			try
			{
				_sqlDB.close();
			} catch (Exception e)
			{

			}
		}
		return listEntry;

	}
	
	public ArrayList<GeneralEntry> getListPharse(int categoryid)
	{
		ArrayList<GeneralEntry> listEntry = new ArrayList<GeneralEntry>();
		SQLiteDatabase _sqlDB = getWritableDatabase();
		if (_sqlDB == null)
			return listEntry;
		String strQuery = String.format(
				Locale.ENGLISH,
				"SELECT * FROM conversation WHERE cat_id = %d order by _id asc",
				categoryid);
		synchronized (Util.getDatabaseCommunicateName())
		{
			Cursor cursor = null;
			try
			{
				cursor = _sqlDB.rawQuery(strQuery, null);

			} catch (Exception e)
			{

			}
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));

					String english = cursor.getString(cursor
							.getColumnIndex("english"));
					// The stored english text is decoded with the row id as its second argument,
					// so the id must be read first.
					english = Util.decryption(english, entry.getId());

					entry.setEnglish(english);

					// The mp3 file name is derived from the row id alone through
					// UtilFunction.encryption_, not read from a column.
					String filemp3 = UtilFunction.encryption_(""+entry.getId(), entry.getId());
					entry.setMp3(filemp3);
					// Only this method reads person; getAllListPharse leaves it unset.
					entry.setPerson(cursor.getString(cursor.getColumnIndex("person")));
					entry.setType(Def.TYPE_COMMUNICATE);
					try
					{
					
						String translate = cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context)));
						entry.setTranslate(translate);
					} catch (Exception e)
					{
						entry.setTranslate("");
					}

					listEntry.add(entry);
				}
			}
			if (cursor != null)
			{
				try
				{
					cursor.close();
				} catch (Exception e)
				{

				}
			}

			try
			{
				_sqlDB.close();
			} catch (Exception e)
			{

			}
		}
		return listEntry;

	}
	/**
	 * Same mapping as getListPharse, but over every conversation row, without the cat_id filter
	 * and without the person column.
	 */
	public ArrayList<GeneralEntry> getAllListPharse()
	{
		ArrayList<GeneralEntry> listEntry = new ArrayList<GeneralEntry>();
		SQLiteDatabase _sqlDB = getWritableDatabase();
		if (_sqlDB == null)
			return listEntry;
		String strQuery = String.format(
				Locale.ENGLISH,
				"SELECT * FROM conversation order by _id asc");
		synchronized (Util.getDatabaseCommunicateName())
		{
			Cursor cursor = null;
			try
			{
				cursor = _sqlDB.rawQuery(strQuery, null);

			} catch (Exception e)
			{

			}
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));

					String english = cursor.getString(cursor
							.getColumnIndex("english"));
					english = Util.decryption(english, entry.getId());

					entry.setEnglish(english);

					String filemp3 = UtilFunction.encryption_(""+entry.getId(), entry.getId());
					entry.setMp3(filemp3);

					entry.setType(Def.TYPE_COMMUNICATE);
					try
					{
					
						String translate = cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context)));
						entry.setTranslate(translate);
					} catch (Exception e)
					{
						entry.setTranslate("");
					}

					listEntry.add(entry);
				}
			}
			if (cursor != null)
			{
				try
				{
					cursor.close();
				} catch (Exception e)
				{

				}
			}

			try
			{
				_sqlDB.close();
			} catch (Exception e)
			{

			}
		}
		return listEntry;

	}
	
	public ArrayList<GeneralEntry> getListVideos()
	{
		ArrayList<GeneralEntry> listEntry = new ArrayList<GeneralEntry>();
		SQLiteDatabase _sqlDB = getWritableDatabase();
		if (_sqlDB == null)
			return listEntry;
		String strQuery = String.format(Locale.ENGLISH,
				"SELECT * FROM video order by _id asc");
		synchronized (Util.getDatabaseCommunicateName())
		{
			Cursor cursor = null;
			try
			{
				cursor = _sqlDB.rawQuery(strQuery, null);
			} catch (Exception e)
			{

			}
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					GeneralEntry entry = new GeneralEntry();
					// Video rows carry only a title and a youtube_id; no type or translation is
					// set on these entries.
					entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));

					String english = cursor.getString(cursor.getColumnIndex("english"));

					entry.setTitle(english);
					entry.setVideoId(cursor.getString(cursor.getColumnIndex("youtube_id")));
					listEntry.add(entry);
				}
			}
			if (cursor != null)
			{
				try
				{
					cursor.close();
				} catch (Exception e)
				{

				}
			}

			try
			{
				_sqlDB.close();
			} catch (Exception e)
			{

			}
		}
		return listEntry;
	}
}
