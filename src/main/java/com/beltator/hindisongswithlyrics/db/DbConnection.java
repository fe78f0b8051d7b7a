/*
 * Wraps one SQLite table, Globals.DB_TABLE, behind map-based insert, update, delete, lookup, count
 * and search calls. The constructor has the helper create and then open the database, but every
 * query method uses the database field, which only open() sets, so open() must run before any of
 * them. Nearly every method turns a column-to-value map into an equality WHERE clause with ?
 * placeholders, may add LIKE filters, runs the query and copies each cursor row into a HashMap of
 * column name to string. Results come back as lists of such maps, and each method closes its
 * cursor before returning.
 */
package com.beltator.hindisongswithlyrics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class DbConnection {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Created once in the constructor and kept for the object's life; open() takes the writable
	 * database from it and close() goes through it. The database field above stays null until
	 * open() runs, which isOpen() relies on.
	 */
	private ZCSQLiteHelper dbHelper;

	// Class Constructor
	public DbConnection(Context context) {
        // The helper is asked to create the database before it is asked to open it. An IOException
        // from the create step becomes an Error, which ends construction.
        dbHelper = new ZCSQLiteHelper(context);
        try {
            dbHelper.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        try {
            // A failure to open reaches the caller as the same SQLException.
            dbHelper.openDataBase();
        }catch(SQLException sqle){
            throw sqle;
        }
    }

    public void open() throws SQLException {
        // Each call replaces the field with whatever the helper returns at that moment.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Only the helper is closed here; the database field keeps its reference, so isOpen()
        // afterwards asks that object rather than returning false.
        dbHelper.close();
    }

    public Boolean isOpen(){
        // Before open() the field is null, so this answers false without touching the database.
        if (database == null) {
            return false;
        }else{
            return database.isOpen();
        }
    }
	
	/**
	 * True when at least one row has exactly this title. The title is bound to the ? placeholder,
	 * so quotes in it need no escaping.
	 */
	public boolean checkTitleExists(String title) {
		boolean ret = false;

		String qry = " Select * from " + Globals.DB_TABLE + " where " + Globals.DB_COL_TITLE + " = ?";

		Cursor cur = database.rawQuery(qry, new String[]{title});

		// moveToFirst returns false on an empty result, which is the only case that yields false.
		if (cur.moveToFirst())
			ret = true;
		else
			ret = false;
		cur.close();
		return ret;
	}

    // Waits with random back-off until the database is no longer locked
    public Boolean isAvailale(){
       // Loops until neither lock check reports a lock. Each pass sleeps a random 0 to 199 ms,
       // because nextInt(200) never returns 200.
       while(database.isDbLockedByCurrentThread() || database.isDbLockedByOtherThreads() ){
           try {
               Thread.sleep(new Random().nextInt(200 - 0) + 0 );
           } catch (InterruptedException e) {
               e.printStackTrace();
           }
       }
       return  true;
    }

	public void insertRecord(HashMap<String, String> data) {
		ContentValues values = new ContentValues();

		for (String s : data.keySet()){
			String value = data.get(s);
			// Each value must be non-null, since it is lowercased here. A value containing stream,
			// in any case, logs the whole map before the insert.
			if (value.toLowerCase().contains("stream")){
				MLog.log("Inserting Stream : "+data.toString());
			}
			// Keys go in unchanged as column names, so each must name a column of
			// Globals.DB_TABLE.
			values.put(s, value);
		}

		// The row id that insert returns is not passed back to the caller.
		database.insert(Globals.DB_TABLE, null, values);
	}

	public void deleteRecord(HashMap<String, String> data){
		String strWhere = "";
		ArrayList<String> args = new ArrayList<String>();
		int count = 0;
		// Joins one "key = ?" per entry with " and ", leaving no and after the last one. For {a=1,
		// b=2} this gives "a = ? and b = ?" with args [1, 2]. The clause and args are built in the
		// same pass, so their order agrees whatever order the HashMap iterates in.
		for (String key : data.keySet()) {

			String value = data.get(key);
			// String.valueOf turns a null value into the text null, which is then bound as that
			// text and not as SQL NULL.
			args.add(String.valueOf(value));
			if (count == data.size() - 1) {
				strWhere = strWhere + key + " = ?";
			} else {
				strWhere = strWhere + key + " = ? and ";
			}
			count += 1;
		}
		// Removes every row that meets all the conditions at once.
		database.delete(Globals.DB_TABLE, strWhere, args.toArray(new String[0]));
	}

	public void updateRecord(HashMap<String, String> updateData, HashMap<String, String> conditionsData){
		ContentValues values = new ContentValues();

		for (String s : updateData.keySet()){
			String value = updateData.get(s);
			// Only the columns named in updateData change; all other columns keep their values.
			values.put(s, value);
		}

		String strWhere = "";
		ArrayList<String> args = new ArrayList<String>();
		int count = 0;
		for (String key : conditionsData.keySet()) {

			String value = conditionsData.get(key);
			args.add(String.valueOf(value));
			if (count == conditionsData.size() - 1) {
				strWhere = strWhere + key + " = ?";
			} else {
				strWhere = strWhere + key + " = ? and ";
			}
			count += 1;
		}
        MLog.log(strWhere);
        // Every row that meets all the conditions receives the same new values.
        database.update(Globals.DB_TABLE, values, strWhere, args.toArray(new String[0]));
	}

	public ArrayList<HashMap<String, String>> retrieveRecords(HashMap<String, String> data){

		String strWhere = "";
		ArrayList<String> args = new ArrayList<String>();
		int count = 0;
		// Same clause building as deleteRecord. An empty map leaves strWhere empty, and query then
		// adds no WHERE clause, so every row comes back.
		for (String key : data.keySet()) {

			String value = data.get(key);
			args.add(String.valueOf(value));
			if (count == data.size() - 1) {
				strWhere = strWhere + key + " = ?";
			} else {
				strWhere = strWhere + key + " = ? and ";
			}
			count += 1;
		}

        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.query(Globals.DB_TABLE,
                Globals.DB_ALL_COL, strWhere, args.toArray(new String[0]), null, null, null);
        // Use a 100 MB cursor window on API 28+ so large rows fit
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // The CursorWindow constructor that takes a size exists only from API 28, hence the
            // version check. 100 * 1024 * 1024 is 104,857,600 bytes.
            CursorWindow cw = new CursorWindow("test", 100 * 1024 * 1024);
            ((android.database.AbstractWindowedCursor) cursor).setWindow(cw);
        }
        // The window is set before the first move, so the first fill of rows already uses it. On
        // an empty result moveToFirst leaves the cursor after the last row and the loop body never
        // runs.
        cursor.moveToFirst();
        
        while (!cursor.isAfterLast()) {
    
		HashMap<String, String> row = new HashMap<String, String>();
        // Each column is read with getString and keyed by its column name; a SQL NULL becomes a
        // null map value.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            row.put(cursor.getColumnName(i), cursor.getString(i));
        }
        items.add(row);
        cursor.moveToNext();
        }
		cursor.close();
		return items;
	}

    /**
     * Same as the map-only retrieveRecords, but the projection is Globals.DB_COL_NAME1, so each
     * row map holds only those columns.
     */
    public ArrayList<HashMap<String, String>> retrieveRecordsName(HashMap<String, String> data){

        String strWhere = "";
        ArrayList<String> args = new ArrayList<String>();
        int count = 0;
        for (String key : data.keySet()) {

            String value = data.get(key);
            args.add(String.valueOf(value));
            if (count == data.size() - 1) {
                strWhere = strWhere + key + " = ?";
            } else {
                strWhere = strWhere + key + " = ? and ";
            }
            count += 1;
        }

        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.query(Globals.DB_TABLE,
               Globals.DB_COL_NAME1, strWhere, args.toArray(new String[0]), null, null, null);
        // Use a 100 MB cursor window on API 28+ so large rows fit
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            CursorWindow cw = new CursorWindow("test", 100 * 1024 * 1024);
            ((android.database.AbstractWindowedCursor) cursor).setWindow(cw);
        }
        cursor.moveToFirst();
        
        while (!cursor.isAfterLast()) {
    
		HashMap<String, String> row = new HashMap<String, String>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            row.put(cursor.getColumnName(i), cursor.getString(i));
        }
        items.add(row);
        cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

	/**
	 * Paged form of retrieveRecords. limit and offset are ints, so they are written straight into
	 * the SQL text instead of being bound.
	 */
	public ArrayList<HashMap<String, String>> retrieveRecords(HashMap<String, String> data, int limit, int offset) {
        String strWhere = "";
        ArrayList<String> args = new ArrayList<String>();
        int count = 0;
        for (String key : data.keySet()) {

            String value = data.get(key);
            args.add(String.valueOf(value));
            if (count == data.size() - 1) {
                strWhere = strWhere + key + " = ?";
            } else {
                strWhere = strWhere + key + " = ? and ";
            }
            count += 1;
        }

		// With grouping, having and ordering all null, query puts the where text last in the
		// SELECT, so the appended LIMIT and OFFSET end the statement. Limit 20 with offset 40
		// returns the 41st to 60th matching rows in the order SQLite yields them.
		strWhere = strWhere + " LIMIT " + limit + " OFFSET " + offset;
		Cursor cursor = database.query(Globals.DB_TABLE, Globals.DB_ALL_COL, strWhere, args.toArray(new String[0]), null, null, null);
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			items.add(row);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	/**
	 * Counts rows that meet data's equality conditions plus a LIKE filter on the searchKey column.
	 */
	public int retrieveRecordsCountOfArtists(HashMap<String, String> data, String searchKey, String searchKeyword) {

		String strWhere = "";
		ArrayList<String> args = new ArrayList<String>();
		MLog.log("1");
		String addStr = " and ";

		Iterator<String> iterator = data.keySet().iterator();
		MLog.log("");
		int count = 0;
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = data.get(key);
			args.add(String.valueOf(value));
			if (count == data.size() - 1) {
				strWhere = strWhere + key + " = ?";
			} else {
				strWhere = strWhere + key + " = ? and ";
			}
			count += 1;

		}

		// A keyword containing a comma and a space is split on commas with any spaces around them,
		// and each part becomes its own %part% argument, ORed inside one bracketed group. For "a,
		// b" the filter is " and (key LIKE ? OR key LIKE ?)" with args %a% and %b%. The last-part
		// test comes first, so the final part closes the bracket.
		if (searchKeyword.contains(", ")) {

			List<String> list = Arrays.asList(searchKeyword.split("\\s*,\\s*"));
			for (int i = 0; i < list.size(); i++) {
				args.add("%" + list.get(i) + "%");
				if (i == list.size() - 1) {
					addStr = addStr + searchKey + " LIKE ?)";
				} else if (i == 0) {
					addStr = addStr + "(" + searchKey + " LIKE ? OR ";
				} else {
					addStr = addStr + searchKey + " LIKE ? OR ";
				}
			}
		} else {
			// The exact keyword All Songs adds no search filter, leaving only data's conditions.
			if (searchKeyword.equals("All Songs")) {
				addStr = "";
			} else {
				// A single keyword matches anywhere inside the searchKey column's value.
				args.add("%" + searchKeyword + "%");
				addStr = " and " + searchKey + " LIKE ?";
			}
		}

		strWhere = strWhere + addStr;
		int recCount = 0;
		try {
			// longForQuery reads the first column of the first result row, which here is the
			// COUNT(*).
			recCount = (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + Globals.DB_TABLE + " where " + strWhere, args.toArray(new String[0]));
		} catch (SQLiteException e) {
			// A SQLite error is only logged, so the method then returns 0, the same as for no
			// matches.
			e.printStackTrace();
		}
		return recCount;
	}

	/**
	 * Returns column 0 of the first matching row, from the Globals.DB_ALL_COL projection, as a
	 * string, or null when nothing matches. With several matches only the first row the cursor
	 * yields is used.
	 */
	public String retrieveId(HashMap<String, String> data) {

		String strWhere = "";
		ArrayList<String> args = new ArrayList<String>();
		int count = 0;
		for (String key : data.keySet()) {

			String value = data.get(key);
			args.add(String.valueOf(value));
			if (count == data.size() - 1) {
				strWhere = strWhere + key + " = ?";
			} else {
				strWhere = strWhere + key + " = ? and ";
			}
			count += 1;
		}

		Cursor cursor = database.query(Globals.DB_TABLE,
				Globals.DB_ALL_COL, strWhere, args.toArray(new String[0]), null, null, null);
		String rec_id = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			rec_id = cursor.getString(0);
			cursor.close();
			return rec_id;
		}
		rec_id = null;
		cursor.close();
		return rec_id;
	}

	/**
	 * Returns whole rows matching data's conditions and the same keyword filter as the count
	 * method, further narrowed to titles starting with a character from the group chosen by
	 * chartId. The count parameter and the timestamp are only used in the log line.
	 */
	public ArrayList<HashMap<String, String>> retrieveRecordsOfArtistsGrouped(HashMap<String, String> data,
																			  String searchKey, String searchKeyword, char chartId, char count) {

		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strDate = dateFormat.format(date);
		MLog.log(searchKeyword + " " + searchKey + " " + chartId + " " + count + " hit query time " + strDate);
		String strWhere = "";
		ArrayList<String> args = new ArrayList<String>();
		int countt = 0;
		for (String key : data.keySet()) {

			String value = data.get(key);
			args.add(String.valueOf(value));
			if (countt == data.size() - 1) {
				strWhere = strWhere + key + " = ?";
			} else {
				strWhere = strWhere + key + " = ? and ";
			}
			countt += 1;
		}

		String addStr = " and ";
		if (searchKeyword.contains(", ")) {
			List<String> list = Arrays.asList(searchKeyword.split("\\s*,\\s*"));
			for (int i = 0; i < list.size(); i++) {
				args.add("%" + list.get(i) + "%");
				if (i == list.size() - 1) {
					addStr = addStr + searchKey + " LIKE ?)";
				} else if (i == 0) {
					addStr = addStr + "(" + searchKey + " LIKE ? OR ";
				} else {
					addStr = addStr + searchKey + " LIKE ? OR ";
				}
			}
		} else {
			if (searchKeyword.equals("All Songs")) {
				addStr = "";
			} else {
				args.add("%" + searchKeyword + "%");
				addStr = " and " + searchKey + " LIKE ?";
			}
		}

		// Always appended, so the title group below is ANDed on; with All Songs the filter starts
		// directly with " and ".
		addStr = addStr + " and ";

		// 'A' keeps titles starting with 1 to 9 or A to G, 'H' keeps H to M, 'N' keeps N to R, and
		// any other chartId falls through to S to Z. Both cases of each letter are listed; titles
		// starting with 0 or another character fall in no group.
		if (chartId == 'A') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like '1%' OR " + Globals.DB_COL_TITLE + " like '2%' OR " +
					Globals.DB_COL_TITLE + " like '3%' OR " + Globals.DB_COL_TITLE + " like '4%' OR " + Globals.DB_COL_TITLE + " like '5%' OR " +
					Globals.DB_COL_TITLE + " like '6%' OR " + Globals.DB_COL_TITLE + " like '7%' OR " + Globals.DB_COL_TITLE + " like '8%' OR " +
					Globals.DB_COL_TITLE + " like '9%' OR " + Globals.DB_COL_TITLE + " like 'A%' OR " +
					Globals.DB_COL_TITLE + " like 'a%' OR " + Globals.DB_COL_TITLE + " like 'B%' OR " + Globals.DB_COL_TITLE + " like 'b%' OR "
					+ Globals.DB_COL_TITLE + " like 'C%' OR " + Globals.DB_COL_TITLE + " like 'c%' OR " + Globals.DB_COL_TITLE + " like 'D%' OR " +
					Globals.DB_COL_TITLE + " like 'd%' OR " + Globals.DB_COL_TITLE + " like 'E%' OR " + Globals.DB_COL_TITLE + " like 'e%' OR " +
					Globals.DB_COL_TITLE + " like 'F%' OR " + Globals.DB_COL_TITLE + " like 'f%' OR " + Globals.DB_COL_TITLE + " like 'G%' OR " +
					Globals.DB_COL_TITLE + " like 'g%')";
		} else if (chartId == 'H') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'H%' OR " + Globals.DB_COL_TITLE
					+ " like 'h%' OR " + Globals.DB_COL_TITLE + " like 'I%' OR " +
					Globals.DB_COL_TITLE + " like 'i%' OR " + Globals.DB_COL_TITLE + " like 'J%' OR " + Globals.DB_COL_TITLE + " like 'j%' OR " +
					Globals.DB_COL_TITLE + " like 'K%' OR " + Globals.DB_COL_TITLE + " like 'k%' OR " + Globals.DB_COL_TITLE + " like 'L%' OR " +
					Globals.DB_COL_TITLE + " like 'l%' OR " + Globals.DB_COL_TITLE + " like 'M%' OR " + Globals.DB_COL_TITLE + " like 'm%')";

		} else if (chartId == 'N') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'N%' OR " + Globals.DB_COL_TITLE + " like 'n%' OR " +
					Globals.DB_COL_TITLE + " like 'O%' OR " + Globals.DB_COL_TITLE + " like 'o%' OR " + Globals.DB_COL_TITLE +
					" like 'P%' OR " + Globals.DB_COL_TITLE + " like 'p%' OR " +
					Globals.DB_COL_TITLE + " like 'Q%' OR " + Globals.DB_COL_TITLE + " like 'q%' OR " + Globals.DB_COL_TITLE + " like 'R%' OR " +
					Globals.DB_COL_TITLE + " like 'r%' )";
		} else {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'S%' OR " + Globals.DB_COL_TITLE + " like 's%' OR " +
					Globals.DB_COL_TITLE + " like 'T%' OR " + Globals.DB_COL_TITLE + " like 't%' OR " + Globals.DB_COL_TITLE + " like 'U%' OR " +
					Globals.DB_COL_TITLE + " like 'u%' OR " +
					Globals.DB_COL_TITLE + " like 'V%' OR " + Globals.DB_COL_TITLE + " like 'v%' OR " + Globals.DB_COL_TITLE +
					" like 'W%' OR " + Globals.DB_COL_TITLE + " like 'w%' OR " + Globals.DB_COL_TITLE + " like 'X%' OR " +
					Globals.DB_COL_TITLE + " like 'x%' OR " + Globals.DB_COL_TITLE + " like 'Y%' OR " + Globals.DB_COL_TITLE + " like 'y%' OR " +
					Globals.DB_COL_TITLE + " like 'Z%' OR " + Globals.DB_COL_TITLE + " like 'z%')";
		}
		strWhere = strWhere + addStr;
		MLog.log("where str = " + strWhere);
		// The title patterns are literal SQL, so args holds only data's values followed by the
		// keyword patterns, matching the placeholder order.
		Cursor cursor = database.query(Globals.DB_TABLE, Globals.DB_ALL_COL, strWhere, args.toArray(new String[0]), null, null, null);
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			items.add(row);
			cursor.moveToNext();
		}
		cursor.close();

		return items;
	}

	/**
	 * Single-letter form of the grouped query. Each chartId from 'B' to 'Z' keeps titles starting
	 * with that letter in either case, and 'A' also takes titles starting with the digits 1 to 9.
	 */
	public ArrayList<HashMap<String, String>> retrieveRecordsOfArtistsGroupedByAlphabets(HashMap<String, String> data,
																						 String searchKey, String searchKeyword, char chartId) {

		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strDate = dateFormat.format(date);
		MLog.log(searchKeyword + " " + searchKey + " " + chartId + " hit query time " + strDate);
		String strWhere = "";
		ArrayList<String> args = new ArrayList<String>();
		int count = 0;
		for (String key : data.keySet()) {

			String value = data.get(key);
			args.add(String.valueOf(value));
			if (count == data.size() - 1) {
				strWhere = strWhere + key + " = ?";
			} else {
				strWhere = strWhere + key + " = ? and ";
			}
			count += 1;
		}

		String addStr = " and ";
		if (searchKeyword.contains(", ")) {
			List<String> list = Arrays.asList(searchKeyword.split("\\s*,\\s*"));
			for (int i = 0; i < list.size(); i++) {
				args.add("%" + list.get(i) + "%");
				if (i == list.size() - 1) {
					addStr = addStr + searchKey + " LIKE ?)";
				} else if (i == 0) {
					addStr = addStr + "(" + searchKey + " LIKE ? OR ";
				} else {
					addStr = addStr + searchKey + " LIKE ? OR ";
				}
			}
		} else {
			if (searchKeyword.equals("All Songs")) {
				addStr = "";
			} else {
				args.add("%" + searchKeyword + "%");
				addStr = " and " + searchKey + " LIKE ?";
			}
		}

		// Appended in every case, so the title condition chosen below joins with and; with All
		// Songs the filter starts directly with " and ".
		addStr = addStr + " and ";

		if (chartId == 'A') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like '1%' OR " + Globals.DB_COL_TITLE + " like '2%' OR " +
					Globals.DB_COL_TITLE + " like '3%' OR " + Globals.DB_COL_TITLE + " like '4%' OR " + Globals.DB_COL_TITLE + " like '5%' OR " +
					Globals.DB_COL_TITLE + " like '6%' OR " + Globals.DB_COL_TITLE + " like '7%' OR " + Globals.DB_COL_TITLE + " like '8%' OR " +
					Globals.DB_COL_TITLE + " like '9%' OR " + Globals.DB_COL_TITLE + " like 'A%' OR " +
					Globals.DB_COL_TITLE + " like 'a%')";
		} else if (chartId == 'B') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'B%' OR " + Globals.DB_COL_TITLE + " like 'b%')";
		} else if (chartId == 'C') {

			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'C%' OR " + Globals.DB_COL_TITLE + " like 'c%')";
		} else if (chartId == 'D') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'D%' OR " + Globals.DB_COL_TITLE + " like 'd%')";
		} else if (chartId == 'E') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'E%' OR " + Globals.DB_COL_TITLE + " like 'e%')";
		} else if (chartId == 'F') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'F%' OR " + Globals.DB_COL_TITLE + " like 'f%')";
		} else if (chartId == 'G') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'G%' OR " + Globals.DB_COL_TITLE + " like 'g%')";
		} else if (chartId == 'H') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'H%' OR " + Globals.DB_COL_TITLE + " like 'h%')";

		} else if (chartId == 'I') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'I%' OR " + Globals.DB_COL_TITLE + " like 'i%')";
		} else if (chartId == 'J') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'J%' OR " + Globals.DB_COL_TITLE + " like 'j%')";
		} else if (chartId == 'K') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'K%' OR " + Globals.DB_COL_TITLE + " like 'k%')";
		} else if (chartId == 'L') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'L%' OR " + Globals.DB_COL_TITLE + " like 'l%')";
		} else if (chartId == 'M') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'M%' OR " + Globals.DB_COL_TITLE + " like 'm%')";
		} else if (chartId == 'N') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'N%' OR " + Globals.DB_COL_TITLE + " like 'n%')";
		} else if (chartId == 'O') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'O%' OR " + Globals.DB_COL_TITLE + " like 'o%')";
		} else if (chartId == 'P') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'P%' OR " + Globals.DB_COL_TITLE + " like 'p%')";

		} else if (chartId == 'Q') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'Q%' OR " + Globals.DB_COL_TITLE + " like 'q%')";
		} else if (chartId == 'R') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'R%' OR " + Globals.DB_COL_TITLE + " like 'r%')";
		} else if (chartId == 'S') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'S%' OR " + Globals.DB_COL_TITLE + " like 's%')";
		} else if (chartId == 'T') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'T%' OR " + Globals.DB_COL_TITLE + " like 't%')";
		} else if (chartId == 'U') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'U%' OR " + Globals.DB_COL_TITLE + " like 'u%')";
		} else if (chartId == 'V') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'V%' OR " + Globals.DB_COL_TITLE + " like 'v%')";
		} else if (chartId == 'W') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'W%' OR " + Globals.DB_COL_TITLE + " like 'w%')";
		} else if (chartId == 'X') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'X%' OR " + Globals.DB_COL_TITLE + " like 'x%')";
		} else if (chartId == 'Y') {
			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'Y%' OR " + Globals.DB_COL_TITLE + " like 'y%')";
		} else if (chartId == 'Z') {

			addStr = addStr + " (" + Globals.DB_COL_TITLE + " like 'Z%' OR " + Globals.DB_COL_TITLE + " like 'z%')";
		}

		// As in the grouped query, args holds data's values and then the keyword patterns; the
		// title patterns are literal and bind nothing.
		strWhere = strWhere + addStr;
		MLog.log("where str = " + strWhere);
		Cursor cursor = database.query(Globals.DB_TABLE, Globals.DB_ALL_COL, strWhere, args.toArray(new String[0]), null, null, null);
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			items.add(row);
			cursor.moveToNext();
		}
		cursor.close();

		return items;
	}

	/**
	 * true deletes rows whose DB_COL_EXTRA_5 is 'S', false those where it is 'D'. The value is
	 * written into the SQL, so no arguments are passed.
	 */
	public void clearServerRecords(Boolean serverRecords) {
		String where = "";
		if (serverRecords) {
			where = Globals.DB_COL_EXTRA_5 + " = 'S'";
		} else {
			where = Globals.DB_COL_EXTRA_5 + " = 'D'";
		}
		database.delete(Globals.DB_TABLE, where, null);
	}

	/**
	 * Paged text search: rows must meet all of data's equality conditions and contain searchKey in
	 * at least one of the given columns.
	 */
	public ArrayList<HashMap<String, String>> retrieveRecordsSearch(HashMap<String, String> data, int limit, int offset, String[] columns, String searchKey) {

        String strWhere = "";
        String addstrWhere = " and (";
        ArrayList<String> args = new ArrayList<String>();
        int count = 0;
        for (String key : data.keySet()) {

            String value = data.get(key);
            args.add(String.valueOf(value));
            if (count == data.size() - 1) {
                strWhere = strWhere + key + " = ?";
            } else {
                strWhere = strWhere + key + " = ? and ";
            }
            count += 1;
        }
		// One %searchKey% argument is added per column, so arguments and placeholders stay equal
		// in number. For columns {x, y} and searchKey ab the filter is " and (x LIKE ?  or y LIKE
		// ? )" with %ab% bound twice.
		for (int i = 0; i < columns.length; i++) {
			args.add("%" + searchKey + "%");
			if (i < columns.length - 1) {
				addstrWhere = addstrWhere + columns[i] + " LIKE ? " + " or ";
			} else {
				addstrWhere = addstrWhere + columns[i] + " LIKE ? " + ")";
			}
		}

		strWhere = strWhere + addstrWhere;

		// Same trailing LIMIT and OFFSET placement as the paged retrieveRecords.
		strWhere = strWhere + " LIMIT " + limit + " OFFSET " + offset;
		MLog.log("Searching Records: "+strWhere);
		Cursor cursor = database.query(Globals.DB_TABLE, Globals.DB_ALL_COL, strWhere, args.toArray(new String[0]), null, null, null);
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			items.add(row);
			cursor.moveToNext();
		}
        cursor.close();
        return items;
    }

	/**
	 * Logs the table's total row count and the number of columns in the Globals.DB_ALL_COL
	 * projection; nothing is returned.
	 */
	public void printRecordsCount(){
		MLog.log("Printing...");
		Cursor cursor = database.query(Globals.DB_TABLE, Globals.DB_ALL_COL, null , null, null, null, null);
		MLog.log("Total DB Records : "+cursor.getCount());
		MLog.log("Total DB Columns : "+cursor.getColumnCount());
		cursor.close();
	}
}
