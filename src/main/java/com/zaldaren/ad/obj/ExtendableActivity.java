package com.zaldaren.ad.obj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class ExtendableActivity extends Activity {
	
	public static final String URL_MESSAGE = "url_message";
	public static final String UA_MESSAGE = "user_agent_message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this call has to stay
		// ahead of setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// enable zoom controls
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
				
		// getStringExtra gives null when the launching Intent lacks this extra.
		String user_agent = getIntent().getStringExtra(UA_MESSAGE);
		mWebView.getSettings().setUserAgentString(user_agent);
						
		mWebView.setSaveEnabled(true);
		mWebView.setFocusable(true);
		
		String url = getIntent().getStringExtra(URL_MESSAGE);
		mWebView.loadUrl(url);
   		
   		// links open inside the WebView; market links are handed to the system
        mWebView.setWebViewClient(new FullScreenWebViewClient());     
        
 
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				   ViewGroup.LayoutParams.FILL_PARENT);

		
		setContentView(mWebView, params);
	}
	
	
	private class FullScreenWebViewClient extends WebViewClient 
	{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {
	        if (url.startsWith("market://")) {
	        	Message msg = new Message();
	    		msg.obj = url;
	    		// The handler runs on the main looper after this method returns, so the view
	    		// intent is still started even though finish() follows immediately.
	    		hand.sendMessage(msg);
	    		finish();
	        } else {
	    		
	    	    view.loadUrl(url);
			}
	        // Returning true tells the WebView the host handled the URL, which is why the else
	        // branch loads it explicitly.
	        return true;
	    }
	}
	
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String url = (String) msg.obj;
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK is required because the intent is started from the application context
			// rather than from an Activity.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(myIntent);
		}
	};
	
	private WebView mWebView;

}
