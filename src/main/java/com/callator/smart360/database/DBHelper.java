/*
 * Creates and versions the SQLite cache database through SQLiteOpenHelper. onCreate runs one
 * CREATE TABLE statement per entry of TABLES, and onUpgrade drops every listed table and rebuilds
 * them, so any version change discards all cached rows instead of migrating them.
 */
package com.callator.smart360.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地缓存数据库：首页广告栏、首页服务、服务商卡片、城市及聊天记录
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "smart360.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
	 * every table listed below.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Each entry is a table name followed by a space and its column list, so it can be appended to
	 * CREATE TABLE and its name recovered by cutting at the first space.
	 */
	private static final String[] TABLES = {
			"banner_list_pkg_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, address TEXT, isParse INTEGER, version INTEGER)",
			"banner_pkg_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER, imgUrl TEXT, url TEXT, sort INTEGER)",
			"service_detail_list_pkg_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, address TEXT, serviceProviderId INTEGER, serviceProviderName TEXT, isData INTEGER, isParse INTEGER, version INTEGER)",
			"service_detail_pkg_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER, cardId TEXT, version INTEGER, cardName TEXT, contentDesc TEXT, icon TEXT, priceDesc TEXT, sort INTEGER)",
			"main_item_pkg_list_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, address TEXT, isParse INTEGER, version INTEGER)",
			"main_item_pkg_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER, serviceProviderId INTEGER, serviceProviderName TEXT, style TEXT, bigIcon TEXT, lowerLeftIcon TEXT, lowerRightIcon TEXT, upperLeftIcon TEXT, upperRightIcon TEXT, replenishText TEXT, sort INTEGER)",
			"history_city_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, cityName TEXT, updateTime INTEGER)",
			"all_city_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, cityName TEXT, citySpelling TEXT, identify TEXT)",
			"talk_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, userid INTEGER, time INTEGER, content TEXT, direction INTEGER, type INTEGER, status INTEGER, pkgcontent TEXT)" };

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			// For example, "history_city_table (_id ..." yields "history_city_table", since
			// indexOf(' ') finds the space before the column list.
			db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
		}
		onCreate(db);
	}
}
