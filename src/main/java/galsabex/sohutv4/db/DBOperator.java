/*
 * Wraps one SQLite database file holding TV channels, backup channel urls, categories, per-channel
 * program entries and EPG data. The file is opened writable once in the constructor, and every
 * method shares that handle through mDB. Channels are not removed from tvlist: they are hidden by
 * setting isCollected to -1 and shown again by setting it to 0, and readers such as getItems skip
 * the -1 rows. Category visibility works the same way through the isdeleted column of cata or
 * cata2. Multi-statement changes run inside a transaction that is marked successful only after its
 * last statement. An exception therefore rolls the whole batch back and is otherwise swallowed.
 */
package galsabex.sohutv4.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

import galsabex.sohutv4.bean.CataInfo;
import galsabex.sohutv4.bean.Const;
import galsabex.sohutv4.bean.EpgInfo;
import galsabex.sohutv4.bean.ProgramData;
import galsabex.sohutv4.bean.TVInfo;
import galsabex.sohutv4.util.SwissArmyKnife;

public final class DBOperator extends SQLiteOpenHelper{
	private static final String CREATE_TABLE1 = "CREATE TABLE tvlist ( " +
			"id INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
			"title TEXT  NOT NULL," +
			"url TEXT  NOT NULL," +
			"mode INTEGER DEFAULT '0' NOT NULL, " +
			"isCollected INTEGER DEFAULT '0' NOT NULL); ";
	
	private static final String TAG = "TV_DB";
	
	/**
	 * This is the single handle every query uses. It is set in the constructor, so methods can run
	 * right after construction without reopening the file.
	 */
	private SQLiteDatabase mDB = null;
	
	
	public DBOperator(Context context)
	{
		// Version 2 is passed to the helper. onUpgrade does nothing, so a file stamped with an
		// older version is only re-stamped and its tables are left as they are.
		super(context, Const.DB_FILE_NAME, null, 2);
		// A rollback journal, not a write-ahead log: FileOperator.updateDB copies a new file over
		// this one while it is open.
		setWriteAheadLoggingEnabled(false);
		
		// Opening here means a file that cannot be opened fails in the constructor rather than in
		// some later query.
		mDB = this.getWritableDatabase();
	}
	
	/**
	 * Returns true only when insert reports a positive row id. SQLiteDatabase.insert returns -1
	 * when the row cannot be written, for example when a column is missing or a NOT NULL value is
	 * null.
	 */
	public boolean insertRow(TVInfo tvInfo) 
	{
		ContentValues rowValues = new ContentValues();
		
		rowValues.put("title", tvInfo.getTitle());	
		rowValues.put("url", tvInfo.getUrl());
		rowValues.put("mode", tvInfo.getMode());
		rowValues.put("isCollected", tvInfo.getIsCollected());
		rowValues.put("type", tvInfo.getType());
		rowValues.put("channelID", tvInfo.getChannelID());
		
		long id = mDB.insert(Const.TVLIST_TABLE_NAME, null, rowValues);
		
		if(id > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Stores one program entry under sourceID, using the same success rule as insertRow.
	 */
	public boolean insertChannelRow(String sourceID, ProgramData programData) 
	{
		ContentValues rowValues = new ContentValues();
		
		rowValues.put("channelID", sourceID);
		rowValues.put("date", programData.getDate());
		rowValues.put("time", programData.getTime());
		rowValues.put("detail", programData.getDetails());
		
		long id = mDB.insert(Const.CHANNELINFO_TABLE_NAME, null, rowValues);
		
		if(id > 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Changes only isCollected, and only on the row matching both id and type, so the same id
	 * under another type is left alone.
	 */
	public boolean updateRow(TVInfo tVInfo) {
		String sql = "update " + Const.TVLIST_TABLE_NAME +
		" SET isCollected = " + tVInfo.getIsCollected() +
		" WHERE  id = " + tVInfo.getId() + 
		" AND type = " + tVInfo.getType();		
		mDB.execSQL(sql);
		return false;
	}
	
	/**
	 * Hides every channel by setting isCollected to -1 rather than deleting rows, so deleteFavRows
	 * or chooseCata can show them again later.
	 */
	public void deleteAllRows() {
		mDB.beginTransaction();
		String sql = "";
		
		try{
			sql = "update " + Const.TVLIST_TABLE_NAME + " SET isCollected = -1 ";
			mDB.execSQL(sql);

			mDB.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			mDB.endTransaction();
		}
	}
	
	/**
	 * Hides the channels of one type and marks that type's row in cata deleted. The two statements
	 * run one after the other with no transaction, so an exception from the second leaves the
	 * first one's change in place.
	 */
	public boolean deleteCata(int catatype) {
		String sql = "update " + Const.TVLIST_TABLE_NAME +
		" SET isCollected = -1 " +
		" WHERE  type = " + catatype;	
		mDB.execSQL(sql);
		
		sql = "update " + Const.CATALIST_TABLE_NAME +
		" SET isdeleted = 1 " +
		" WHERE  type = " + catatype;	
		mDB.execSQL(sql);
		
		return false;
	}
	
	/**
	 * Clears isdeleted only in cata, not in cata2. Returns true when at least one row changed.
	 */
	public boolean restoreCata() {
		ContentValues rowValues = new ContentValues();
		
		rowValues.put("isdeleted", 0);
		
		int affect = mDB.update(Const.CATALIST_TABLE_NAME, rowValues, 
				"isdeleted != 0", null);
		
		if(affect > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A null where clause deletes all rows. Returns true when any row was removed and false for a
	 * table that was already empty.
	 */
	public boolean deleteAllChannelRows() {
		int affect = mDB.delete(Const.CHANNELINFO_TABLE_NAME, null, null);
		
		if(affect > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Resets isCollected to 0 for every channel, including those hidden with -1, and clears
	 * isdeleted in cata. Afterwards every channel and every cata category is visible.
	 */
	public synchronized void deleteFavRows() {
		mDB.beginTransaction();
		String sql = "";
		
		try{
			sql = "update " + Const.TVLIST_TABLE_NAME + " SET isCollected = 0 ";
			mDB.execSQL(sql);
			
			sql = "update " + Const.CATALIST_TABLE_NAME + " SET isdeleted = 0 ";
			mDB.execSQL(sql);

			mDB.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			mDB.endTransaction();
		}
	}
	
	
	/**
	 * Reads the version column of the first row of the version table. Yields "" when the table is
	 * empty or on any error.
	 */
	public String getVersion(){
		Cursor cursor;
		String version = "";
		
		try {
			cursor = mDB.query(Const.DBVERSION_TABLE_NAME, 
					new String[] {"version"}, null, null, null, null, null);
			
			final int numRows = cursor.getCount();
			
			if (numRows == 0) {
				cursor.close();
				return version;
			}
			
			cursor.moveToFirst();	
			version = cursor.getString(0);
			cursor.close();
			
			return version;
			
		} catch (Exception e) {
			Log.e(TAG, "Error in getting items from db: " + e);
			version = "";
		}
		return version;
	}
	
	/**
	 * Clears tVlist, then fills it. Tab 0 lists every visible channel ordered by type, then id.
	 * For any other tab, catatype 0 filters on the type column and catatype 1 on the cata2 column,
	 * each compared with selectedTabIndex. Any other catatype with a nonzero tab leaves the list
	 * empty. An exception partway through keeps the rows already added.
	 */
	public void getItems(int selectedTabIndex, int catatype, ArrayList<TVInfo> tVlist)
	{
		Cursor cursor = null;
		
		tVlist.clear();
		
		try {
			if(selectedTabIndex == 0) {
				// "channelID,epgurl" is one array entry holding two column names. query joins the
				// array with commas, so the cursor has nine columns and index 8 is epgurl.
				cursor = mDB.query(Const.TVLIST_TABLE_NAME, 
						new String[] {"id", "title", "url", "mode", "isCollected", "icon", "type", "channelID,epgurl"},
						" isCollected != -1 ", null, null, null, "type,id");
			}else if(catatype == 0){
				cursor = mDB.query(Const.TVLIST_TABLE_NAME, 
						new String[] {"id", "title", "url", "mode", "isCollected", "icon", "type", "channelID,epgurl"},
						" isCollected != -1 and type = " + selectedTabIndex, null, null, null, "id");
			}else if(catatype == 1){
				cursor = mDB.query(Const.TVLIST_TABLE_NAME, 
						new String[] {"id", "title", "url", "mode", "isCollected", "icon", "type", "channelID,epgurl"},
						" isCollected != -1 and cata2 = " + selectedTabIndex, null, null, null, "type,id");
			}
			
			if(cursor != null) {
			
				final int numRows = cursor.getCount();
				
				if (numRows == 0) {
					cursor.close();
					return;
				}
				
				cursor.moveToFirst();	
				
				for (int i = 0; i < numRows; i++) {
					TVInfo tvInfo = new TVInfo();
					
					tvInfo.setId(cursor.getInt(0));
					tvInfo.setTitle(cursor.getString(1));
					tvInfo.setUrl(cursor.getString(2));
					tvInfo.setMode(cursor.getInt(3));
					tvInfo.setIsCollected(cursor.getInt(4));
					tvInfo.setIsSelfDefine(0);
					tvInfo.setIsFromMylist(false);
					// Index 5, the icon column, is selected but never read.
					tvInfo.setType(cursor.getInt(6));
					tvInfo.setChannelID(cursor.getInt(7));
					tvInfo.setEpgUrl(cursor.getString(8));
			   
					tVlist.add(tvInfo);
					
					cursor.moveToNext();
				}
				
				cursor.close();
			}
			
		} catch (Exception e) {
			if(cursor != null) {
				cursor.close();
			}
		}	   
	}
	
	/**
	 * Unlike getItems, this does not clear info, so matching backup rows are appended after
	 * whatever the list already holds. All three keys are bound as string arguments.
	 */
	public synchronized void getBackupItems(String id, String title, String type, String url, ArrayList<TVInfo> info)
	{
		Cursor cursor = null;
		
		try {
			String sq = "select id,title,url,mode,isCollected,icon,type,channelID from " + Const.BACKUPTVLIST_TABLE_NAME + " where id = ? and title = ? and type = ? ";
			
			String[] para = new String[3];
			para[0] = id;
			para[1] = title;	
			para[2] = type;
			
			cursor = mDB.rawQuery(sq, para);
			
			final int numRows = cursor.getCount();
			
			if (numRows == 0) {
				cursor.close();
				return;
			}
			
			cursor.moveToFirst();	
			
			for (int i = 0; i < numRows; i++) {
				TVInfo tvInfo = new TVInfo();
				
				int idColNum = cursor.getColumnIndex("id");
				int titleColNum = cursor.getColumnIndex("title");
				int urlColNum = cursor.getColumnIndex("url");
				int modeColNum = cursor.getColumnIndex("mode");
				int isCollectedColNum = cursor.getColumnIndex("isCollected");
				int typeColNum = cursor.getColumnIndex("type");
				int channelIDColNum = cursor.getColumnIndex("channelID");
				
				tvInfo.setId(cursor.getInt(idColNum));
				tvInfo.setTitle(cursor.getString(titleColNum));
				tvInfo.setUrl(cursor.getString(urlColNum));
				tvInfo.setMode(cursor.getInt(modeColNum));
				tvInfo.setIsCollected(cursor.getInt(isCollectedColNum));
				tvInfo.setIsSelfDefine(0);
				tvInfo.setIsFromMylist(false);
				tvInfo.setType(cursor.getInt(typeColNum));
				tvInfo.setChannelID(cursor.getInt(channelIDColNum));
			   
				info.add(tvInfo);
				
				cursor.moveToNext();
			}
			
			cursor.close();
			
		} catch (Exception e) {
			if(cursor != null) {
				cursor.close();
			}
		}	   
	}
	

	
	/**
	 * Creates no tables and only logs, so every table this class uses must already exist in the
	 * database file.
	 */
	public void onCreate(SQLiteDatabase db) {
    	Log.e(TAG, "SQLitehelper onCreate!");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * Clears both lists, then reads every category row of cata (catatype 0) or cata2 (any other
	 * value), ordered by type. Each row goes into catalistall, and rows with isdeleted 0 also go
	 * into catalistPop. Both lists hold the same CataInfo objects, so a change to one entry shows
	 * in both.
	 */
	public void getCataList(ArrayList<CataInfo> catalistall,
			ArrayList<CataInfo> catalistPop, int catatype) {
		Cursor cursor = null;
		
		try {
			catalistall.clear();
			catalistPop.clear();
			String sq;
			
			if(catatype == 0)
				sq = "select type,name,isdeleted from " + Const.CATALIST_TABLE_NAME + " order by type";
			else
				sq = "select type,name,isdeleted from " + Const.CATALIST2_TABLE_NAME + " order by type";
			
			cursor = mDB.rawQuery(sq, null);
			
			final int numRows = cursor.getCount();
			
			if (numRows == 0) {
				cursor.close();
				return;
			}
			
			cursor.moveToFirst();	
			
			for (int i = 0; i < numRows; i++) {
				CataInfo cInfo = new CataInfo();
				
				int typeColNum = cursor.getColumnIndex("type");
				int nameColNum = cursor.getColumnIndex("name");
				int isdeletedColNum = cursor.getColumnIndex("isdeleted");
				
				cInfo.setType(cursor.getInt(typeColNum));
				cInfo.setName(cursor.getString(nameColNum));
				int isDeleted = cursor.getInt(isdeletedColNum);
				cInfo.setIsdelete(isDeleted);
				
				cInfo.setSelfDefine(false); 
				
				catalistall.add(cInfo);
				
				if(isDeleted == 0) {
					catalistPop.add(cInfo);
				}
				
				cursor.moveToNext();
			}
			
			cursor.close();
			
		} catch (Exception e) {
			if(cursor != null) {
				cursor.close();
			}
		}		
	}
	
	/**
	 * Maps the first column of each channel row to its second column. SparseArray.append falls
	 * back to put when a key is not larger than the last one, so a repeated key keeps the later
	 * row's string.
	 */
	public void getsourceNameList(SparseArray<String> channelArray) {
		Cursor cursor = null;
		
		try {
			channelArray.clear();
			
			String sq;
		
			sq = "select * from " + Const.CHANNELINFO_TABLE_NAME;
			
			cursor = mDB.rawQuery(sq, null);
			
			final int numRows = cursor.getCount();
			
			if (numRows == 0) {
				cursor.close();
				return;
			}
			
			cursor.moveToFirst();	
			
			for (int i = 0; i < numRows; i++) {
				channelArray.append(cursor.getInt(0), cursor.getString(1));
				
				cursor.moveToNext();
			}
			
			cursor.close();
			
		} catch (Exception e) {
			if(cursor != null) {
				cursor.close();
			}
		}		
	}
	
	// Hides channels and categories outside the selection and shows the selected ones
	public void chooseCata(ArrayList<Integer> selectedTypes, int catatype) {
		String sql1 = "";
		String sql2 = "";
		String sql3 = "";
		String sql5 = "";
		
		String table = "";
		String listtype = "";
		// The category tables are always matched on their type column. Channel rows use type or
		// cata2, as chosen just below.
		String catatype1 = "type";
		
		if(catatype == 0)
		{
			table = Const.CATALIST_TABLE_NAME;
			listtype = "type";
		}
		else
		{
			table = Const.CATALIST2_TABLE_NAME;
			listtype = "cata2";
		}
			
		mDB.beginTransaction();
		
		try{
		
			// Each selected value adds one term to each of the four clauses. For example, catatype
			// 0 with selection [2, 3] gives sql1 " type != 2 and  type != 3 and  1 == 1", which
			// hides the other channels, and sql3 " type == 2 or  type == 3 or  1 != 1", which
			// shows the selected ones.
			for(int item : selectedTypes) {	
				sql1 = sql1 + " "+listtype+" != " + item + " and ";
				
				sql5 = sql5 + " "+catatype1+" != " + item + " and ";
				
				sql3 = sql3 + " "+listtype+" == " + item + " or ";
				
				sql2 = sql2 + " "+catatype1+" == " + item + " or ";
			}
			
			// Categories of type 0 and 1 are left out of hiding, whatever is selected.
			sql5 = sql5 + " type != 1 and type != 0";
			
			// The trailing constants close the dangling and/or. With an empty selection, sql1
			// matches every channel and sql2 and sql3 match none, so everything is hidden except
			// categories 0 and 1.
			sql1 = sql1 + " 1 == 1";
			
			sql2 = sql2 + " 1 != 1";
			
			sql3 = sql3 + " 1 != 1";
			
			sql1 = "update " + Const.TVLIST_TABLE_NAME +
			" SET isCollected = -1 " +
			" WHERE  " + sql1;
		
			mDB.execSQL(sql1);
			
			sql3 = "update " + Const.TVLIST_TABLE_NAME +
			" SET isCollected = 0 " +
			" WHERE  " + sql3;		
			
			mDB.execSQL(sql3);
			
			sql5 = "update " + table +
			" SET isdeleted = 1 " +
			" WHERE  " + sql5;	
			
			mDB.execSQL(sql5);
			
			sql2 = "update " + table +
				" SET isdeleted = 0 " +
				" WHERE  " + sql2;			
			
			mDB.execSQL(sql2);	
			
			
			// Any exception skips this line, so endTransaction rolls back all four updates
			// together.
			mDB.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			mDB.endTransaction();
		}
	}
	
	/**
	 * Swaps a channel's main source with a backup. The tvlist row matched by the original's id,
	 * type and title takes the latest url, channelID and mode. The backuptvlist row matched by the
	 * latest's id, type, title and url takes the original's values, so the replaced source stays
	 * available as a backup.
	 */
	public void updateMainUrl(TVInfo orginTVInfo, TVInfo latestTVInfo) {
		mDB.beginTransaction();
		String sql = "";
		
		try{
		
			sql = "update " + Const.TVLIST_TABLE_NAME +
			" SET url = ? " +
			",channelID = " + latestTVInfo.getChannelID() +
			",mode = " + latestTVInfo.getMode() +
			" WHERE id = " + orginTVInfo.getId() +
			" AND type = " + orginTVInfo.getType() +
			" AND title = ? ";
			// String.valueOf turns a null url or title into the text "null", so a null binds as
			// that string rather than as SQL NULL.
			mDB.execSQL(sql, new Object[] {String.valueOf(latestTVInfo.getUrl()),
					String.valueOf(orginTVInfo.getTitle())});
			
			sql = "update " + Const.BACKUPTVLIST_TABLE_NAME +
			" SET url = ? " +
			",channelID = " + orginTVInfo.getChannelID() +
			",mode = " + orginTVInfo.getMode() +
			" WHERE id = " + latestTVInfo.getId() +
			" AND type = " + latestTVInfo.getType() +
			" AND title = ? " +
			" AND url = ? ";
			mDB.execSQL(sql, new Object[] {String.valueOf(orginTVInfo.getUrl()),
					String.valueOf(latestTVInfo.getTitle()), String.valueOf(latestTVInfo.getUrl())});

			mDB.setTransactionSuccessful();
		}catch(Exception e){
		}finally{						
			mDB.endTransaction();
		}
	}
	
	
	/**
	 * Only today's entries are read. Returns false when no rows match, or on an exception, with
	 * info partly filled.
	 */
	public boolean epginfoExist(int channelID, int catatype, ArrayList<EpgInfo> info)	
	{
		Cursor cursor = null;
		
		try {
			
			info.clear();
			
			// Dates are compared as text against SwissArmyKnife.getDate(), the same value
			// clearEpgInfo keeps, so entries stored earlier today are found again.
			String sq = "select id,type,date,time,detail from " + Const.EPG_TABLE_NAME + " where id = " + channelID + " and type = " + catatype + " and date = '" + SwissArmyKnife.getDate() + "'";
				
			cursor = mDB.rawQuery(sq, null);
			
			final int numRows = cursor.getCount();
			
			if (numRows == 0) {
				cursor.close();
				return false;
			}
			
			cursor.moveToFirst();	
			
			for (int i = 0; i < numRows; i++) {
				EpgInfo epg = new EpgInfo();
				
				int idColNum = cursor.getColumnIndex("id");
				int typeColNum = cursor.getColumnIndex("type");
				int dateColNum = cursor.getColumnIndex("date");
				int timeColNum = cursor.getColumnIndex("time");
				int detailColNum = cursor.getColumnIndex("detail");
				
				epg.setId(cursor.getInt(idColNum));
				epg.setType(cursor.getInt(typeColNum));
				epg.setDate(cursor.getString(dateColNum));
				epg.setTime(cursor.getString(timeColNum));
				epg.setDetail(cursor.getString(detailColNum));
			   
				info.add(epg);
				
				cursor.moveToNext();
			}
			
			cursor.close();
			
		} catch (Exception e) {
			if(cursor != null) {
				cursor.close();
			}
			return false;
		}	
		
		return true;
	}
	
	/**
	 * Deletes EPG rows whose date text differs from today's, past and future alike, leaving only
	 * today's cached rows.
	 */
	public void clearEpgInfo()	
	{
		mDB.beginTransaction();
		String sql = "";
		
		try{
			sql = "delete from " + Const.EPG_TABLE_NAME + " where date != '" + SwissArmyKnife.getDate() + "'";
			
			mDB.execSQL(sql);

			mDB.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			mDB.endTransaction();
		}
	}
	
	
	/**
	 * Inserts every entry in one transaction. An exception on any row also rolls back the rows
	 * inserted before it, and an empty list commits nothing.
	 */
	public synchronized void insertEpgInfo(ArrayList<EpgInfo> info)	
	{
		mDB.beginTransaction();
		String sql = "";
		
		try{
		
			for(EpgInfo item : info) {
				// The values fill the table's columns in declared order. epginfo therefore needs
				// exactly five columns, ordered id, type, date, time, detail, for each value to
				// land in the right column.
				sql = "insert into " + Const.EPG_TABLE_NAME + " values(?,?,?,?,?)";
				mDB.execSQL(sql, new Object[] {item.getId(), item.getType(), String.valueOf(item.getDate()),
						String.valueOf(item.getTime()), String.valueOf(item.getDetail())});
			}

			mDB.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			mDB.endTransaction();
		}
	}

	/**
	 * Returns "" when no row matches, the epgurl of the first match otherwise, and null if the
	 * query throws.
	 */
	public String getEpgUrl(int sourceID, int type) {
		Cursor cursor = null;
		String epgUrl = null;
		
		try {
			
			String sql = "select epgurl from " + Const.TVLIST_TABLE_NAME + " where id = " + sourceID + " and type = " + type;
			
			cursor = mDB.rawQuery(sql, null);
			
			final int numRows = cursor.getCount();
			
			if (numRows == 0) {
				cursor.close();
				return "";
			}
			
			cursor.moveToFirst();	
			
			// The cursor is never moved inside this loop, so every pass reads the first row again.
			for (int i = 0; i < numRows; i++) {
			
				int epgurlCol = cursor.getColumnIndex("epgurl");
				epgUrl = cursor.getString(epgurlCol);
			}
			
			cursor.close();
			
		} catch (Exception e) {
			if(cursor != null) {
				cursor.close();
			}
		}	
		
		return epgUrl;
	}
	
	/**
	 * Looks up a channel by its trimmed title and builds it from the first match, marked
	 * self-defined. Returns null when nothing matches or on an exception, including the one a null
	 * title raises.
	 */
	public TVInfo getEpgUrlForSelfDefine(String title)
	{
		Cursor cursor = null;
		TVInfo item = null;
		
		try {
			String sq = "select * from " + Const.TVLIST_TABLE_NAME + " where title = ?";
				
			
			cursor = mDB.rawQuery(sq, new String[] {title.trim()});
			
			final int numRows = cursor.getCount();
			
			if (numRows == 0) {
				cursor.close();
				return item;
			}
			
			cursor.moveToFirst();	
			
			item = new TVInfo();

			// Because this is select *, these indexes follow the table's column order. Index 5 is
			// skipped and index 8 is read as epgurl.
			item.setId(cursor.getInt(0));
			item.setTitle(cursor.getString(1));
			item.setUrl(cursor.getString(2));
			item.setMode(cursor.getInt(3));
			item.setIsCollected(cursor.getInt(4));
			item.setIsSelfDefine(1);
			item.setIsFromMylist(false);
			item.setType(cursor.getInt(6));
			item.setChannelID(cursor.getInt(7));
			item.setEpgUrl(cursor.getString(8));
			
			cursor.close();
		} catch (Exception e) {
			if(cursor != null) {
				cursor.close();
			}
			item = null;
		}	
		
		return item;
	}

	/**
	 * Same mapping as getEpgUrlForSelfDefine, but keyed on id and type, with the channel marked
	 * not self-defined.
	 */
	public TVInfo getTVInfoForEpg(int channelId, int type) {
		Cursor cursor = null;
		TVInfo item = null;
		
		try {
			String sq = "select * from " + Const.TVLIST_TABLE_NAME + " where id = " + channelId + " and type = " + type;
				
			
			cursor = mDB.rawQuery(sq, null);
			
			final int numRows = cursor.getCount();
			
			if (numRows == 0) {
				cursor.close();
				return item;
			}
			
			cursor.moveToFirst();	
			
			item = new TVInfo();

			item.setId(cursor.getInt(0));
			item.setTitle(cursor.getString(1));
			item.setUrl(cursor.getString(2));
			item.setMode(cursor.getInt(3));
			item.setIsCollected(cursor.getInt(4));
			item.setIsSelfDefine(0);
			item.setIsFromMylist(false);
			item.setType(cursor.getInt(6));
			item.setChannelID(cursor.getInt(7));
			item.setEpgUrl(cursor.getString(8));
			
			cursor.close();
		} catch (Exception e) {
			if(cursor != null) {
				cursor.close();
			}
			item = null;
		}	
		
		return item;
	}

	/**
	 * Reloads a channel by id, title and type. With several matches the loop overwrites tvInfo
	 * each time, so the last row wins. Returns null for a null argument, for no match, or on an
	 * exception.
	 */
	public TVInfo getItem(TVInfo info) {
		Cursor cursor = null;
		
		if(info == null) {
			return null;
		}
		
		TVInfo tvInfo = null;
		
		try {
			String sq = "select id,title,url,mode,isCollected,icon,type,channelID,epgurl from " + Const.TVLIST_TABLE_NAME + " where id = ? and title = ? and type = ? ";
			
			String[] para = new String[3];
			para[0] = String.valueOf(info.getId());
			para[1] = info.getTitle();	
			para[2] = String.valueOf(info.getType());
			
			cursor = mDB.rawQuery(sq, para);
			
			final int numRows = cursor.getCount();
			
			if (numRows == 0) {
				cursor.close();
				return  tvInfo;
			}
			
			cursor.moveToFirst();	
			
			for (int i = 0; i < numRows; i++) {
				tvInfo = new TVInfo();
				
				tvInfo.setId(cursor.getInt(0));
				tvInfo.setTitle(cursor.getString(1));
				tvInfo.setUrl(cursor.getString(2));
				tvInfo.setMode(cursor.getInt(3));
				tvInfo.setIsCollected(cursor.getInt(4));
				tvInfo.setIsSelfDefine(0);
				tvInfo.setIsFromMylist(false);
				tvInfo.setType(cursor.getInt(6));
				tvInfo.setChannelID(cursor.getInt(7));
				tvInfo.setEpgUrl(cursor.getString(8));
				
				cursor.moveToNext();
			}
			
			cursor.close();
			
		} catch (Exception e) {
			if(cursor != null) {
				cursor.close();
			}
			tvInfo = null;
		}	   
		
		return tvInfo;
	}
}
