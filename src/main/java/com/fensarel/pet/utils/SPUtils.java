/*
 * Stores and reads string, int and boolean values in Android SharedPreferences files, and removes
 * single keys or clears a whole file. Each overload without a file name forwards to the matching
 * overload that takes whichSp, passing FILE_NAME, so callers that omit it all share one
 * preferences file. Every operation opens the named file with MODE_PRIVATE, and each write commits
 * synchronously through a fresh editor.
 */
package com.fensarel.pet.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils
{
	/**
	 * Preference file name used by every overload that takes no whichSp argument.
	 */
	public static final String FILE_NAME = "fensarel";
	/**
	 * SharedPreferences可保存的数据
	 * String int FLOAT LONG set<String>
	 * String(存储String)
	 */
	public static void putSharePre(Context mContext,String field,String value)
	{
		putSharePre(mContext,FILE_NAME, field, value);
	}
	public static void putSharePre(Context mContext,String whichSp,String field,String value)
	{
		SharedPreferences sp=mContext.getSharedPreferences(whichSp,Context.MODE_PRIVATE);
		// commit() writes to storage on the calling thread before it returns; its success flag is
		// dropped here, unlike in the remove methods.
		sp.edit().putString(field, value).commit();
	}
	public static String getSharePreStr(Context mContext,String field)
	{
		return getSharePreStr(mContext,FILE_NAME,field);
	}
	public static String getSharePreStr(Context mContext,String whichSp,String field)
	{
		SharedPreferences sp=mContext.getSharedPreferences(whichSp,Context.MODE_PRIVATE);
		// A missing key yields the empty string rather than null, so a caller cannot tell an
		// absent key from one saved as empty.
		String result=sp.getString(field, "");
		return result;
	}
	
	/**
	 * int类型
	 */
	public static void putSharePre(Context mContext,String field,int value)
	{
		putSharePre(mContext,FILE_NAME, field, value);
	}
	public static void putSharePre(Context mContext,String whichSp,String field,int value)
	{
		SharedPreferences sp=mContext.getSharedPreferences(whichSp,Context.MODE_PRIVATE);
		sp.edit().putInt(field, value).commit();
	}
	public static int getSharePreInt(Context mContext,String field)
	{
		return getSharePreInt(mContext,FILE_NAME,field,0);
	}
	public static int getSharePreInt(Context mContext,String field,int defaultValue)
	{
		return getSharePreInt(mContext,FILE_NAME,field,defaultValue);
	}
	public static int getSharePreInt(Context mContext,String whichSp,String field,int defaultValue)
	{
		SharedPreferences sp=mContext.getSharedPreferences(whichSp,Context.MODE_PRIVATE);
		// getInt throws ClassCastException if the key holds a value of another type, for example
		// one saved through the String overload.
		int result=sp.getInt(field, defaultValue);
		return result;
	}
	/**
	 * boolean类型
	 */
	public static void putSharePre(Context mContext,String field,boolean value)
	{
		putSharePre(mContext,FILE_NAME, field, value);
	}
	public static void putSharePre(Context mContext,String whichSp,String field,boolean value)
	{
		SharedPreferences sp=mContext.getSharedPreferences(whichSp,Context.MODE_PRIVATE);
		sp.edit().putBoolean(field, value).commit();
	}
	public static boolean getSharePreBoolean(Context mContext,String field)
	{
		// A key that was never set reads as false.
		return getSharePreBoolean(mContext,FILE_NAME,field,false);
	}
	public static boolean getSharePreBoolean(Context mContext,String field,boolean defaultValue)
	{
		return getSharePreBoolean(mContext,FILE_NAME,field,defaultValue);
	}
	public static boolean getSharePreBoolean(Context mContext,String whichSp,String field,boolean defaultValue)
	{
		SharedPreferences sp=mContext.getSharedPreferences(whichSp,Context.MODE_PRIVATE);
		boolean result=sp.getBoolean(field, defaultValue);
		return result;
	}
	/**
	 * 移除sharepreferences文件中的对应字段数据
	 */
	public static Boolean removeSharePre(Context mContext,String field)
	{
		return removeSharePre(mContext,FILE_NAME,field);
	}
	public static Boolean removeSharePre(Context mContext,String whichSp,String field)
	{
		SharedPreferences sp=mContext.getSharedPreferences(whichSp,Context.MODE_PRIVATE);
		// Returns commit()'s result boxed as Boolean, which is false when the write to storage
		// fails.
		return sp.edit().remove(field).commit();
	}
	public static Boolean removeAll(Context mContext)
	{
		return removeAll(mContext,FILE_NAME);
	}
	public static Boolean removeAll(Context mContext,String whichSp)
	{
		SharedPreferences sp=mContext.getSharedPreferences(whichSp,Context.MODE_PRIVATE);
		// clear() empties only the file named whichSp and leaves other preference files untouched.
		return sp.edit().clear().commit();
	}
}
