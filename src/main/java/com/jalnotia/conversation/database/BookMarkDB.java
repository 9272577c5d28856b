/*
 * Keeps the user's per-item state in a local SQLite database: word-level remind flags and stars in
 * one table, and category progress (score, stars, pass flag and position) in another. The
 * constructor opens one writable handle and keeps it in db, and the methods that use it return -1,
 * false or an empty list while it is null, whether opening failed or closeDatabase ran. Each save
 * replaces any row with the same id and type by deleting it and inserting afresh. setBookmark and
 * setCategoryBookMark then merge the stored rows onto lists loaded elsewhere, matching on id and
 * type.
 */
package com.jalnotia.conversation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnotia.conversation.entry.GeneralEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName
{

	public static final String TAG = BookMarkDB.class.getName();
	public static final String DATABASE_NAME = "bookmark.db";
	public static final int DATABASE_VERSION = 3;
	Context context;
	
	SQLiteDatabase db = null;

	public BookMarkDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// All instances lock on the same static TAG object, so reads and writes from different
		// BookMarkDB objects in the process do not interleave.
		synchronized (TAG)
		{
			try
			{
				db = getWritableDatabase();
			} catch (Exception e)
			{

			}

			// onCreate runs on every construction, not only for a new file; because both
			// statements use IF NOT EXISTS, this only adds tables that are absent. If
			// getWritableDatabase threw, db is null and onCreate returns at once.
			onCreate(db);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase _db)
	{
		if (_db == null)
		{
			return;
		}
		synchronized (TAG)
		{
			_db.execSQL(STR_CREATE_REMIND_TABLE);
			_db.execSQL(STR_CREATE_CATEGORY_TABLE);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion)
	{
		if (_db == null)
		{
			return;
		}
		synchronized (TAG)
		{
			// Any version change drops both tables, discarding every stored remind flag, star and
			// category result, before onCreate rebuilds them empty.
			_db.execSQL(STR_DROP_REMIND_TABLE);
			_db.execSQL(STR_DROP_CATEGORY_TABLE);
		}

		onCreate(_db);
	}

	public void closeDatabase()
	{
		try
		{
			if (db != null && db.isOpen())
			{
				db.close();
			}
		} catch (Exception e)
		{
		}
		// Clearing the field sends later calls down their null-db paths instead of touching a
		// closed handle.
		db = null;
	}

	public long addBookmarkEntry(GeneralEntry Entry)
	{
		if (Entry == null)
		{
			return 0;
		}

		if (db == null)
		{
			return -1;
		}
		ContentValues values = new ContentValues();

		values.put("word_id", Entry.getId());
		values.put("name", Entry.getEnglish());
		values.put("trans", Entry.getTranslate());
		values.put("mp3", Entry.getMp3());

		values.put("image", Entry.getImage());

		values.put("star", Entry.getStar());
		values.put("is_remind", Entry.isRemind());
		values.put("type", Entry.getType());

		synchronized (TAG)
		{
			// Deleting first makes this an insert-or-replace keyed on word_id and type, and the
			// returned value is the new row id from insert. The new row gets a fresh autoincrement
			// id, so getAllBookMarkEntry, which orders by id, lists an updated entry last.
			db.delete(REMIND_TABLE,
					"word_id = " + Entry.getId() + " and type = " + Entry.getType(),
					null);
			return db.insert(REMIND_TABLE, null, values);
		}
	}

	public long addCategoryBookmark(GeneralEntry Entry)
	{
		if (db == null)
		{
			return -1;
		}
		ContentValues values = new ContentValues();

		values.put("category_id", Entry.getId());
		values.put("num_correct", Entry.getScore());
		values.put("star", Entry.getStar());
		values.put("type", Entry.getType());
		values.put("is_passed", Entry.isPassed());
		values.put("pos_passed", Entry.getPositionPassed());

		synchronized (TAG)
		{
			db.delete(CATEGORY_TABLE,
					"category_id = " + Entry.getId() + " and type = "
							+ Entry.getType(), null);

			return db.insert(CATEGORY_TABLE, null, values);
		}
	}

	public void setBookmark(ArrayList<GeneralEntry> listEntry)
	{
		if (listEntry == null)
		{
			return;
		}

		if (listEntry.size() == 0)
		{
			return;
		}

		ArrayList<GeneralEntry> remindEntry = getAllBookMarkEntry();

		// Every entry starts with remind cleared, so items with no stored row show as not
		// reminded, while their star is left as it was. Example: the list holds ids 5 and 7 of
		// type 1, and the stored row for id 5, type 1 has is_remind 1 and star 3. Afterwards entry
		// 5 has remind true and star 3, and entry 7 has remind false.
		for (GeneralEntry entry : listEntry)
		{

			entry.setRemind(false);
		}

		for (GeneralEntry remind : remindEntry)
		{
			for (GeneralEntry entry : listEntry)
			{
				if (entry.getId() == remind.getId()
						&& entry.getType() == remind.getType())
				{
					entry.setRemind(remind.isRemind());
					entry.setStar(remind.getStar());

				}
			}
		}
	}

	public void setCategoryBookMark(ArrayList<GeneralEntry> listEntry)
	{
		if (listEntry == null)
		{
			return;
		}

		if (listEntry.size() == 0)
		{
			return;
		}
		ArrayList<GeneralEntry> remindEntry = getAllCategoryBookMark();
		// There is no reset pass here, so entries without a stored row keep whatever star, score
		// and pass values they already had.
		for (GeneralEntry remind : remindEntry)
		{
			for (GeneralEntry entry : listEntry)
			{
				if (entry.getId() == remind.getId()
						&& entry.getType() == remind.getType())
				{
					entry.setStar(remind.getStar());
					entry.setScore(remind.getScore());
					entry.setPassed(remind.isPassed());
					entry.setPositionPassed(remind.getPositionPassed());
				}
			}
		}
	}

	public ArrayList<GeneralEntry> getAllCategoryBookMark()
	{
		ArrayList<GeneralEntry> ListEntry = new ArrayList<GeneralEntry>();
		if (db == null)
		{
			return ListEntry;
		}
		synchronized (TAG)
		{
			// Ordering by the autoincrement id gives insertion order, and a category saved again
			// moves to the end because its row is re-inserted.
			Cursor c = db.rawQuery("select * from " + CATEGORY_TABLE
					+ " order by id ASC", null);

			if (c != null && c.moveToFirst())
			{
				do
				{
					GeneralEntry entry = new GeneralEntry();

					entry.setId(c.getInt(c.getColumnIndex("category_id")));
					entry.setStar(c.getInt(c.getColumnIndex("star")));
					entry.setScore(c.getInt(c.getColumnIndex("num_correct")));
					entry.setType(c.getInt(c.getColumnIndex("type")));
					entry.setPositionPassed(c.getInt(c
							.getColumnIndex("pos_passed")));

					if (c.getInt(c.getColumnIndex("is_passed")) == 1)
					{
						entry.setPassed(true);
					} else
					{
						entry.setPassed(false);
					}

					ListEntry.add(entry);

				} while (c.moveToNext());
			}
			if (!c.isClosed())
			{
				c.close();
			}
		}

		return ListEntry;
	}

	public ArrayList<GeneralEntry> getAllRemindEntry()
	{
		ArrayList<GeneralEntry> ListEntry = new ArrayList<GeneralEntry>();
		if (db == null)
		{
			return ListEntry;
		}

		synchronized (TAG)
		{
			// Only rows whose flag is 1 come back, lowest star first. That filter is why
			// setRemind(true) below needs no column read.
			Cursor c = db.rawQuery("select * from " + REMIND_TABLE
					+ " where is_remind=1 order by star ASC", null);
			if (c != null && c.moveToFirst())
			{

				do
				{
					GeneralEntry entry = new GeneralEntry();

					entry.setId(c.getInt(c.getColumnIndex("word_id")));
					// The name column, written from getEnglish, is read back into setEnglish.
					entry.setEnglish(c.getString(c.getColumnIndex("name")));

					entry.setTranslate(c.getString(c.getColumnIndex("trans")));
					entry.setMp3(c.getString(c.getColumnIndex("mp3")));
					entry.setImage(c.getString(c.getColumnIndex("image")));

					entry.setStar(c.getInt(c.getColumnIndex("star")));
					entry.setType(c.getInt(c.getColumnIndex("type")));

					entry.setRemind(true);

					ListEntry.add(entry);
				} while (c.moveToNext());
			}
			if (!c.isClosed())
			{
				c.close();
			}
		}

		return ListEntry;
	}

	public ArrayList<GeneralEntry> getAllBookMarkEntry()
	{
		ArrayList<GeneralEntry> ListEntry = new ArrayList<GeneralEntry>();
		if (db == null)
		{
			return ListEntry;
		}

		synchronized (TAG)
		{
			Cursor c = db.rawQuery("select * from " + REMIND_TABLE
					+ " order by id ASC", null);
			if (c != null && c.moveToFirst())
			{

				do
				{
					GeneralEntry entry = new GeneralEntry();

					entry.setId(c.getInt(c.getColumnIndex("word_id")));
					entry.setEnglish(c.getString(c.getColumnIndex("name")));
					entry.setTranslate(c.getString(c.getColumnIndex("trans")));
					entry.setMp3(c.getString(c.getColumnIndex("mp3")));
					entry.setImage(c.getString(c.getColumnIndex("image")));

					entry.setStar(c.getInt(c.getColumnIndex("star")));
					entry.setType(c.getInt(c.getColumnIndex("type")));

					// Rows cleared by removeRemindEntry stay in the table, so this list includes
					// them with remind false.
					if (c.getInt(c.getColumnIndex("is_remind")) == 1)
					{
						entry.setRemind(true);
					} else
					{
						entry.setRemind(false);
					}
					ListEntry.add(entry);
				} while (c.moveToNext());
			}
			if (!c.isClosed())
			{
				c.close();
			}
		}

		return ListEntry;
	}

	public long removeRemindEntry(GeneralEntry Entry)
	{
		if (Entry == null)
		{
			return 0;
		}

		// This also changes the caller's object, then rewrites the row through addBookmarkEntry.
		// Star and the other fields are kept and only the flag drops, and the result is that
		// method's row id.
		Entry.setRemind(false);

		return addBookmarkEntry(Entry);

	}

	/**
	 * True if a row for wordId has its is_remind flag set. An entry passed through
	 * removeRemindEntry no longer counts.
	 */
	public boolean isRemind(int wordId)
	{
		if (db == null)
		{
			return false;
		}
		String sql;
		synchronized (TAG)
		{
			try
			{
				sql = String.format("select 1 from " + REMIND_TABLE
						+ " where word_id=%d and is_remind=1", wordId);
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null)
				{
					boolean result = cursor.moveToFirst();
					cursor.close();
					return result;
				}
			} catch (Exception e)
			{

			}
		}
		return false;

	}

	/**
	 * Reports the schema version handed to SQLiteOpenHelper, currently 3.
	 */
	public int getCurrentVertion()
	{
		return DATABASE_VERSION;
	}

}
