/*
 * Stores TV channel entries and category lists in a local SQLite database and reads them back into
 * lists that callers pass in. The constructor opens a writable handle in mDB, which the other
 * methods share; insertRow and deleteRow reopen it first. Channel rows live in tvlist, where
 * isCollected holds a state: 1 on insert, and 0 or -1 after the bulk updates. Categories live in
 * cata when cataMode is 0 and in cata2 otherwise. checkCata seeds an empty category table,
 * getCataList reads it back, and chooseCata and syncCata rewrite categories and channel states,
 * each inside one transaction.
 */
package galsabex.sohutv4.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import galsabex.sohutv4.bean.CataInfo;
import galsabex.sohutv4.bean.TVInfo;

/**
 * Opens the file MyTVInfo.db at schema version 2; onCreate builds all three tables, and onUpgrade
 * leaves existing tables untouched.
 */
public final class MyDBOperator  extends SQLiteOpenHelper {
	private static final String TAG  = "MY_TV_DB";
	/**
	 * Channel table; Timestamp is filled on insert and is the first sort key in getItems, so rows
	 * come back roughly in insertion order.
	 */
	private static final String CREATE_TABLE1 = "CREATE TABLE IF NOT EXISTS tvlist "
			+ "(id  INT, "
			+ "title  TEXT NOT NULL,"
			+ "url  TEXT NOT NULL,"
			+ "mode  INT DEFAULT ('0'),"
			+ "isCollected  INT DEFAULT ('1'),"
			+ "icon  BLOB,"
			+ "type  INT,"
			+ "channelID  INT DEFAULT (-99),"
			+ "epgurl  TEXT,"
			+ "cata2  int DEFAULT (null),"
			+ "Timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)";
	/**
	 * cata and cata2 share one layout; a row with isdeleted 0 is added to the shown list by
	 * getCataList.
	 */
	private static final String CREATE_TABLE2 = "CREATE TABLE IF NOT EXISTS cata "
			+ "(type INTEGER NOT NULL,"
			+ "name TEXT,"
		    + "isdeleted INT DEFAULT (0))";
	
	private SQLiteDatabase mDB = null;
	private static final String CREATE_TABLE3 = "CREATE TABLE IF NOT EXISTS cata2 "
			+ "(type INTEGER NOT NULL,"
			+ "name TEXT,"
		    + "isdeleted INT DEFAULT (0))";
	
	public MyDBOperator(Context context) {
		super(context, "MyTVInfo.db", null, 2);
		// Opening here runs onCreate on first use, so methods that never reopen the handle find
		// the tables ready.
		mDB = getWritableDatabase();
	}
	
	/**
	 * Returns true when insert yields a positive row id; a failed insert returns -1 and gives
	 * false. isCollected is always stored as 1, and icon and cata2 are left at their defaults.
	 */
	public boolean insertRow(TVInfo info)
	{
		mDB = getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put("id", info.getId());
		args.put("title", info.getTitle());
		args.put("url", info.getUrl());
		args.put("mode", info.getMode());
		args.put("isCollected",1);
		args.put("type",info.getType());
		args.put("channelID",info.getChannelID());
		args.put("epgurl",info.getEpgUrl());

		return mDB.insert("tvlist", null, args) > 0;
	}
	/**
	 * Removes every row whose title matches exactly; on an exception setTransactionSuccessful is
	 * skipped, so endTransaction rolls the delete back.
	 */
	public void deleteRow(String name)
	{
		mDB = getWritableDatabase();
		mDB.beginTransaction();
		try {
			String sql1 = "delete from tvlist where title = ?";
			mDB.execSQL(sql1, new Object[] { name });
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			
		}
		finally {
			mDB.endTransaction();
		}
	}
	/**
	 * Keeps the rows and marks every one with isCollected -1 instead of deleting them.
	 */
	public void deleteAllRows()
	{
		mDB.beginTransaction();
		try {
			String sql1 = "update tvlist SET isCollected = -1 " ;
			mDB.execSQL(sql1);                                                                  	
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			
		}
		finally {
			mDB.endTransaction();
		}
	}
	/**
	 * Clears the list, then appends one TVInfo per tvlist row; if an exception occurs, the list
	 * keeps the rows read before it.
	 */
	public void getItems(ArrayList<TVInfo> list)
	{
		list.clear();
		Cursor c = null;
		try {
			c = mDB.query("tvlist", new String[] { "id", "title",
					"url", "mode", "isCollected", "icon","type","channelID,epgurl"}, null, null,
					null, null, "Timestamp,id");
			int col = c.getCount();
			if (0 != col) {
				c.moveToFirst();
				for (int i = 0; i < col; i++) {
					TVInfo info = new TVInfo();
					// Cursor indexes follow the projection order; index 5 (icon) is not read.
					info.setId(c.getInt(0));
					info.setTitle(c.getString(1));
					info.setUrl(c.getString(2));
					info.setMode(c.getInt(3));
					info.setIsCollected(c.getInt(4));
					// Every entry loaded here is marked as not self-defined and as coming from the
					// stored list.
					info.setIsSelfDefine(0);
					info.setIsFromMylist(true);
					info.setType(c.getInt(6));
					info.setChannelID(c.getInt(7));
					info.setEpgUrl(c.getString(8));
					list.add(info);
					c.moveToNext();
				}
				c.close();
			} else {
				c.close();
			}
		} catch (Exception e) {
			if (null != c) {
				c.close();
			}
		}
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG,"SQLitehelper onCreate!");
		try {
			db.execSQL(CREATE_TABLE1);
			db.execSQL(CREATE_TABLE2);
			db.execSQL(CREATE_TABLE3);
		} catch (SQLException e) {
			e.printStackTrace();
		}  
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * The CREATE IF NOT EXISTS makes the chosen table exist before the count, and seeding runs
	 * only when it has zero rows, so repeated calls add no duplicates.
	 */
	public void checkCata(ArrayList<CataInfo> catalistAll,int cataMode)
	{
		if(0 == cataMode){
			mDB.execSQL(CREATE_TABLE2);
		}
		else{
			mDB.execSQL(CREATE_TABLE3);
		}
	    try {
	    	String sqlQuery = "select * from cata";
	    	if(0 != cataMode){
	    		sqlQuery = "select * from cata2";
	    	}
	    	Cursor c = mDB.rawQuery(sqlQuery, null); 
	     	int count = c.getCount();
	     	if(0 == count){ //empty,should insert a init data
	     		InsertCata(catalistAll,cataMode);
	     		c.close();
	    	}
	     	else{
	     		c.close();
	     	}
	    } catch (Exception e) {
	     
	    }
	}
	/**
	 * Writes each non-self-defined category with its own insert, outside any transaction.
	 */
	private void InsertCata(ArrayList<CataInfo> catalistAll,int cataMode){
		String cataTabName = "cata";
		if(0 != cataMode){
			cataTabName = "cata2";
		}
		for(CataInfo item : catalistAll){
			if(!item.isSelfDefine()){
				ContentValues values = new ContentValues();
				values.put("type", item.getType());
				values.put("name", item.getName());
				values.put("isdeleted", item.getIsdelete());
				mDB.insert(cataTabName, null, values);
			}
		}
	}
	
	/**
	 * Returns true only when at least one row was read. Both lists hold the same CataInfo objects,
	 * so a change to an item in one list shows in the other.
	 */
	public boolean getCataList(ArrayList<CataInfo> catalistall, ArrayList<CataInfo> catalistshow,int cataMode) {
		Cursor c = null;
		boolean hasData = false;
		try {
			catalistall.clear();
			catalistshow.clear();
			String sqlQuery = "select type,name,isdeleted from cata order by type";
			if(0 != cataMode){
				sqlQuery = "select type,name,isdeleted from cata2 order by type";
			}
			c = mDB.rawQuery(sqlQuery, null); 
			int count = c.getCount();
			if (0 != count) {
				c.moveToFirst();
				for (int i = 0; i < count; i++) {
					CataInfo info = new CataInfo();
					info.setType(c.getInt(0));
					info.setName(c.getString(1));
					int deleteStatus = c.getInt(2);
					info.setIsdelete(deleteStatus);
					info.setSelfDefine(false);
					catalistall.add(info);   //添加所有的
					if(0 == deleteStatus){
						catalistshow.add(info);  //添加没有被deleted的进去了，这些是要在界面上显示的
					}
					c.moveToNext();
				}
				c.close();
				hasData = true;
			} else {
				c.close();
			}
		} catch (Exception e) {
			if (null != c) {
				c.close();
			}
		}
		return hasData;
	}

	/**
	 * Sets every channel to 0 and un-deletes every category, touching only cata and never cata2.
	 */
	public void deleteFavRows() {
		mDB.beginTransaction();
		try {
			String sql1 = "update tvlist SET isCollected = 0 " ;
			mDB.execSQL(sql1); 
			
			String sql2 = "update cata SET isdeleted = 0 ";
			mDB.execSQL(sql2); 
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			
		}
		finally {
			mDB.endTransaction();
		}
	}
	/**
	 * In mode 0, channels are matched on their type column, and otherwise on their cata2 column;
	 * category rows are always matched on type.
	 */
	public void chooseCata(ArrayList<Integer> selectedTypes,int cataMode)
	{
		String tabName = "cata";
		String listtype = "type";
		String catatype = "type"; 
		if(0 == cataMode){
			tabName = "cata";
		}
		else{
			tabName = "cata2";
			listtype = "cata2";
		}
		mDB.beginTransaction();
		try {
			  //set tv of unselected cata isCollected = -1
	      String tmpCon = "";
		  for(int type : selectedTypes){
				tmpCon += " "+listtype+" != "+ type + " and ";
		  }
		  // The trailing always-true term closes the last "and"; with an empty selection every
		  // tvlist row becomes -1. Example: types 3 and 5 give "type != 3 and type != 5 and 1 ==
		  // 1".
		  tmpCon += " 1 == 1";
	      String sql = "update tvlist SET isCollected = -1  WHERE  " + tmpCon; 
		  mDB.execSQL(sql);
		  //////////set tv of selected cata isCollected = 0//////////
		  tmpCon = "";
		  for(int type : selectedTypes){
			  tmpCon += " "+listtype+" == "+ type + " or ";
		  }
		  tmpCon += " 1 != 1";
		  sql = "update tvlist SET isCollected = 0  WHERE  " + tmpCon; 
		  mDB.execSQL(sql);
		  ///////////set sel cata to not deleted;
		  tmpCon = "";
		  for(int type : selectedTypes){
			  tmpCon += " "+catatype+" == "+ type + " or ";
		  }
		  tmpCon += " 1 != 1";
		  sql = "update "+tabName+" SET isdeleted = 0  WHERE  " + tmpCon; 
		  mDB.execSQL(sql);


		  /////set unselected cata isdeleted = 1///////////////////
		  tmpCon = "";
		  for(int type : selectedTypes){
			  tmpCon += " "+catatype+" != "+ type + " and ";
		  }
		  tmpCon += " type != 1 and type != 0";    //types 0 and 1 are never deleted
		  sql = "update "+tabName+" SET isdeleted = 1  WHERE  " + tmpCon; 
		  mDB.execSQL(sql);
		

		
			
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			
		}
		finally {
			mDB.endTransaction();
		}
	}
	/**
	 * Deletes the whole table and reinserts each non-self-defined item from catalistall. Then, for
	 * each shown item, it writes isdeleted onto rows matching its name and type, so values in
	 * catalistShow win. For example, an item in both lists with isdeleted 1 and 0 ends at 0.
	 */
	public void syncCata(ArrayList<CataInfo> catalistall,ArrayList<CataInfo> catalistShow, int cataMode)
	{
		String tabName = "cata";
		if(0 != cataMode){
			tabName = "cata2";
		}
		mDB.beginTransaction();
		try{
			String sql1 = "delete from "+ tabName;
			mDB.execSQL(sql1); 
			
			for(CataInfo item : catalistall){
				if(!item.isSelfDefine()){
					ContentValues values = new ContentValues();
					values.put("type", item.getType());
					values.put("name", item.getName());
					values.put("isdeleted", item.getIsdelete());
					mDB.insert(tabName, null, values);
				}
			}

            for(CataInfo item : catalistShow){
            	if(!item.isSelfDefine()){
					String sql = "update "+tabName+" SET isdeleted = "+item.getIsdelete()+" WHERE  name = ? AND type = " + item.getType(); 
					mDB.execSQL(sql, new Object[] { item.getName() });
            	} 
           }
		  mDB.setTransactionSuccessful();
		}
		catch (Exception e) {
		}
		finally {
			mDB.endTransaction();
		}
	}
	

}
