/*
 * Reports an app install to a remote tracking endpoint. DTT_sendReport reads the telephony device
 * ID, the Android ID and the Wi-Fi MAC address, and appends each one it finds to the query string.
 * It then hands the URL to an AsyncTask that performs the GET off the calling thread.
 * DTT_writeString only logs its argument.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class DownloadsTrackingTools
{
	public void DTT_sendReport(String appId)
	{
		String url = "http://service.sponsorpay.com/installs?";
		
		// device_id
		String deviceid = null;
		// Each identifier is optional; one that cannot be read stays null and its parameter is
		// left out of the URL.
		TelephonyManager telephonyManager = (TelephonyManager)LoaderAPI.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			deviceid = telephonyManager.getDeviceId(); 
		}
			
		// android_id
		String androidId = Settings.Secure.getString(LoaderAPI.getActivity().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
		// mac
		String mac = null;
		WifiManager wifiManager = (WifiManager)LoaderAPI.getActivity().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    if (wifiInfo != null) {
		    	String macAddress = wifiInfo.getMacAddress();
		    	if (macAddress != null) {
		    		// Colons are percent-encoded as %3A for use in the query string.
		    		mac = macAddress.replace(":", "%3A");
		    	}
		    }
		}
		
		// With appId 42 and only an Android ID available, the part after the question mark becomes
		// appid=42&android_id= followed by that ID.
		url += "appid=" + appId;
		
		if (deviceid != null) {
			url += "&";
			url += "device_id=" + deviceid;
		}
		
		if (androidId != null) {
			url += "&";
			url += "android_id=" + androidId;
		}
		
		if (mac != null) {
			url += "&";
			url += "mac_address=" + mac;
		}
		
		// Returns at once; the request runs in the background and its result is not reported back.
		new SendRequestTask().execute(url);
	}
	
	public void DTT_writeString(String string)
	{
		Log.i("DTT", string);
	}
	
	private class SendRequestTask extends AsyncTask<String, Void, Void>
	{
	     @Override
	     protected Void doInBackground(String... urls)
	     {
	    	 // Any exception is caught and dropped, so the caller never learns whether the report
	    	 // was delivered.
	    	 try
	    	 {
    	    	DefaultHttpClient httpClient = new DefaultHttpClient();
    	        HttpGet httpget = new HttpGet(urls[0]);
    	        HttpResponse response = httpClient.execute(httpget);
    	        String statusCode = "" + response.getStatusLine().getStatusCode();
    	        // A new client is created for each request, and its connections are shut down once
    	        // the response status has been read.
    	        httpClient.getConnectionManager().shutdown();
	    	 }
	    	 catch(Exception e) {
	    	 }
	    	 return null;
	     }
	}
}
