package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zaldaren.adhandler.adapters.AdHandlerAdapter;
import com.zaldaren.adhandler.adapters.ApplovinAdapter;
import com.zaldaren.adhandler.adapters.LeadboltAdapter;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.Extra;
import com.zaldaren.adhandler.obj.Gender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHandlerManager {

	// Specifying Socket timeout
	public static final int SOCKET_TIMEOUT = 150;
	// Specifying Connection timeout
	public static final int CONNECTION_TIMEOUT = 10000;

	/** The time allowed before a config fetch expires and we re-fetch. Default is 20 minutes. */
	private static long mConfigExpireTimeout = 20*60*1000;
	
	/** Configuration values pulled from the server. */
	public Extra extra;
	
	/** Banner and interstitial networks from the configuration. */
	private List<Adnetwork> networks;
	private List<Adnetwork> interNetworks;
	
	/** Our current position in the rollover. */
	private Iterator<Adnetwork> rollover;
	private Iterator<Adnetwork> interRollover;
	
	private String mName;
	private int mAge;
	private Gender mGender;
	private String mVersion;
	private String mUserAgent;
	
	private WeakReference<Context> mContextReference;
	
	/**
	 * Initializes the ad handler.
	 */
	public AdHandlerManager(WeakReference<Context> ref, String name, int width, int height, String version) {
		mName = name;
		mVersion = version;
		mContextReference = ref;
	}

	/**
	 * Initializes the ad handler; the text color is not used.
	 */
	public AdHandlerManager(WeakReference<Context> ref, String name, int width, int height, String version, String textColor) {
		mName = name;
		mVersion = version;
		mContextReference = ref;
	}

	/**
	 * Set how long a cached configuration will live before a new one
	 * is fetched. Use -1 to fetch a new configuration every time.
	 */
	public static void setConfigExpireTimeout(long expireTimeout) {
		mConfigExpireTimeout = expireTimeout;
	}

	/**
	 * Loads the cached configuration, fetches a new one from the server
	 * when it is missing or expired, and parses the result.
	 */
	public void fetchConfig() {
		Context context = mContextReference.get();
		if(context != null){
			SharedPreferences preferencess = context.getSharedPreferences(mName, Context.MODE_PRIVATE);
			String XIM_CONFIG = "xim_config";
			String XIM_TIMESTAMP = "xim_timestamp";
			String json = preferencess.getString(XIM_CONFIG, null);
			long timestamp = preferencess.getLong(XIM_TIMESTAMP, -1);
			Log.d("main", "Json from preferencess:"+mName+" (XIM_CONFIG):"+" \""+json+"\", \"" +"(XIM_TIMESTAMP):"+timestamp);
			AdHandlerData.addText("Preferencess:"+mName+" (XIM_CONFIG):"+" \""+json+"\", \"" +"(XIM_TIMESTAMP):"+timestamp+"\n\n\n");
			
			boolean needsRefresh = json == null || mConfigExpireTimeout == -1 || System.currentTimeMillis() >= timestamp+mConfigExpireTimeout;
			if(needsRefresh){
				Log.i("main", "No config found, fetching new");
				// Instantiate an HttpClient
				DefaultHttpClient httpClient = new DefaultHttpClient();
				final String LIB_VERSION = "1.1.3";
				String jsonUrl = String.format("http://config.adserver.example/sdk/?app=%s&platform=android&version=%s&lib=%s", mName, AdHandlerData.getAppVersion(mContextReference.get()), LIB_VERSION);
				AdHandlerData.addText("json URL : "+jsonUrl+"\n");
				HttpGet get = new HttpGet(jsonUrl);
				if (mUserAgent != null) get.setHeader("User-Agent", mUserAgent);
		
				try {
					// Tell HttpClient to execute the HttpGet
					// Only a 200 answer is cached; an error page leaves the cached config as it is.
					HttpResponse response = httpClient.execute(get);
					HttpEntity entity = response.getEntity();
					if(entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						InputStream content = entity.getContent();
						json = convertStreamToString(content);
						SharedPreferences.Editor editor = preferencess.edit();
						editor.putString(XIM_CONFIG, json);
						editor.putLong(XIM_TIMESTAMP, System.currentTimeMillis());
						editor.commit();
					}
		
				} catch(ClientProtocolException e) {
					Log.e("main", "Caught ClientProtocolException in fetchConfig()", e);
				} catch(IOException e) {
					Log.e("main", "Caught IOException in fetchConfig()", e);
				}
				httpClient.getConnectionManager().shutdown();
			}
			Log.d("main", "Json parsing:"+mName+" (XIM_CONFIG):"+" \""+json+"\", \""+"(XIM_TIMESTAMP):"+timestamp);
			parseConfigJson(json);
		}
	}
	public Adnetwork getInterstitialRollover(){
		Adnetwork network = null;
		if(interRollover!=null && interRollover.hasNext()){
			network = interRollover.next();
		}
		return network;
	}
	public void resetInterstitialRollover(){
		if(interNetworks!=null)
		interRollover = interNetworks.iterator();
	}
	public void prepareInterstitialAd(WeakReference<Activity> ref, Adnetwork nextNetwork, Handler adHandler) {
		Activity activity = ref.get();
		if(nextNetwork != null){
			AdHandlerData.interstitialAdapter = AdHandlerAdapter.getAdapter(activity, nextNetwork, adHandler);
			if (AdHandlerData.interstitialAdapter != null) {
				AdHandlerData.interstitialAdapter.prepareInterstitialAd();
			}
		}
	}

	public Extra getExtra() {
		return extra;
	}
	public AdHandlerAdapter getInterstitialAdapter(WeakReference<Activity> ref, Adnetwork nextNetwork, Handler adHandler){
		Activity activity = ref.get();
		return (nextNetwork!=null)?AdHandlerAdapter.getAdapter(activity, nextNetwork, adHandler) : null;
	}
	public Adnetwork getNetwork(){
		Adnetwork nextNetwork = null;
		if (networks == null) return null;
		for (Iterator<Adnetwork> iterator = networks.iterator(); iterator.hasNext();) {
			nextNetwork = iterator.next();
			break;
		}
		if (rollover != null && rollover.hasNext()) {
			rollover.next();
		}
		return nextNetwork;
	}
	public Adnetwork getRollover()
	{
		Adnetwork nextNetwork = null;
		if (rollover == null) return null;
		if (rollover.hasNext()) {
			nextNetwork = rollover.next();
			Log.d("main", "NEXT IS  "+nextNetwork.id);
		}
		return nextNetwork;
	}

	/**
	 * Reset the rollover to the start of the network list, rotating the
	 * list first when rotation is enabled.
	 */
	public void resetRollover() {
		if (networks != null) {
			if (extra != null && extra.rotation) {
				int elementsToMove = 0;
				while (rollover != null && rollover.hasNext()) {
					rollover.next();
					elementsToMove++;
				}
				Collections.rotate(networks, elementsToMove);
			}
			rollover = networks.iterator();
		}
	}

	/**
	 * Convert the contents of an InputStream to a String.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
	
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Log.e("main", "Caught IOException in convertStreamToString()", e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e("main", "Caught IOException in convertStreamToString()", e);
				return null;
			}
		}
		return sb.toString();
	}

	/**
	 * Using the provided JSON string, populate the local configuration with
	 * the current server side settings and update the rollover pointers.
	 */
	private void parseConfigJson(String json) {
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject jsonExtra = jsonObject.getJSONObject("extra");
				parseExtraJson(jsonExtra);
				JSONArray jsonRations = jsonObject.getJSONArray("networks");
				parseNetworksJson(jsonRations);
				JSONArray jsonInters = jsonObject.getJSONArray("inetworks");
				parseInterstitialNetworksJson(jsonInters);
			} catch (JSONException e) {
				Log.e("main", "Unable to parse response from JSON. This may or may not be fatal.", e);
				if (extra == null) extra = new Extra();
			}
		}
	}

	private void parseExtraJson(JSONObject json) {
		Extra extra = new Extra();
		try {
			extra.refreshRate = json.getInt("refresh_rate"); 
			extra.adsFreeRate = json.getInt("ads_free_rate"); 
			extra.testMode = json.getBoolean("test_mode");
			extra.rotation = json.getBoolean("rotation");
			extra.toaster = json.getInt("toaster");
			extra.optional = json.getString("optional");
		} catch (JSONException e) {
			Log.e("main", "Exception in parsing config.extra JSON. This may or may not be fatal.", e);
		}
		this.extra = extra;
	}

	private void parseNetworksJson(JSONArray jsonRations) {
		List<Adnetwork> networks = new ArrayList<Adnetwork>();
		for (int i = 0; i < jsonRations.length(); i++) {
			try {
				JSONObject jsonRation = jsonRations.getJSONObject(i);
				if (jsonRation == null) {
					continue;
				}

				Adnetwork ration = new Adnetwork();
				ration.id = jsonRation.getInt("id");
				ration.priority = jsonRation.getInt("priority");
				ration.keywords = jsonRation.getString("keywords");
				ration.location = jsonRation.getBoolean("location");
				// When a network filter is set, only the listed networks are kept
				int[] networkArray = AdHandlerData.getNetworks();
				boolean skip = false;
				if(networkArray != null && networkArray.length >0){
					skip = true;
					for(int j = 0; j < networkArray.length; j++){
						if(networkArray[j] == ration.id){
							skip  = false;
							break;
						}
					}
				}
				if(skip)
					continue;
				switch (ration.id) {
				case 101:
					ration.param1 = jsonRation.getString("param1");
					break;
				case 102:
					ration.param1 = jsonRation.getString("param1");
					break;
				case 103:
					ration.param1 = jsonRation.getString("param1");
					break;
				case 104:
					ration.param1 = jsonRation.getString("param1");
					ration.param2 = jsonRation.getString("param2");
					break;
				case 105:
					ration.param1 = null;
					break;
				case 107:
					ration.param1 = jsonRation.getString("param1");
					break;
				case 113:
					ration.param1 = jsonRation.getString("param1");
					ration.param2 = jsonRation.getString("param2");
					break;
				case 118:
					ration.param1 = jsonRation.getString("param1");
					break;
				case 120:
					ration.param1 = jsonRation.getString("param1");
					ration.param2 = jsonRation.getString("param2");
					break;
				case 138:
					ration.param1 = jsonRation.getString("param1");
					break;
				case 206:
					if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
						ration.param1 = jsonRation.getString("param1");
						ration.param2 = jsonRation.getString("param2");
					} else {
						continue;
					}
					break;
				case 207:
					ration.param1 = jsonRation.getString("param1");
					break;
				case 422:
					ration.param1 = jsonRation.getString("param1");
					break;
				default:
					Log.w("main", "Don't know how to fetch key for unexpected ration type: " + ration.id);
					continue;
				}
				int count = 0;
				for (Adnetwork r : networks) {
					if (r.id == ration.id) {
						count++;
					}
				}
				ration.order = count;

				networks.add(ration);
			} catch (JSONException e) {
				// Only this entry is dropped; the following ones are still read.
				Log.e("main", "JSONException in parsing config.rations JSON. This may or may not be fatal.", e);
			}
		}

		Collections.sort(networks);
		this.networks = networks;
		rollover = this.networks.iterator();
	}
	private void parseInterstitialNetworksJson(JSONArray jsonInters) {
		List<Adnetwork> networks = new ArrayList<Adnetwork>();
		for (int i = 0; i < jsonInters.length(); i++) {
			try {
				JSONObject jsonRation = jsonInters.getJSONObject(i);
				if (jsonRation == null) {
					continue;
				}

				Adnetwork ration = new Adnetwork();
				ration.id = jsonRation.getInt("id");
				ration.priority = jsonRation.getInt("priority");
				ration.location = jsonRation.getBoolean("location");
				// When a network filter is set, only the listed networks are kept
				int[] networkArray = AdHandlerData.getInterNetworks();
				boolean skip = false;
				if(networkArray != null && networkArray.length >0){
					skip = true;
					for(int j = 0; j < networkArray.length; j++){
						if(networkArray[j] == ration.id){
							skip = false;
							break;
						}
					}
				}
				if(skip)
					continue;
				switch (ration.id) {
				case 101:
					ration.param1 = jsonRation.getString("param1");
					break;
				case 102:
					ration.param1 = jsonRation.getString("param1");
					break;
				case 104:
					ration.param1 = jsonRation.getString("param1");
					ration.param2 = jsonRation.getString("param2");
					break;
				case 105:
					ration.param1 = null;
					break;
				case 111:
					ration.param1 = jsonRation.getString("param1");
					ration.param2 = jsonRation.getString("param2");
					break;
				case 118:
					ration.param1 = jsonRation.getString("param1");
					break;
				case 128:
					if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
						ration.param1 = jsonRation.getString("param1");
						ration.param2 = jsonRation.getString("param2");
					} else {
						continue;
					}
					break;
				case 200:
					if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
						ration.param1 = jsonRation.getString("param1");
						ration.param2 = jsonRation.getString("param2");
						LeadboltAdapter.parseParam(ration.param1);
						AdHandlerData.getAdHandler().sendEmptyMessage(AdHandlerData.INTER_AD_LEADBOLT);
						if(!LeadboltAdapter.isInterstitial()) continue;
					} else {
						continue;
					}
					break;
				case 206:
					if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
						ration.param1 = jsonRation.getString("param1");
						ration.param2 = jsonRation.getString("param2");
						ApplovinAdapter.parseParam(ration.param1);
						AdHandlerData.getAdHandler().sendEmptyMessage(AdHandlerData.INTER_AD_APPLOVIN);
						if(!ApplovinAdapter.isInterstitial()) continue;
					} else {
						continue;
					}
					break;
				case 422:
					ration.param1 = jsonRation.getString("param1");
					break;
				default:
					Log.w("main", "Don't know how to fetch key for unexpected ration type: " + ration.id);
					continue;
				}

				networks.add(ration);
			} catch (JSONException e) {
				// Only this entry is dropped; the following ones are still read.
				Log.e("main", "JSONException in parsing config.rations JSON. This may or may not be fatal.", e);
			}
		}

		Collections.sort(networks);
		this.interNetworks = networks;
		interRollover = this.interNetworks.iterator();
	}
	public Adnetwork getNetworkById(int id) {
		if (networks != null) {
			for (Adnetwork net : networks) {
				if (net.id == id) {
					return net;
				}
			}
		}
		return null;
	}
	public Adnetwork getInterNetworkById(int id) {
		if (interNetworks != null) {
			for (Adnetwork net : interNetworks) {
				if (net.id == id) {
					return net;
				}
			}
		}
		return null;
	}
	public int getFirstInterNetworkID() {
		if (interNetworks == null || interNetworks.isEmpty()) {
			return -1;
		}
		Adnetwork net = interNetworks.get(0);
		return (net != null) ? net.id : -1;
	}
	public void setVersion(String version) {
		mVersion = version;
	}
	public void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}
	public Gender getGender() {
		return mGender;
	}
	public void setGender(Gender g) {
		mGender = g;
	}
	public int getAge() {
		return mAge;
	}
	public void setAge(int age) {
		mAge = age;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}


	public String getUserAgent() {
		return mUserAgent;
	}
	public List<Adnetwork> getNetworks() {
		return networks;
	}
}
