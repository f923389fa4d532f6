/*
 * Process-wide static state that the activities share: the last connectivity check, the message
 * texts, the info endpoint, the fetched channel details and the preferences handle and editor that
 * MainActivity assigns.
 */
package com.lanrevan.sbstv;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class Constant {
		
	public static ConnectionDetector cd;
	/**
	 * Gets one map for each info reply that is parsed and stored. MainActivity clears it when the
	 * player returns RESULT_OK.
	 */
	public static ArrayList<HashMap<String, String>> infolist=new ArrayList<HashMap<String,String>>();
	public static Boolean isInternetPresent = false;
	public static Boolean out=false;
	public static Boolean boo_login=false;
	public static String nointernet="Check Connectivity!!";
	public static String wrong="Some thing went wrong!!";
	public static  String apiinfo="http://apps01.streamhost.example:55661/channel/stream.php";
	public static SharedPreferences preferences = null;
	public static SharedPreferences.Editor editor = null;
	
	
}
