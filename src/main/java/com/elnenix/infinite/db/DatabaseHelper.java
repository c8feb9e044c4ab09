package com.elnenix.infinite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Read marks of the news lists: one table per list, a repeated id is refused.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String[] TABLES = { "current_news_read", "local_news_read", "net_news_read",
			"subject_detail_news_read", "road_condition_traffic_read" };

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table + " (id TEXT UNIQUE, title TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
