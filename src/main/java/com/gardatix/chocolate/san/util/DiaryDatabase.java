/*
 * Stores diary entries in SQLite, in one table of id, text, type code and timestamp. insertEntry
 * and updateEntry classify the text with detectType before writing. getEntries pages through rows
 * newest first with an optional type filter, and search finds rows containing a substring. Both
 * reads build DiaryEntry lists through readEntries. Raising the schema version drops the table and
 * recreates it, so every row is lost.
 */
package com.gardatix.chocolate.san.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Patterns;

import com.gardatix.chocolate.san.model.DiaryEntry;

import java.util.ArrayList;

public class DiaryDatabase extends SQLiteOpenHelper{

    private final String tableName="table_diary";
    private final String idColumn="id";
    private final String dataColumn="vlog_data";
    private final String timeColumn="vlog_time";
    private final String typeColumn="vlog_type";



    /**
     * Number of rows each getEntries call returns at most.
     */
    private int pageSize=20;

    /**
     * 24 × 60 × 60 × 1000 ms; used only by insertDefaults.
     */
    private long oneDayMillis=86400000;







    public DiaryDatabase(Context context) {
        // When an installed database has a lower version than 3, onUpgrade runs on first open.
        super(context, "diary.db", null, 3);
    }




/**
 * Counts by fetching every row and reading the cursor size; deleteEntry uses it to skip deleting
 * from an empty table.
 */
private int countEntries(){

    SQLiteDatabase db=this.getReadableDatabase();
    int count;

    String countQuery = "SELECT  * FROM " + tableName;
    Cursor cursor = db.rawQuery(countQuery, null);
    count = cursor.getCount();
    cursor.close();
    return count;


}



    /**
     * Email is tested before phone and phone before URL, and the first match wins, so an
     * email-shaped text gets 2 and is never tested as a URL. Text matching none of the three gets
     * 0.
     */
    private int detectType(String text){
        if(Patterns.EMAIL_ADDRESS.matcher(text.toLowerCase()).matches())return 2;
        else if(Patterns.PHONE.matcher(text.toLowerCase()).matches())return 3;
        else if(Patterns.WEB_URL.matcher(text.toLowerCase()).matches())return 1;
        else return 0;
    }

    /**
     * offset is the number of rows already loaded: offset 40 with pageSize 20 gives "limit 40,20",
     * which is rows 41–60, newest first. flag 1 keeps type 1, flag 5 keeps types 2 and 3, and any
     * other flag returns all rows.
     */
    public ArrayList<DiaryEntry> getEntries(int offset,int flag){
        // With an empty filter the query has no where clause and every row is returned.
        String filter="";
        if(flag==1)filter="where "+typeColumn+"="+1;
        else if(flag==5)filter="where "+typeColumn+"="+2+" or "+typeColumn+"="+3;
        SQLiteDatabase db = getReadableDatabase();



        Cursor cursor = db.rawQuery("select * from "+ tableName+" "+filter+" order by "+timeColumn+" DESC limit " + offset + "," + pageSize, new String[]{});
        return readEntries(cursor);
    }

    /**
     * The entries whose text contains query, newest first, at most limit of them.
     */
    public ArrayList<DiaryEntry> search(String query, int limit) {
        // The query and the limit are bound as arguments; instr gives the 1-based position of the
        // substring and 0 when absent, and it is case-sensitive.
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + tableName + " where instr("
                + dataColumn + ", ?) > 0 order by " + timeColumn + " DESC limit ?",
                new String[]{query, String.valueOf(limit)});
        return readEntries(cursor);
    }

    /**
     * moveToFirst on an empty cursor leaves it after the last row, so the loop does not run and an
     * empty list comes back; the cursor is closed either way.
     */
    private ArrayList<DiaryEntry> readEntries(Cursor cursor) {
        ArrayList<DiaryEntry>entries=new ArrayList<>();

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            DiaryEntry entry=new DiaryEntry();

           String text=cursor.getString(cursor.getColumnIndex(dataColumn));
           long time=cursor.getLong(cursor.getColumnIndex(timeColumn));
            int type=cursor.getInt(cursor.getColumnIndex(typeColumn));

            entry.setText(text);
            entry.setTimestamp(time);
            entry.setType(type);
            entry.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));

            entries.add(entry);

            cursor.moveToNext();
        }
        cursor.close();
        return entries;
    }


    public void insertDefaults(){
        DiaryEntry entry=new DiaryEntry();
        entry.setText("Write diary");
        // Timestamps sit one day back, less offsets from 1,000,000 ms down to 0. Under getEntries'
        // newest-first order the last two inserted show first and entry shows last.
        entry.setTimestamp(System.currentTimeMillis()-oneDayMillis-1000000);

        DiaryEntry entry1=new DiaryEntry();
        entry1.setText("Share phone numbers/links into this app");
        entry1.setTimestamp(System.currentTimeMillis()-oneDayMillis-500000);

        DiaryEntry entry2=new DiaryEntry();
        entry2.setText("Long click on item to edit/delete/share ");
        entry2.setTimestamp(System.currentTimeMillis()-oneDayMillis-300000);

        DiaryEntry entry5=new DiaryEntry();
        entry5.setText("And many more coming soon");
        entry5.setTimestamp(System.currentTimeMillis()-oneDayMillis-100000);

        DiaryEntry entry3=new DiaryEntry();
        entry3.setText("https://play.google.com/store/apps/details?id=com.gardatix.chocolate.nm");
        entry3.setTimestamp(System.currentTimeMillis()-oneDayMillis);

        DiaryEntry entry4=new DiaryEntry();
        entry4.setText("contact@mail.example");
        entry4.setTimestamp(System.currentTimeMillis()-oneDayMillis);


        // detectType runs inside insertEntry, so the link row gets type 1 and the mail row type 2.
        // Those two share a timestamp, so their order under getEntries is left to SQLite.
        insertEntry(entry);
        insertEntry(entry1);
        insertEntry(entry2);
        insertEntry(entry5);

        insertEntry(entry3);
        insertEntry(entry4);



    }



    /**
     * Deletes the row with this id; nothing happens when the table is empty or no row has the id.
     */
    public void deleteEntry(int id) {

        if(countEntries()>0){

            SQLiteDatabase db=this.getWritableDatabase();

            // DB OPERATION
            db.delete(tableName, idColumn + "= ?", new String[]{String.valueOf(id)});
        }
    }

    public void insertEntry(DiaryEntry entry) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        // Text is trimmed before it is stored and before it is typed.
        values.put(dataColumn, entry.getText().trim());
        values.put(timeColumn, entry.getTimestamp());
        values.put(typeColumn,detectType(entry.getText().trim()));
        // SQLite's insert returns the new row id, or -1 on failure, and that value is written back
        // into the entry.
        entry.setId((int) db.insert(tableName, null, values));
        Log.e("insert data","insert data applied");

        db.close();
    }


    /**
     * Replaces only the text and type; the timestamp is kept. The content is stored as given, but
     * its type comes from the trimmed form.
     */
    public void updateEntry(String content,int id) {


        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(dataColumn, content);
        values.put(typeColumn,detectType(content.trim()));
        Log.e("update db","ubdate db calling");
        db.update(tableName, values, idColumn+"=?", new String[]{String.valueOf(id)});


    }
    @Override
    public void onCreate(SQLiteDatabase db) {


        // AUTOINCREMENT keeps ids of deleted rows from being handed out again.
        String CREATE_TABLE = "create table " + tableName +" (" +
                idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                dataColumn + " text, " +
                typeColumn + " integer," +
                timeColumn + " integer" +
                ");";

        // create diary table
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored entries before the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
