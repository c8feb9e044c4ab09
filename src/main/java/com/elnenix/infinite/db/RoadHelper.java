/*
 * Opens a SQLite database whose name, cursor factory and version come from the caller. Each row of
 * road_heat holds a road name and an integer count; road_name is not unique, so nothing here stops
 * two rows for one name. onUpgrade changes nothing.
 */
package com.elnenix.infinite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How often each live road has been opened.
 */
public class RoadHelper extends SQLiteOpenHelper {

	public RoadHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE road_heat (id INTEGER PRIMARY KEY AUTOINCREMENT, road_name TEXT, road_count INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
