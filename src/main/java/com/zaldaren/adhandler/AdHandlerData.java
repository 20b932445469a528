/*
 * Holds the ad library's process-wide state in static fields and gives the host app its entry
 * points: loading the config, preparing and showing interstitials, sizing banners, and collecting
 * contacts for social ads. fetchConfig reads the WebView user agent on the caller's thread and
 * hands a DataInitRunnable to a three-thread scheduler. That runnable builds the shared
 * AdHandlerManager once, retries every 20 seconds until its Extra is loaded, then sets
 * isConfigReady and posts CONFIG_READY to the listener Handler. prepareInterstitialAd polls
 * isConfigReady from its own thread, so fetchConfig must have been called or that thread keeps
 * waiting.
 */
package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.greystripe.android.sdk.GSSDK;
import com.zaldaren.adhandler.adapters.AdHandlerAdapter;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.Contact;
import com.zaldaren.adhandler.obj.Extra;
import com.zaldaren.adhandler.obj.Gender;
import com.zaldaren.adhandler.obj.PopupActivity;
import com.zaldaren.adhandler.util.AdHandlerUtils;
import com.zaldaren.adhandler.util.LocationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdHandlerData {

	/**
	 * Appended to the package name to form the preferences file name used by
	 * doFirstStartStatistic.
	 */
	private static final String AD_PREFS = "ZaldarenAdPrefs";
	/**
	 * Key inside that preferences file; a stored true means the first-start request has already
	 * been scheduled.
	 */
	private static final String RESTART = "ZaldarenAdPrefs";
	/**
	 * The view and flag are set only by testBuild; until then addText and clearLog do nothing.
	 */
	private static TextView textViewTestMode = null;
	private static boolean testBuildMode = false;
	/**
	 * Built by the first DataInitRunnable run that still has a live activity, and reused for the
	 * rest of the process.
	 */
	public static AdHandlerManager admanager = null;
	public static AdHandlerAdapter interstitialAdapter = null;
	public StringBuilder log;

    /**
     * The "what" codes for messages to the Handler set by setListener; in this class only
     * CONFIG_READY is sent.
     */
    public final static int INTER_AD_FAILED = 0;
    public final static int INTER_AD_RECEIVED = 1;
    public final static int CONFIG_READY = 2;
    public final static int AD_REQUESTED = 3;
    public final static int INTER_AD_AIRPUSH = 4;
    public final static int INTER_AD_LEADBOLT = 5;
    public final static int INTER_AD_APPLOVIN = 6;

    private static Handler adHandler;
    private static int bgColor;
    private static int textColor = Color.BLUE;
    private static ConnectivityManager cm;
    /**
     * Volatile because it is written on a scheduler thread and polled by the thread started in
     * prepareInterstitialAd.
     */
    private static volatile boolean isConfigReady = false;
    /**
     * True means the prepare handler has passed a network to the manager, not that an ad has
     * arrived.
     */
    private static boolean isFullscreenAdReady = false;
    /**
     * Shared by the first-start request, config loading and its retries, the info post and the
     * contacts scan; tasks run as soon as one of the three threads is free.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);

    private static GSSDK greystripeSDK;
    
    private static boolean socialAdEnable = false;
    /**
     * Read from a WebView in fetchConfig; it keeps its earlier value, null at first, if that read
     * throws.
     */
    private static String userAgent;
    
    
	/**
	 * Stored and returned as given; no copy is made.
	 */
	private static int[] networks = null;
	private static int[] interNetworks = null;

	/**
	 * Posts through textViewHandler so the append runs on that handler's thread, which lets
	 * background threads log.
	 */
	public static void addText(String text) {
		if (AdHandlerData.testBuildMode) {
			Message msg = new Message();
			msg.obj = text;
			AdHandlerData.textViewHandler.sendMessage(msg);
		}
	}

	/**
	 * Touches the view directly, unlike addText, so it must run on the thread that owns the view.
	 */
	public static void clearLog() {
		if (AdHandlerData.testBuildMode) {
			if (textViewTestMode != null)
				textViewTestMode.setText("");
		}
	}

	/**
	 * Created by the no-argument Handler constructor when the class loads, so it is bound to the
	 * Looper of the thread that first loads AdHandlerData.
	 */
	private static Handler textViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (textViewTestMode != null) {
				textViewTestMode.append((CharSequence) msg.obj);
			}
		}
	};

	public static void testBuild(TextView view) {
		textViewTestMode = view;
		testBuildMode = true;
	}

	/**
	 * Same as the full overload with an unknown gender and age 0.
	 */
	public static void fetchConfig(Context ctx, String shortName) {
		fetchConfig(ctx, shortName, Gender.UNKNOWN, 0);
	}
	
	// Reports the first launch of the app once; a flag in the preferences marks it as done.
	private static void doFirstStartStatistic(Context context, String shortName){
		SharedPreferences settingsPreferences = context.getSharedPreferences(context.getPackageName() + AD_PREFS, 0);
		boolean restart = settingsPreferences.getBoolean(RESTART, false);
		if(!restart){
			SharedPreferences.Editor editor = settingsPreferences.edit();
			editor.putBoolean(RESTART, true);
			// The flag is committed before the request is scheduled, so the request is scheduled
			// at most once per preferences file, even if it later fails.
			editor.commit(); 
			String formattedString = String.format("http://stats.example/internal/download/?platform=android&app=%s&landing=''", shortName);
			Log.d("adstat",  "first start statistic URL " + formattedString);			
			// Sent on the scheduler thread, as fetchConfig is called from the UI thread.
			scheduler.schedule(new Runnable() {
				public void run() {
					doRequest(formattedString);
				}
			}, 0, TimeUnit.SECONDS);
		}
	}
	
	/**
	 * The response is not read; only ClientProtocolException and IOException are caught, and both
	 * are just logged.
	 */
	private static void doRequest(String url) {		
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			httpClient.execute(httpGet);
			httpClient.getConnectionManager().shutdown();
		} catch(ClientProtocolException e) {
			Log.d("adstat",  "ClientProtocolException " + e);
		} catch(IOException e) {
			Log.d("adstat",  "IOException " + e);
		}		
	}

	/**
	 * ctx is cast to Activity, so passing a non-Activity context throws ClassCastException; the
	 * weak reference is read at once while ctx is still strongly held.
	 */
	public static void fetchConfig(Context ctx, String shortName, Gender g,
			int age) {
		doFirstStartStatistic(ctx, shortName);
		WeakReference<Activity> activity = new WeakReference<Activity>(
				(Activity)ctx);
		cm = (ConnectivityManager) activity.get().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Reset so that prepare threads started from now on wait for this load.
		isConfigReady = false;
		try {
			    // A throwaway WebView is created on the caller's thread only to read its default
			    // user agent string.
			    WebView wv = new WebView(ctx);
			    WebSettings ws = wv.getSettings();
			    userAgent = ws.getUserAgentString();
			} catch(Exception e) {
			    Log.e("main", "Cannot get/set user agent", e);
			}
		scheduler.schedule(new DataInitRunnable(activity.get(), shortName, g,
				age), 0, TimeUnit.SECONDS);
	}

	/**
	 * LocationUtil is initialised on the caller's thread before the post is handed to the
	 * scheduler.
	 */
	public static void sendZaldarenInfo(Context ctx) {
		WeakReference<Activity> activity = new WeakReference<Activity>(
				(Activity) ctx);
		LocationUtil.init(activity.get());
		scheduler.schedule(new InfoPostRunnable(ctx), 0, TimeUnit.SECONDS);
	}

	/**
	 * Returns "" when the package is not found; a null versionName becomes the string "null",
	 * because "" + null is "null".
	 */
	public static String getAppVersion(Context context) {
		String result = "";
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pInfo != null) {
			result = "" + pInfo.versionName;
		}
		return result;
	}

	/**
	 * Reads admanager directly and without a check, so this overload requires the config to have
	 * been initialised first.
	 */
	public static AdHandlerAdapter getInterstitialAdapter(Activity act) {
		int networkID = AdHandlerData.admanager.getFirstInterNetworkID();
		return getInterstitialAdapter( act, networkID );
		
	}

	/**
	 * Returns null when admanager is null, when networkId is 0 or less, or when no interstitial
	 * network has that id.
	 */
	public static AdHandlerAdapter getInterstitialAdapter(Activity act, int networkId) {
		WeakReference<Activity> activity = new WeakReference<Activity>(act);
		Adnetwork network = null;
		if (admanager == null) {
			Log.e("main",
					"AdHandlerData.admanager is null. Call AdHandlerData.getInterstitialAdapter() later");
		} else {
			if (networkId > 0) {
				network = admanager.getInterNetworkById(networkId);
			}
			if (network != null) {
				return admanager.getInterstitialAdapter(activity, network,
						adHandler);	
			}			
		}
		return null;	
	}
	
    /**
     * Returns false until config loading has found network 118 and initialised the GSSDK.
     */
    public static boolean showGreystripe(Activity activity) {
		if (greystripeSDK == null)
			return false;
		else
			return greystripeSDK.displayAd(activity);
	}
    
	public static boolean isInterstititialReady() {
		return isFullscreenAdReady;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is set on the intent before PopupActivity is started.
	 */
	public static void showPopup(Activity activity) {
		Intent intent = new Intent(activity, PopupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	public static void showInterstitialAd() {
		if (admanager == null) {
			Log.e("main",
					"AD MANAGER is not ready. Need to call AdHandlerData.fetchConfig() and AdHandlerData.prepareInterstitial() before making call to AdHandlerData.showInterstitial()");
		} else {
			if (interstitialAdapter != null) {
				interstitialAdapter.showInterstitialAd();
			}
		}
	}

	public static Handler getAdHandler() {
		return adHandler;
	}

	/**
	 * Returns the shorter screen side in pixels, so 1080x1920 gives 1080 in either orientation.
	 */
	public static int getBannerWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = 0;
		int height = 0;

		width = dm.widthPixels;
		height = dm.heightPixels;

		if (width > height) {
			width = height;
		}

		return width;
	}

	public static int getBannerHeight(Activity activity) {
		return getBannerHeight(activity, false);
	}

	/**
	 * Picks a height from the shorter side: for 720x1280 the shorter side is 720, which is at
	 * least 480, so the height is 75; with social ads on and onlyBanner false, 50 more is added,
	 * giving 125.
	 */
	public static int getBannerHeight(Activity activity, boolean onlyBanner) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = 0;
		int height = 0;
		int heightResult = 0;

		width = dm.widthPixels;
		height = dm.heightPixels;

		if (width > height) {
			width = height;
		}

		if (width < 320) {
			heightResult = 33;
		} else if (width < 480) {
			heightResult = 50;
		} else {
			heightResult = 75;
		}
		int social = getSocialPlaceHeight(activity);
		if (isSocialAdEnable() && !onlyBanner)
			heightResult += social;
		return heightResult;
	}

	/**
	 * Uses the same thresholds as getBannerHeight with smaller steps; for example 240x320 gives
	 * 240, which is below 320, so the result is 22.
	 */
	public static int getSocialPlaceHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = 0;
		int height = 0;
		int heightResult = 0;

		width = dm.widthPixels;
		height = dm.heightPixels;

		if (width > height) {
			width = height;
		}

		if (width < 320) {
			heightResult = 22;
		} else if (width < 480) {
			heightResult = 33;
		} else {
			heightResult = 50;
		}
		return heightResult;
	}

	/**
	 * Must be set before the config finishes loading to receive CONFIG_READY, because adHandler is
	 * checked only at that moment; it is also passed to the manager for interstitials.
	 */
	public static void setListener(Handler handler) {
		adHandler = handler;
	}

	public static void setBackgroundColor(int c) {
		bgColor = c;
	}

	public static void setTextColor(int c) {
		textColor = c;
	}

	public static int getBackgroundColor() {
		return bgColor;
	}

	public static int getTextColor() {
		return textColor;
	}

	/**
	 * Holds the activity weakly; if the activity has been collected when run starts, nothing is
	 * done and no retry is scheduled.
	 */
	private static class DataInitRunnable implements Runnable {
		private WeakReference<Activity> activityReference;
		private String shortName;
		private Gender gender;
		private int age;

		public DataInitRunnable(Activity activity, String shortName, Gender g,
				int age) {
			activityReference = new WeakReference<Activity>(activity);
			this.shortName = shortName;
			this.gender = g;
			this.age = age;
		}

		@Override
		public void run() {
			Log.i("main", "DataInitRunnable THREADING START");
			isConfigReady = false;
			Activity activity = activityReference.get();
			Adnetwork greystripe;
			if (activity != null) {

				// Gender, age and shortName are applied only when the manager is created, so
				// values from later fetchConfig calls are ignored.
				if (admanager == null) {
					admanager = new AdHandlerManager(
							new WeakReference<Context>(activity
									.getApplicationContext()), shortName,
							getBannerWidth(activity),
							getBannerHeight(activity),
							getAppVersion(activity));					

					admanager.setUserAgent(userAgent);
					admanager.setName(shortName);
					admanager.setVersion(getAppVersion(activity));
					admanager.setAge(age);
					admanager.setGender(gender);

				}

				// Runs on a scheduler thread; the load counts as successful only if getExtra()
				// returns non-null afterwards.
				admanager.fetchConfig();

				Extra extra = admanager.getExtra();
				if (extra == null) {
					// config not loaded yet, retry later
					scheduler.schedule(this, 20, TimeUnit.SECONDS);
				} else {

					// Applied again because a later fetchConfig call may have refreshed userAgent
					// while an existing manager was reused.
					admanager.setUserAgent(userAgent);
					// Network 118 is looked up first among banner networks and then among
					// interstitial ones; its param1 is passed to GSSDK.initialize.
					greystripe = admanager.getNetworkById(118);
					if ( greystripe == null) {
						greystripe = admanager.getInterNetworkById(118);
					}
					if (greystripe != null) {
						greystripeSDK = GSSDK.initialize(
								activity.getApplicationContext(),
								greystripe.param1);
					}

					// Set before the message is posted, so a listener that handles CONFIG_READY
					// already sees the config as ready.
					isConfigReady = true;
					if (adHandler != null) {
						adHandler.sendEmptyMessage(CONFIG_READY);
					}
				}
				Log.i("main", "DataInitRunnable THREADING END");
			}
		}
	}

	private static class InfoPostRunnable implements Runnable {
		private WeakReference<Context> activityReference;

		public InfoPostRunnable(Context activity) {
			activityReference = new WeakReference<Context>(activity);
		}

		@Override
		public void run() {
			Log.i("main", "InfoPostRunnable THREADING START");
			// The weak reference may return null by the time this runs, and that null is passed on
			// unchanged.
			AdHandlerUtils.sendZaldarenInfo(activityReference.get());
			Log.i("main", "InfoPostRunnable THREADING END");
		}

	}

	/**
	 * Reuses the ConnectivityManager cached by fetchConfig, or caches one from the application
	 * context; the network counts as available only if there is active network info that is both
	 * available and connected.
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		if (cm == null) {
			cm = (ConnectivityManager) activity.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Each call with READ_CONTACTS granted schedules a new scan; all scans add to the same static
	 * lists, up to their caps.
	 */
	public static void enableSocialAd(Context context) {
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
		    socialAdEnable = true;
		    scheduler.schedule(new ContactsInitRunnable( context), 0, TimeUnit.SECONDS);
		} else {
		    socialAdEnable = false;
		    Log.e("main", "Requires android.permission.READ_CONTACTS");
		}
		
	}

	public static void disableSocialAd() {
		socialAdEnable = false;
	}

	/**
	 * An id of -1 makes the prepare handler fall back to the manager's interstitial rollover.
	 */
	public static void prepareInterstitialAd(Activity act) {
		prepareInterstitialAd(act, -1);
	}
	
	public static void prepareInterstitialAd(Activity act, int networkId) {
		WeakReference<Activity> activity = new WeakReference<Activity>(act);
		// Bound to the caller's Looper, so the caller's thread must have one, and handleMessage
		// runs there rather than on the polling thread.
		Handler prepareHandler = new Handler() {
			public void handleMessage(Message msg) {
				Log.i("main", "prepareHandler START");
				// The rollover is reset first; an explicit positive id is tried, and the
				// rollover's choice is used when that id is absent or not found.
				admanager.resetInterstitialRollover();
				Adnetwork network = null;
				if ( networkId > 0 ) {					
					network = admanager.getInterNetworkById(networkId);
					
				}
				if (network == null ) {
					network = admanager.getInterstitialRollover();
				}
				admanager.prepareInterstitialAd(activity, network, adHandler);
				isFullscreenAdReady = true;
				Log.i("main", "prepareHandler END");
			}
		};

		// waits until the config is loaded, then prepares the ad on the handler's thread
		Thread thread = new Thread() {
			// Checks once per second with no timeout, so the thread lives until a config load
			// succeeds.
			public void run() {
				isFullscreenAdReady = false;
				while (!isConfigReady) {
					try {
						Thread.sleep(1000);
						Log.i("main", "PREPARE THREADING");
					} catch (InterruptedException e) {
						Log.e("main", "Prepare Thread unable to sleep", e);
					}
				}
				// The message content is ignored; it only moves the work onto prepareHandler's
				// thread.
				prepareHandler.sendEmptyMessage(0);
			}
		};
		thread.start();

	}

	public static boolean isSocialAdEnable() {
		return socialAdEnable;
	}
	
	/**
	 * Static lists shared by every instance and scan: at most 40 contacts with a photo and 20
	 * without.
	 */
	public static class ContactsInitRunnable implements Runnable {
		private WeakReference<Context> activityReference;
		private static final int MAX_PHOTO_CONTACT = 40;
		private static final int MAX_NO_PHOTO_CONTACT= 20;

		private static final ArrayList<Contact> contactWithPhotoList = new ArrayList<Contact>(MAX_PHOTO_CONTACT);
		private static final ArrayList<Contact> contactWithoutPhotoList = new ArrayList<Contact>(MAX_NO_PHOTO_CONTACT);
				
		
		public ContactsInitRunnable(Context activity) {
			activityReference = new WeakReference<Context>(activity);
		}
		
		@Override
		public void run() {
			// Queries name data rows sorted by given name, so the capped lists fill with the
			// alphabetically first given names.
			ContentResolver cr = activityReference.get().getContentResolver();
			Cursor cursor = cr
					.query(ContactsContract.Data.CONTENT_URI,
							null,
							ContactsContract.Data.MIMETYPE + " = ? ",
							new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE },
							ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
			// Scanning continues to the last row even after both lists are full; rows with no
			// given name are skipped.
			while (cursor.moveToNext()) {
				String firstName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
				if (firstName != null) {
					String photoId = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Data.PHOTO_ID));
					String contactId = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					// Whether the photo id is null decides the list; contacts without a photo keep
					// a null photo id.
					if (photoId != null) {
						if ( contactWithPhotoList.size() < MAX_PHOTO_CONTACT) {
							contactWithPhotoList.add(new Contact(contactId,
								photoId, firstName));
						}
					} else {
						if (contactWithoutPhotoList.size() < MAX_NO_PHOTO_CONTACT) {
						contactWithoutPhotoList.add(new Contact(contactId,
								photoId, firstName));
						}
					}
				}
			}
			cursor.close();
		}
				
		/**
		 * Tries the contact's photo stream by contact id, then the PHOTO blob of the Data row
		 * photo_id; returns null if both fail.
		 */
		public static Bitmap loadContactPhoto(ContentResolver cr, long id,
				long photo_id) {
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, id);
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(cr, uri);
			Bitmap bitmap;

			if (input != null) {
				bitmap = BitmapFactory.decodeStream(input);
				try {
					input.close();
				} catch (IOException e) {
				}
			} else {
				Log.d("PHOTO", "first try failed to load photo");

				byte[] photoBytes = null;

				Uri photoUri = ContentUris.withAppendedId(
						ContactsContract.Data.CONTENT_URI, photo_id);

				Cursor c = cr.query(photoUri, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);

				try {

					// An empty cursor leaves photoBytes null, which leads to the null result
					// below.
					if (c.moveToFirst())

						photoBytes = c.getBlob(0);

				} catch (Exception e) {

					Log.d("Exception in loadContactPhoto method", e.toString());

				} finally {

					c.close();

				}

				if (photoBytes != null)

					bitmap = BitmapFactory.decodeByteArray(photoBytes, 0,

					photoBytes.length);

				else {

					Log.d("PHOTO", "second try also failed");

					bitmap = null;

				}

			}

			return bitmap;
		}

		/**
		 * Returns the shared lists themselves, which the scheduler thread may still be filling.
		 */
		public static ArrayList<Contact> getContactWithPhotoList() {
			return contactWithPhotoList;
		}

		public static ArrayList<Contact> getContactWithoutPhotoList() {
			return contactWithoutPhotoList;
		}
		
				
	}

	public static void setNetworks(int[] networks) {
		AdHandlerData.networks = networks;
	}
	
	public static void setInterNetworks(int[] interNetworks) {
		AdHandlerData.interNetworks = interNetworks;
	}

	public static int[] getNetworks() {
		return networks;
	}
	
	public static int[] getInterNetworks() {
		return interNetworks;
	}

	
}
