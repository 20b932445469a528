/*
 * Fetches the ad configuration with a blocking HTTP GET on paramsURL, optionally sending a
 * User-Agent header, reads the body into a string and parses it as JSON. fetchParams drives the
 * chain convertStreamToString, parseConfigurationString and parseExtraJson, whose result is an
 * AdParams built from the "extra" object's refresh_rate. Network, read or JSON failures are logged
 * and yield null rather than an exception. Since the request runs on the calling thread, callers
 * must invoke fetchParams off the Android main thread.
 */
package com.zaldaren.ad.utils;

import android.util.Log;

import com.zaldaren.ad.obj.AdParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsParser {

	private String paramsURL;
	private String userAgent;
			
	/**
	 * Leaves userAgent null, so fetchParams sends no User-Agent header.
	 */
	public ParamsParser(String paramsURL) {
		this.paramsURL = paramsURL;
	}
	
	public ParamsParser(String paramsURL, String userAgent) {
		this.paramsURL = paramsURL;
		this.userAgent = userAgent;
	}
	
	
	
	public AdParams fetchParams() {
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    HttpGet httpGet = new HttpGet(paramsURL);
	    
	    if (userAgent!=null) {
	    	httpGet.setHeader ("User-Agent", userAgent);
	    }
	    
	    // Stays "" when there is no entity or the request fails, which makes
	    // parseConfigurationString return null.
	    String jsonString = "";

	    try {
	      HttpResponse response = httpClient.execute(httpGet);
	      HttpEntity entity = response.getEntity();
	      if (entity != null) {
	        InputStream in = entity.getContent();
	        jsonString = convertStreamToString(in);
	      }
	    } catch (ClientProtocolException e) {
	    	Log.e(AdUtils.TAG, "Caught ClientProtocolException in fetchConfig()", e);
	    } catch (IOException e) {
	      Log.e(AdUtils.TAG, "Caught IOException in fetchConfig()", e);
	    }
	    return parseConfigurationString(jsonString);
	  }
	
	
	/**
	 * Appends "\n" after every line, including the last, and returns null instead of partial text
	 * when a read fails.
	 */
	private String convertStreamToString(InputStream is) {
	    String result = null;
	    boolean failed = false;

	    BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8 * 1024);
	    StringBuilder sb = new StringBuilder();

	    try {
	      String line = null;
	      while ((line = reader.readLine()) != null) {
	        sb.append(line + "\n");
	      }
	    } catch (IOException e) {
	        Log.e(AdUtils.TAG, "Caught IOException in convertStreamToString()", e);
	        failed = true;
	    } finally {
	      try {
	        // Closing happens in finally so the stream is released on both the success and the
	        // failure path.
	        is.close();
	        // a read error yields null rather than partial content
	        if (!failed) {
	          result = sb.toString();
	        }
	      } catch (IOException e) {
	        Log.e(AdUtils.TAG, "Caught IOException in convertStreamToString()", e);
	      }
	    }

	    return result;
	  }
	
	
	private AdParams parseConfigurationString(String jsonString) {
	    Log.d(AdUtils.TAG, "Parsing config ");
	    JSONObject json = null;
	    AdParams params = null;

	    // Covers both null from a failed read and "" from a failed request.
	    if (jsonString != null && !jsonString.equals("")) {
	      try {
	    	  json = new JSONObject(jsonString);
	    	 
	    	  // getJSONObject throws when "extra" is missing or not an object, so such a response
	    	  // also gives null.
	    	  params = parseExtraJson(json.getJSONObject("extra"));
	      } catch (JSONException e) {
	        Log.e(AdUtils.TAG, "Unable to parse response from JSON. This may or may not be fatal.", e);
	      }
	    }

	    return params;
	  }
	
	/**
	 * A missing or non-integer refresh_rate is only logged, so the returned AdParams simply has no
	 * refresh rate set from the response.
	 */
	private AdParams parseExtraJson(JSONObject json) {
	    AdParams params = new AdParams();

	    try {
	      params.setRefreshRate(json.getInt("refresh_rate"));
	    } catch (JSONException e) {
	      Log.e(AdUtils.TAG, "Exception in parsing config.extra JSON. This may or may not be fatal.", e);
	    }

	    return params;
	  }
	
}
