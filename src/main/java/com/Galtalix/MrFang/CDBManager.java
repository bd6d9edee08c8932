/*
 * A singleton over a local SQLite database that holds per-level ranks for arcade and IQ (puzzle)
 * modes, one time-attack score and a mute flag. Construction reads the activity from CGameLoader,
 * so startGame must have stored it first. Construction then opens or creates the database and
 * tables and seeds arcade level 0 with rank 0. Each write reads first: a getter result of -1 means
 * no row exists, which triggers an insert, and otherwise the existing rows are updated.
 * modifyGameData picks the table by game mode, and ShowTable dumps a table to the log.
 */
package com.Galtalix.MrFang;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Locale;

public class CDBManager
{
	/**
	 * IF NOT EXISTS keeps existing rows when the app is started again.
	 */
	private static final String CREATE_TABLE_NORMAL = "CREATE TABLE IF NOT EXISTS [tbl_normal]([LEVEL] [int],[RANK] [int] )";
	private static final String CREATE_TABLE_PUZZLE = "CREATE TABLE IF NOT EXISTS [tbl_puzzle]([LEVEL] [int],[RANK] [int] )";
	private static final String CREATE_TABLE_TIMEATTACK = "CREATE TABLE IF NOT EXISTS [tbl_timeattack]([SCORE] [int])";
	private static final String CREATE_TABLE_SOUND = "CREATE TABLE IF NOT EXISTS [tbl_sound]([MUTE] [int])";
	
	public static final String TABLE_NORMAL = "tbl_normal";
	public static final String TABLE_PUZZLE = "tbl_puzzle";
	public static final String TABLE_TIMEATTACK = "tbl_timeattack";
	public static final String TABLE_SOUND = "tbl_sound";
	
	public static final String DB_NAME = "MrFangDB";

	private static CDBManager _db = null;
	
	public static CDBManager getInstance()
	{
		if (_db == null) {
			_db = new CDBManager();
		}
		
		return _db;
	}
	
	public SQLiteDatabase mDatabase = null;

	protected CDBManager()
	{
		Context context = CGameLoader.getInstance().get_activity();
		if (mDatabase == null) {
	        // On a fresh instance the field is always null here, so this block runs once for each
	        // singleton.
	        mDatabase = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
	        mDatabase.setLocale(Locale.getDefault());
	        mDatabase.setLockingEnabled(true);
	        mDatabase.setVersion(1);
	        
	        try {
	        	// db생성
	        	mDatabase.execSQL(CREATE_TABLE_NORMAL);
		        mDatabase.execSQL(CREATE_TABLE_PUZZLE);
		        mDatabase.execSQL(CREATE_TABLE_TIMEATTACK);
		        mDatabase.execSQL(CREATE_TABLE_SOUND);
	        } catch (Exception e) {
	        	// Any failure to create a table is only logged, and construction continues.
	        	Log.i("error", "Delete Failed, threw SQLiteConstraintException: " + e.getMessage() + " ***FYI: Error Code 19 is Constraint Violated. Colbert still has books!");
	        }
		}
		
		// Level 0 of arcade mode always ends up with a row, with rank 0 if none was stored.
		if (getNormalGameData(0) == -1) {
			updateNormalGame(0, 0);
		}
	}
	
	private void updateNormalGame(int nLevel, int nRank)
	{
		ContentValues values = new ContentValues();
        values.put("LEVEL", nLevel);
        values.put("RANK", nRank); 
        
        // No row for the level means insert; otherwise every row with that LEVEL gets the new
        // rank.
        if (getNormalGameData(nLevel) == -1) {
        	try {
        		mDatabase.insertOrThrow(TABLE_NORMAL, null, values);
        	} catch (Exception e) {
        		Log.i("error", "Transaction failed. Exception: " + e.getMessage());
        	}
        } else {
        	mDatabase.update(TABLE_NORMAL, values, "LEVEL=?",
                    new String[] { String.valueOf(nLevel) });
        }
	}
	
	private void updatePuzzleGame(int nLevel, int nRank)
	{
		ContentValues values = new ContentValues();
        values.put("LEVEL", nLevel);
        values.put("RANK", nRank); 
        
        if (getPuzzleGameData(nLevel) == -1) {
        	try {
        		mDatabase.insertOrThrow(TABLE_PUZZLE, null, values);
        	} catch (Exception e) {
        		Log.i("error", "Transaction failed. Exception: " + e.getMessage());
        	}
        } else {
        	mDatabase.update(TABLE_PUZZLE, values, "LEVEL=?",
                    new String[] { String.valueOf(nLevel) });
        }
	}

	/**
	 * Returns the RANK of the first row matching the level, or -1 when none matches or the query
	 * throws.
	 */
	public int getNormalGameData(int nLevel)
	{
		String strLevel = String.valueOf(nLevel);
        String columns[] = null; // all columns
        //LEVEL parameter 설정
        String strParam[] = {strLevel};
        
        try {
        	Cursor c = mDatabase.query(TABLE_NORMAL, columns, "LEVEL=?", strParam, null, null, null);
        	int size = c.getCount();

        	// 레벨 정보가 있다면 복구
        	if (size > 0) {
        		c.moveToFirst();
        		int rank = c.getInt(c.getColumnIndex("RANK"));
        		
        		c.close();
        		return rank;
        	}
        	
        	c.close();
        	return -1;
        } catch (Exception e) {
        	Log.i("error", e.getMessage());
        }
		return -1;
	}
	
	public int getPuzzleGameData(int nLevel)
	{
		String strLevel = String.valueOf(nLevel);
        String columns[] = null; // all columns
        //LEVEL parameter 설정
        String strParam[] = {strLevel};
        
        // Unlike getNormalGameData, query errors here are not caught and reach the caller.
        Cursor c = mDatabase.query(TABLE_PUZZLE, columns, "LEVEL=?", strParam, null, null, null);
        int size = c.getCount();
        
        // 레벨 정보가 있다면 복구
        if (size > 0) {
        	c.moveToFirst();
        	int rank = c.getInt(c.getColumnIndex("RANK"));
        	
        	c.close();
        	return rank;
        }
        
        c.close();
        return -1;
	}
	
	public int getTimeAttackScore()
	{
		// Reads every row and keeps the first column of the last one, with -1 when the table is
		// empty.
		Cursor c = mDatabase.query(TABLE_TIMEATTACK, null, null, null, null, null, null);
		if (c.getCount() >= 1) {
			int score = 0;
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				score = c.getInt(0);
				c.moveToNext();
			}
			
			c.close();
			return score;
		}
		
		c.close();
		return -1;
	}
	
	public void setTimeAttackScore(int nScore)
	{
		ContentValues values = new ContentValues();
        values.put("SCORE", nScore);
        
        // The given score is stored whatever its size, replacing the old value in every row.
        if (getTimeAttackScore() == -1) {
        	try {
        		mDatabase.insertOrThrow(TABLE_TIMEATTACK, null, values);
        	} catch (Exception e) {
        		Log.i("error", "Transaction failed. Exception: " + e.getMessage());
        	}
        } else {
        	mDatabase.update(TABLE_TIMEATTACK, values, null, null);
        }
	}
	
	/**
	 * Returns 1 for muted, 0 for sound on, or -1 when nothing has been stored yet.
	 */
	public int getMute()
	{
		Cursor c = mDatabase.query(TABLE_SOUND, null, null, null, null, null, null);
		if (c.getCount() >= 1) {
			int mute = 0;
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				mute = c.getInt(0);
				c.moveToNext();
			}
			
			c.close();
			return mute;
		}
		
		c.close();
		return -1;
	}
	
	public void setMute(boolean bMute)
	{
		ContentValues values = new ContentValues();
		int nMute = 0;
		if (bMute) nMute = 1;
		else 	   nMute = 0;
        values.put("MUTE", nMute);
        
        if (getMute() == -1) {
        	try {
        		mDatabase.insertOrThrow(TABLE_SOUND, null, values);
        	} catch (Exception e) {
        		Log.i("error", "Transaction failed. Exception: " + e.getMessage());
        	}
        } else {
        	mDatabase.update(TABLE_SOUND, values, null, null);
        }
	}
	
	/**
	 * Modes other than arcade and IQ, such as time attack, write nothing here.
	 */
	public void modifyGameData(int nMode, int nLevel, int nRank)
	{
		if (nMode == CGameData.GAME_ARCADE_MODE) {
			updateNormalGame(nLevel, nRank);
		} else if (nMode == CGameData.GAME_IQ_MODE){
			updatePuzzleGame(nLevel, nRank);
		}
	}
	
	/**
	 * Logs the column names and then each row's values as strings; the cursor is left past its
	 * last row.
	 */
	public void LogCursorInfo (Cursor c) 
	{
	    Log.i("数据库信息打印", "*** Cursor Begin ***  Results:" + c.getCount() + " Columns: " + c.getColumnCount()); 
	 
	    String rowHeaders = "|| ";
	    for (int col = 0; col < c.getColumnCount(); col++) 
	    {   
	        rowHeaders = rowHeaders.concat(c.getColumnName(col) + " || ");
	    }  
	 
	    Log.i("数据库信息打印", "COLUMNS " + rowHeaders);
	 
	    if (c.moveToFirst())
	    { 
	        while (!c.isAfterLast())
	        { 
	            String rowResults = "|| ";
	            for(int col = 0; col < c.getColumnCount(); col++) 
	            {
	                rowResults = rowResults.concat(c.getString(col) + " || ");
	            } 
	 
	            Log.i("数据库信息打印", "Row " + c.getPosition() + ": " + rowResults);
	 
	            c.moveToNext();
	        } 
	    } 
	 
	    Log.i("数据库信息打印", "*** Cursor End ***");
	}
	
	/**
	 * Opens a cursor over all rows of the named table, logs it and closes it; any exception is
	 * logged.
	 */
	public void ShowTable(String tbl_name){
	    try {
	        Log.i("数据库信息打印", "SQL QUERY EQUIVALENT: select * from tbl");
	            Cursor c = mDatabase.query(tbl_name, null, null, null, null, null, null);
	            LogCursorInfo(c);
	            c.close(); 
	 
	            Log.i("数据库信息打印", "=========================================");
	    }catch( Exception e ){
	            Log.i("数据库" ,e.getMessage() );
	    }
	} 
	
}
