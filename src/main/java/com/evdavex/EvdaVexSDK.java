/*
 * Gathers device identifiers once, picks one as the UUID, and signs it with MD5 so engagement
 * reports can be sent to a remote HTTP endpoint. initialize must run before registerEngagement,
 * because each report reads the static fields that initialize fills. Each registerEngagement call
 * sends one GET on its own background thread and only logs a 200 reply; other outcomes are printed
 * or dropped. md5 makes the 32-character lowercase hex used for both signatures, which are
 * upper-cased before sending.
 */
package com.evdavex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EvdaVexSDK {
	private static String SDK_VERSION = "3";
	private static String APP_ID;
	private static String HASHED_ID_SECRET;
	private static String IMEI;
	private static String SerialNum;
	private static String AndroidID;
	private static String UUID;
	private static Context context;
	
	public static void initialize(Context c)
	{
		context = c;
		
		try{
	        
	        // The identifiers are reset to empty so a repeat call does not keep values from an
	        // earlier one, and so the fallback checks below compare against "" rather than null.
	        UUID = "";
	        AndroidID = "";
	        IMEI = "";
	        SerialNum = "";


	    //Get IMEI number for devices that have SIM cards
	     
	    try {
	    // Each identifier source has its own try, so a missing service or a denied lookup for one
	    // source still lets the others run.
	    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    if (telephonyManager != null)
	    {
	        String imeiTemp = telephonyManager.getDeviceId();
	        // A null device id leaves IMEI as "", which lets the UUID fall back to the serial
	        // number.
	        if (imeiTemp != null) {IMEI = imeiTemp;}
	    }
	    }
	    catch (Exception e) {
	    	
	    }
	        
	        
	    //Get Serial Number
	        
	        try {
	            // SystemProperties is reached by reflection; any failure, such as the class or
	            // method not being found, is swallowed and leaves SerialNum empty.
	            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
	            Method get = systemProperties.getMethod("get", String.class);

	            String value = (String)get.invoke(systemProperties, "ro.serialno");
	            if (value != null) {SerialNum = value;}

	            }
	            catch (Exception e) {

	            }
	            
	    //Get the Hardware Android ID
	            
	            try {
	            
	            AndroidID =  Settings.Secure.getString(c.getContentResolver(),Settings.Secure.ANDROID_ID);
	            }
	            catch (Exception e) {
	            	
	            }

	    //populate the UUID with IMEI, serial num, or AndroidID(in that order of priority)
	            
	    UUID = IMEI;
	    // Example: IMEI "" and SerialNum "abc" give UUID "abc"; if both are "", the Android ID is
	    // used.
	    if (UUID.equalsIgnoreCase("")) {UUID = SerialNum;}
	    if (UUID.equalsIgnoreCase("")) {UUID = AndroidID;}
		
	    //Initialize EvdaVex
	    
		 // the application info is looked up but not used
		 try {
		 c.getPackageManager().getApplicationInfo(c.getPackageName(),
	   PackageManager.GET_META_DATA);
		 }
		 catch (PackageManager.NameNotFoundException e){
		 e.printStackTrace();
		 }
		 
	 	APP_ID = "YOUR_APP_ID";
		 
		 // This runs only after UUID is final, because the hash covers the chosen UUID.
		 HASHED_ID_SECRET = hashedUUIDandAppSecret();
		}
		catch ( Exception e)
		{
			
		}
	}
	
	/**
	 * Returns at once; each call starts a new thread, so several calls may finish in any order.
	 */
	public static void registerEngagement(final int actionid)
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				// actionidk hashes UUID, actionid and the secret joined with no separator, so UUID
				// "abc" and actionid 7 hash "abc7" followed by the secret. Only SerialNum goes
				// through URLEncoder.
				String URL_String = "http://d1.evdavex.com/redeem_android.php?uuid="+UUID+"&sid="+AndroidID+"&imei="+IMEI+"&sernum="+URLEncoder.encode(SerialNum)+"&v="+SDK_VERSION+"&appid="+APP_ID+"&k="+HASHED_ID_SECRET.toUpperCase()+"&actionid="+actionid+"&actionidk="+hashedActionIdAndSecret(actionid).toUpperCase();
				HttpResponse response = null;
	            try {
					HttpClient client  = new DefaultHttpClient();
					HttpGet req = new HttpGet(URL_String);
					response = client.execute(req); // execute the request
					client.getConnectionManager().shutdown();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	            
	            // response stays null when execute threw, and non-200 statuses produce no log.
	            if (response != null){
					int status = response.getStatusLine().getStatusCode(); // check the request status: 200 = OK
					if (status==HttpStatus.SC_OK){
						Log.i("EvdaVex", "Engagement Registered");
				
					}
	            }
			}
		});
		thread.start();
		}
	
	private static String hashedUUIDandAppSecret()
	{
		return md5(UUID+"YOUR_SITE_SECRET");
	}
	private static String hashedActionIdAndSecret(int actionid)
	{
		String combine = UUID+actionid+"YOUR_SITE_SECRET";
		return md5(combine);
	}
	
		/* generate the MD5 hash for a string */
	public static String md5(String s) {
				
		String digest = "";
		
		try {
			/* Create MD5 hash */
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(s.getBytes(), 0, s.length());
			// Signum 1 reads the digest as positive, and toString(16) drops leading zeros, so a
			// digest whose first byte is 0x0a gives 31 characters until the loop pads it to 32.
			digest = new BigInteger(1, digester.digest()).toString(16);
			
			/* Pad string with zeroes as necessary */
			while (digest.length()<32) {digest = "0" + digest;}
			
		}
		/* Catch no such algorithm exception */
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Returns "" when MD5 is unavailable.
		return digest;
	}
}
