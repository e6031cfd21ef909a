/*
 * Stores article and ad records in a local SQLite database with one text-only table for each kind.
 * SQLiteOpenHelper runs both CREATE statements once, when it first creates the database file.
 * Callers then insert whole records, read them back as lists or as a raw cursor, and update or
 * delete rows by _id. Each insert closes the connection it used, so later calls get a fresh one
 * from getWritableDatabase. del instead reuses the handle cached in onCreate while that handle is
 * still open.
 */
package com.privivex.jmbb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privivex.jmbb.util.AdInfo;
import com.privivex.jmbb.util.ArticleInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "Miao";
    private static final int DB_VERSION = 1;
    /**
     * Set only in onCreate and read only by del, which replaces it when it is null or closed.
     */
    private SQLiteDatabase db;

    /**
     * Every column, counter included, is text, and _id has no uniqueness constraint, so inserting
     * two records with the same id gives two rows.
     */
    private static final String DB_ARTICLE_TABLE = "CREATE TABLE  Article_Info (_id text , title text ,pictureUrl text, counter text, url text)";
    private static final String DB_AD_TABLE = "CREATE TABLE  Ad_Info (_id text , name text ,pictureUrl text, counter text, url text)";


    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file does not exist yet, so with an existing file the
        // field stays null until del fills it.
        this.db = db;

        db.execSQL(DB_ARTICLE_TABLE);
        db.execSQL(DB_AD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }



    public void insertArticle(ArticleInfo articleInfo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Each column takes the matching getter, and a null value is stored as SQL NULL.
        values.put("_id", articleInfo.getId());
        values.put("title", articleInfo.getTitle());
        values.put("pictureUrl", articleInfo.getPictureUrl());
        values.put("counter", articleInfo.getCounter());
        values.put("url", articleInfo.getUrl());
        db.insert("Article_Info", null, values);
        // Closing here means the next getWritableDatabase call opens a new connection.
        db.close();
    }

    public void insertAd(AdInfo adInfo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", adInfo.getId());
        values.put("name", adInfo.getName());
        values.put("pictureUrl", adInfo.getPictureUrl());
        values.put("counter", adInfo.getCounter());
        values.put("url", adInfo.getUrl());
        db.insert("Ad_Info", null, values);
        db.close();
    }


    /**
     * Returns a live cursor over every row of the named table, and the caller must close it.
     */
    public Cursor query(String table) {
        SQLiteDatabase db = getWritableDatabase();
        return db.query(table, null, null, null, null, null, null);
    }

    public void del(String id, String table) {
        // the cached database may have been closed by an insert
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        // Deletes every row whose _id matches, so earlier duplicate inserts are all removed
        // together.
        db.delete(table, "_id=?", new String[]{id});
    }

    public void update(String table, ContentValues values, String id) {
        SQLiteDatabase db = getWritableDatabase();
        // The keys in values must be column names of the table, and every row that shares the id
        // is changed.
        db.update(table, values, "_id=?", new String[]{id});
    }

    public List<ArticleInfo> getArticle() {
        List<ArticleInfo> list = new ArrayList<ArticleInfo>();
        String table = "Article_Info";
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(table, null, null, null, null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list comes back.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            ArticleInfo articleInfo = new ArticleInfo();
            // Indices are looked up by name, so the column order in the schema does not affect the
            // mapping.
            int id_index = c.getColumnIndex("_id");
            int title_index = c.getColumnIndex("title");
            int pictureUrl_index = c.getColumnIndex("pictureUrl");
            int counter_index = c.getColumnIndex("counter");
            int url_index = c.getColumnIndex("url");
            String id = c.getString(id_index);
            String title = c.getString(title_index);
            String pictureUrl = c.getString(pictureUrl_index);
            String counter = c.getString(counter_index);
            String url = c.getString(url_index);
            articleInfo.setId(id);
            articleInfo.setTitle(title);
            articleInfo.setPictureUrl(pictureUrl);
            articleInfo.setCounter(counter);
            articleInfo.setUrl(url);

            list.add(articleInfo);
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * Works like getArticle on Ad_Info, but reads name instead of title, and only the cursor is
     * closed afterwards.
     */
    public List<AdInfo> getAd() {
        List<AdInfo> list = new ArrayList<AdInfo>();
        String table = "Ad_Info";
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(table, null, null, null, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            AdInfo adInfo = new AdInfo();
            int id_index = c.getColumnIndex("_id");
            int name_index = c.getColumnIndex("name");
            int pictureUrl_index = c.getColumnIndex("pictureUrl");
            int counter_index = c.getColumnIndex("counter");
            int url_index = c.getColumnIndex("url");
            String id = c.getString(id_index);
            String name = c.getString(name_index);
            String pictureUrl = c.getString(pictureUrl_index);
            String counter = c.getString(counter_index);
            String url = c.getString(url_index);
            adInfo.setId(id);
            adInfo.setName(name);
            adInfo.setPictureUrl(pictureUrl);
            adInfo.setCounter(counter);
            adInfo.setUrl(url);

            list.add(adInfo);
            c.moveToNext();
        }
        c.close();
        return list;
    }
}
