/*
 * Shows ads in a WebView that fills a RelativeLayout, and does all network work on one background
 * scheduler thread. Loads go through checkAndLoadAd, which runs only while the view has a window
 * and is visible, and queues manager setup and ad loading as tasks. showReceivedAd displays the
 * returned HTML, fits its largest image to a 320x50 area, records the "network" value and informs
 * the listener. A tapped link opens ExtendableActivity and then sends a click statistic from the
 * scheduler.
 */
package com.zaldaren.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zaldaren.ad.obj.ExtendableActivity;
import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.adhandler.util.LocationUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AdLayout extends RelativeLayout {
	private final int defaul_scale=140;
	/**
	 * Has one core thread, so tasks due at the same time run in the order they were scheduled, and
	 * fetch blocks until this thread is free.
	 */
	private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);

	private WebView mWebView;
	private ViewGroup adContainer;
	private boolean autoRefresh;
	private AdListener listener;
	private float default_scale;
	/**
	 * False when a load was skipped because the view was hidden, so regaining window focus knows
	 * to load again.
	 */
	private boolean isDisplayed;
	/**
	 * Cleared on detach, on losing focus and by stopAds, which stops every later checkAndLoadAd
	 * until focus returns.
	 */
	private boolean hasWindow;
	private WeakReference<Activity> activityReference;
	private WeakReference<RelativeLayout> superViewReference;
	private AdManager adManager;
	private String mUserID;
	private String mAppID;
	private boolean mAllowLocation;
	private String mLongtitude;
	private String mLatitude;
	private String mGender;
	private String mVersion;
	private int mAge;
	private int mTextColor;
	private int mBgColor;
	private int mOrder;
	private boolean mTestMode;
	private int mWidth;
	private int mHeight;
	private int initial_width;
	private int initial_height;
	private String userAgent;
	private String zaldarenAd;
	private String responseUrl;
	/**
	 * Set from each ad response that is not null, and sent with the click statistic.
	 */
	private String network;
	private long clickTime;
	public ProgressDialog progressDialog;

	private class ZaldarenWebViewClient extends WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	boolean success;
	        	// When the view has a parent, the link opens in ExtendableActivity with the
	        	// WebView's user agent, and returning true keeps the WebView from loading it
	        	// itself.
	        	if (getParent() instanceof View) {
        			Intent i = new Intent(activityReference.get(), ExtendableActivity.class);
        			i.putExtra(ExtendableActivity.URL_MESSAGE, url);
        			i.putExtra(ExtendableActivity.UA_MESSAGE, userAgent);
        			activityReference.get().startActivity(i);
        			clicked = true;
        			clickHandler.sendEmptyMessage(0);
        			success=true;
        		} else {
        			success=super.shouldOverrideUrlLoading(view, url);
        		}
	        	return success;
	        }
	        @Override
	        public void onPageFinished(WebView view, String url) {
	         super.onPageFinished(view, url);
	         if (progressDialog.isShowing()) {
	             progressDialog.dismiss();
	            }
	        }
	 }

	/**
	 * Set on the first link tap and never reset here, so the handler only sends click requests
	 * after a tap.
	 */
	protected boolean clicked = false;
	@SuppressLint("HandlerLeak")
	private Handler clickHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (clicked){
				// The UI thread may not use the network.
				scheduler.execute(new Runnable() {
					@Override
					public void run() {
						doClickRequest();
					}
				});
			}
		}
	};
	private void initProgressDialog() {
		   progressDialog = new ProgressDialog(activityReference.get());
		   progressDialog.setIndeterminate(true);
		   progressDialog.setCancelable(true);
	 }
	public AdLayout(Activity activity, String appID, String userID,
			int width, int height, int bgColor, int textColor,
			int order, int age, String gender, boolean allowLocation,
			boolean testMode) {

		// init must run before setAllowLocation, which reads activityReference, and the location
		// flag starts false so only setAllowLocation applies the caller's choice.
		super(activity);
		// The scheduler's thread ends when it has nothing to do; the next task starts a new one.
		scheduler.setKeepAliveTime(60, TimeUnit.SECONDS);
		scheduler.allowCoreThreadTimeOut(true);
		this.mAge = age;
		this.mGender = gender;
		this.mOrder = order;
		this.mAppID = appID;
		this.mUserID = userID;
		this.mTestMode = testMode;
		this.mWidth = width;
		this.mHeight = height;
		this.autoRefresh = true;
		this.mLatitude = "";
		this.mLongtitude = "";
		this.mAllowLocation = false;
		this.init(activity, bgColor, textColor);
		this.setAllowLocation(allowLocation);
		this.loadAd();
		this.initProgressDialog();
	}
	public String getZaldarenAd(){
		return this.zaldarenAd;
	}

	/**
	 * The response is not read, and protocol or IO failures are only logged, so a failed statistic
	 * never reaches the caller.
	 */
	private void doClickRequest(){
		String url = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			url = String.format(
							"http://opt.adnet.example/internal/click/?platform=android&app=%s&version=%s&lib=%s&network=%s",
							mAppID,mVersion, AdUtils.getLibVersion(), network);
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("User-Agent", this.getUserAgent());
			httpClient.execute(httpGet);
			Log.d("zaldaren", "internal click statistic URL " + url);
		} catch (ClientProtocolException e) {
			Log.d("zaldaren", "ClientProtocolException " + e);
		} catch (IOException e) {
			Log.d("zaldaren", "IOException " + e);
		}

	}
	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context, int bgColor, int textColor) {
		// The activity is held weakly, and if it has already gone the WebView is never created.
		// The cast fails with ClassCastException when the context is not an Activity.
		this.superViewReference = new WeakReference<RelativeLayout>(
				this);
		this.activityReference = new WeakReference<Activity>(
				(Activity) context);
		this.mTextColor = textColor;
		this.mBgColor = bgColor;

		Activity currentActivity = activityReference.get();
		RelativeLayout superView = superViewReference.get();
		if (currentActivity == null || superView == null) {
			return;
		}
		this.mVersion = AdUtils.getAppVersion(currentActivity);

		this.mWebView = new WebView(currentActivity);
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		this.mWebView.getSettings().setSupportZoom(true);
		this.mWebView.getSettings().setBuiltInZoomControls(true);

		this.mWebView.setSaveEnabled(true);
		this.mWebView.setFocusable(true);
		RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webViewLayoutParams.addRule(ALIGN_PARENT_TOP);
		this.mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.mWebView.setVerticalScrollBarEnabled(false);
		this.mWebView.setHorizontalScrollBarEnabled(false);
		this.mWebView.setWebViewClient(new ZaldarenWebViewClient());
		superView.addView(this.mWebView, webViewLayoutParams);
		// This user agent is sent with click statistics and passed to ExtendableActivity, so links
		// open with the same identity as the ad.
		this.userAgent = mWebView.getSettings().getUserAgentString();
		Log.d("AdLayout", "User-Agent = " + userAgent);
		this.isDisplayed = true;
		this.hasWindow = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.hasWindow = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		this.hasWindow = hasWindowFocus;
		// Focus returning after a skipped load starts a new load, while losing focus clears the
		// WebView's child views.
		if (this.hasWindow) {
			if (!this.isDisplayed) {
				this.isDisplayed = true;
				this.loadAd();
			}
		} else {
			this.mWebView.removeAllViews();
		}
	}

	public void stopAds() {
		this.hasWindow = false;
	}

	public void loadAd() {
		this.checkAndLoadAd(false);
	}

	public void loadAdDelayed() {
		if (this.autoRefresh) {
			checkAndLoadAd(true);
		}
	}

	private void checkAndLoadAd(boolean delayed) {
		// A hidden or detached view only records the skip, and nothing is queued.
		if (!this.hasWindow || this.getVisibility() != View.VISIBLE) {
			this.isDisplayed = false;
			return;
		}
		// Manager setup is queued with no delay ahead of the load task, and the single thread runs
		// it first.
		if (adManager == null) {
			scheduler.schedule(new ManagerInitRunnable(this, mUserID, mAppID,
					mVersion, mTextColor, mOrder, mTestMode), 0,
					TimeUnit.SECONDS);
		}

		// Delayed loads wait for the manager's time cycle, or 30 seconds by default.
		long delayInterval = 0;
		if (delayed) {
			// For example, a time cycle of 45 gives a 45 second delay, while a missing manager or
			// a cycle of 0 gives 30.
			delayInterval = adManager != null && adManager.mTimeCycle > 0 ? adManager.mTimeCycle : 30;
		}
		// A fresh fix replaces the stored coordinates, while no fix keeps the last ones, or empty
		// strings.
		if (mAllowLocation) {
			Location l = LocationUtil.getCurrentLocation();
			if (l != null) {
				mLatitude = Double.toString(l.getLatitude());
				mLongtitude = Double.toString(l.getLongitude());
			}
		}
		scheduler.schedule(new LoadAdRunnable(this, mTextColor, mBgColor,
				mAge, mGender, mLatitude, mLongtitude), delayInterval,TimeUnit.SECONDS);
	}
	// Reads the whole body on the scheduler, as the UI thread may not use the network, and closes the connection.
	private InputStream fetch(final String urlString) throws IOException {
		try {
			return scheduler.submit(new Callable<InputStream>() {
				@Override
				public InputStream call() throws IOException {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						HttpGet request = new HttpGet(urlString);
						HttpResponse response = httpClient.execute(request);
						// The body is copied into memory before the finally block shuts the
						// connection manager down, so the stream stays readable afterwards.
						return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}).get();
		} catch (Exception e) {
			// Failures, interruption and HTTP errors all reach the caller as one IOException.
			throw new IOException(e);
		}
	}
	// Sets the initial scale so that the largest ad image fits a 320x50 area.
	void scaleWebView(String ad) throws IOException{
		Log.d("zaldaren", "Image scale Ad src ="+ad);
		Pattern p = Pattern.compile("<img src=\"([^\"]+)");
		Matcher m = p.matcher(ad);
		float w=0;
		float h=0;
		// Without any readable image the scale stays at the current WebView scale in percent.
		int scaleRez=(int)(mWebView.getScale()*100) ;
		while(m.find()) {
			int groupcount=m.groupCount();
			for(int i=1;i<=groupcount;i++) {
				// Each matched src is downloaded in full and waited for, one by one.
				InputStream is =fetch(m.group(i));
				if (is!=null){
					Drawable d=null;
					Bitmap bitmap=null;
					try {
						d = Drawable.createFromStream(is, "src");
						BitmapDrawable bit =(BitmapDrawable)d;
						bitmap=bit.getBitmap();
						Log.d("zaldaren", "Image scale src =  "+m.group(i)+" matcher "+i);
					} catch (Exception e){}
					// Images that can't be decoded as a bitmap are skipped and leave w and h
					// unchanged, so neither divisor can be zero.
					if (d==null || bitmap==null){
							continue;
					}
					int bw=bitmap.getWidth();
					int bh=bitmap.getHeight();
					// w and h keep the largest width and height seen so far, which may come from
					// different images.
					if (bw>w){
						w=bw;                        
					}
					if (bh>h){
						h=bh;
					}
					float hResize=50/h;
					float wResize=320/w;
					scaleRez=(int)(mWebView.getScale()*100);
					// The smaller factor wins so both sides fit: 300x100 at scale 1.0 gives
					// hResize 0.5 and wResize about 1.07, so the scale becomes 50.
					if (wResize>hResize) {
						scaleRez=(int)(scaleRez*hResize);
						Log.d("zaldaren", "Image scale : hResize ");
					}else{
						scaleRez=(int)(scaleRez*wResize);
						Log.d("zaldaren", "Image scale : wResize ");
					}
					Log.d("zaldaren","Image scale : Width "+w+" height "+h+ " Scale "+ scaleRez+" wResize "+wResize+" hResize "+hResize);
				}
			}
			// Applied after every matched tag, so the last applied value reflects all images read
			// so far.
			mWebView.setInitialScale(scaleRez);
		}
		Log.d("zaldaren", "-----------------------Image scale end --------------------");

	}
	void showReceivedAd(String ad) {
		AdLayout superView = (AdLayout) superViewReference.get();
		if (superView != null) {
			Log.d("zaldaren", "Showing Ad. "
					+ (this.autoRefresh ? " New ad will be automatically loaded shortly."
							: ""));

			// A null response leaves network at its previous value, yet the ad text is still shown
			// and the listener is told of failure.
			if (!AdManager.isResponseNull) {
				network = getNetworkFromResponse(ad);
		}

			this.mWebView.clearView();
			// Scaling errors are only logged, so the ad is still loaded without the new initial
			// scale.
			try {
					scaleWebView(ad);
			} catch (Exception e) {
				Log.d("zaldaren", e.toString());
			}
			this.mWebView.loadDataWithBaseURL(null, ad, "text/html", "utf-8",
					null);
			this.zaldarenAd=ad;
			if (!AdManager.isResponseNull) {
			if (this.listener != null) {
				this.listener.onReceivedAd(superView);
			}
			} else {
				if (this.listener != null) {
					this.listener.onFailedToReceiveAd(superView);
				}
			}
		}
	}

	// Reads the value of the "network" attribute from the ad response.
	private String getNetworkFromResponse(String ad) {
		// Removing spaces lets { "network" : "x" } match as well, and a value such as "my net"
		// comes back as "mynet".
		String excludedWhitespaces = ad.replace(" ", "");
		String searchedAttribute = "{\"network\":\"";
		int start = excludedWhitespaces.indexOf(searchedAttribute);
		if (start < 0) {
			return "";
		}
		int i = start + searchedAttribute.length();
		StringBuilder networkBuilder = new StringBuilder("");
		char c;
		// Copies up to the closing quote, or to the end of the text when none follows.
		while (i < excludedWhitespaces.length()
				&& (c = excludedWhitespaces.charAt(i++)) != '\"') {
			networkBuilder.append(c);
		}

		return networkBuilder.toString();
		
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public void setAdListener(AdListener adListener) {
		this.listener = adListener;
	}

	public void setBGColor(int color) {
		this.mBgColor = color;
	}

	public void setFontColor(int color) {
		this.mTextColor = color;
	}

	void setActivityReference(WeakReference<Activity> activityReference) {
		this.activityReference = activityReference;
	}

	WeakReference<Activity> getActivityReference() {
		return this.activityReference;
	}

	void setAdManager(AdManager adManager) {
		this.adManager = adManager;
	}

	AdManager getAdManager() {
		return this.adManager;
	}

	public void setUserID(String userID) {
		this.mUserID = userID;
	}

	public void setAppID(String appID) {
		this.mAppID = appID;
	}

	public void setGender(String gender) {
		if (gender != null && gender.length() > 0) {
			// Keeps only the lower-case first letter, so "Male" becomes "m", and null or empty
			// input keeps the old value.
			this.mGender = gender.toLowerCase().substring(0, 1);
		}
	}

	public void setAge(int age) {
		// Only ages 1 to 99 are taken, and other values leave the current age unchanged.
		if (age > 0 && age < 100) {
			this.mAge = age;
		}
	}

	public void setAllowLocation(boolean allow) {
		this.mAllowLocation = allow;
		if (allow) {
			Activity currentActivity = activityReference.get();
			// The activity may already be gone, in which case LocationUtil.init receives null.
			LocationUtil.init(currentActivity);
		} else {
			LocationUtil.removeAllLocationListeners();
			this.mLatitude = "";
			this.mLongtitude = "";
		}
	}

	public void setLocation(double latitude, double longtitude) {
		// Turning automatic location off first clears the old coordinates and keeps checkAndLoadAd
		// from replacing these fixed ones.
		setAllowLocation(false);
		this.mLatitude = Double.toString(latitude);
		this.mLongtitude = Double.toString(longtitude);
	}

	public String getUserAgent() {
		return userAgent;
	}
	public String getResponseUrl() {
		return responseUrl;
	}
	void setResponseUrl(String responseUrl) {
		this.responseUrl = responseUrl;
	}
	public ViewGroup getAdContainer() {
		return adContainer;
	}
	public void setAdContainer(ViewGroup adViewContainer) {
		this.adContainer = adViewContainer;
	}
}
