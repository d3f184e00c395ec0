/*
 * Supplies display strings from a JSON object that can be overridden by a file. init loads the
 * JSON from a file under the app's files directory. If that file is missing or unreadable, init
 * builds the JSON from a fixed set of string resources instead. getString(int) looks up a
 * resource's entry name in the JSON and falls back to the resource; getString(String) returns an
 * empty string for absent keys. init must run before either lookup, since both read _json.
 */
package com.rennonix.shipgirl;

import android.content.Context;
import android.util.Log;

import com.rennonix.jianniangshoucang.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

//json文件的语言配置功能
public class Lang {
	private static Boolean _inited = false;
	private static String _langPath = "/rennonix/download/config/act.json";
	private static JSONObject _json = null;
	
	public static void init(final Context context){
		if ( _inited == false ){
			String jsonPath = getJsonPath(context);		
			Log.i("_KANCOLLE_", jsonPath);
			
			Boolean bRetInit = initFromJsonFile(context,jsonPath);
			
			if ( bRetInit == false ){
				initFromRes(context);
			}
			
		}
		// The flag is set even when the resource fallback is used, so loading happens at most once
		// per process.
		_inited = true;
	}
	
	public static String getString(int resid){
		
		String resName = CustomApplication.getInstance().getResources().getResourceName(resid);
		String strRet = "";
		
		Log.i("_KANCOLLE_", "getString:" + resName);
		// Resource names have the form package:type/entry, so "pkg:string/app_name" becomes
		// "app_name". With no slash, indexOf gives -1 and the whole name is kept.
		int iFind = resName.indexOf("/");
		resName = resName.substring(iFind+1);
		
		try {
			if ( _json.has(resName) ){
				strRet = _json.getString(resName);
				Log.i("_KANCOLLE_", " has key :" + resName);
			}
			else{
				// Keys absent from the JSON fall back to the Android resource. A JSONException is
				// swallowed and leaves the empty string as the result.
				strRet = CustomApplication.getInstance().getResources().getString(resid);
				Log.i("_KANCOLLE_", " no key :" + resName);
			}
		} catch (JSONException e) {
			
		}
		
		return strRet;
	}
	
	public static String getString(String resName){
	
		String strRet = "";
		
		try {
			if ( _json.has(resName) ){
				strRet = _json.getString(resName);
			}
		} catch (JSONException e) {
			
		}
		
		return strRet;
	}
	
	
	private static Boolean initFromJsonFile(final Context context, final String jsonPath){
		Boolean bRet = false;
		File jsonFile = new File(jsonPath);
		if ( jsonFile.exists() ){
			
			Log.i("_KANCOLLE_", jsonPath + ", file exist ");
			String str = "";  
			try (FileInputStream fin = new FileInputStream(jsonFile)) {  
				// The whole file is read into one buffer sized by available() and decoded as
				// UTF-8.
				int length = fin.available();  
				byte [] buffer = new byte[length];  
				fin.read(buffer);       
				str = EncodingUtils.getString(buffer, "UTF-8");   
			} catch (FileNotFoundException e) {  
				e.printStackTrace();  
				return false;
			} catch (IOException e) {  
				e.printStackTrace();  
				return false;
			}
			
			try {
				_json = new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
				// On invalid JSON the object is reset and false is returned, so init falls back to
				// the resources.
				_json = null;
				return false;
			}
			
			bRet = true;
		}

		return bRet;
	}
	
	/**
	 * Starts from an empty object and copies a fixed list of resources into it, so getString(int)
	 * finds them as keys. Any JSONException leaves _json null.
	 */
	private static void initFromRes(Context context){
		Log.i("_KANCOLLE_", "initFromRes");
		String jsonString = "{}";
		
		try {
			_json = new JSONObject(jsonString);
		
			setOneJson(context, R.string.app_name);
			setOneJson(context, R.string.app_id);
			setOneJson(context, R.string.update_text);			
			setOneJson(context, R.string.pay_cancel_alert);			
			setOneJson(context, R.string.new_apk_alert);			
			setOneJson(context, R.string.conform);			
			setOneJson(context, R.string.close);			
			setOneJson(context, R.string.apk_update_error);			
			setOneJson(context, R.string.create_playername_too_lang);			
			setOneJson(context, R.string.create_playername_too_short);			
			setOneJson(context, R.string.res_update_title);		
			setOneJson(context, R.string.res_update_message);
			setOneJson(context, R.string.res_update_error_title);
			setOneJson(context, R.string.res_update_error_message);
			setOneJson(context, R.string.res_update_error_version);
			setOneJson(context, R.string.res_update_error_net);
		
		} catch (JSONException e) {	
			_json = null;
		}
		
	}
	
	/**
	 * The key is the entry name after the slash and the value is the text for the current locale.
	 * Once _json is null, later calls do nothing.
	 */
	private static void setOneJson(Context context, int rid){
		if ( _json != null ){
			try {
				String resName = context.getResources().getResourceName(rid);
				int iFind = resName.indexOf("/");
				resName = resName.substring(iFind+1);
				
				_json.put(resName, context.getString(rid));			
			} catch (JSONException e) {	
				_json = null;
			}
		}
		
	}
	
	private static String getJsonPath(Context context){
		File fileDir = context.getFilesDir();
		String rootDir = fileDir.getAbsolutePath();
		// _langPath starts with a slash, so it is appended directly under the app's files
		// directory.
		String jsonPath = rootDir + _langPath;
		return jsonPath;
	}
}
