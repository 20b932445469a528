/*
 * Connects native code in a Marmalade app to the AdColony SDK. Native code calls the public
 * methods, and SDK events go back through the two native callbacks. Configuration needs three
 * steps in order: AdColonyConfigureBegin creates the zone list and stores the version and app ID,
 * AdColonyConfigureAddZone appends zones, and AdColonyConfigureEnd passes everything to the SDK
 * and creates a default video ad. All video queries and show calls use the one shared video field.
 * Until a video exists, they return a sentinel or do nothing.
 */
package unnamed;

import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;

import java.util.ArrayList;

class AdColony implements AdColonyV4VCListener, AdColonyVideoListener {

    boolean m_IsConfigured = false;
    String m_pAppVersion = null;
    String m_pAppID = null;
    /**
     * Null until AdColonyConfigureBegin, and both AdColonyConfigureAddZone and
     * AdColonyConfigureEnd dereference it, so calling either of them first throws a
     * NullPointerException.
     */
    ArrayList<String> m_pZones = null;

    /**
     * Replaced on every AdColonyCreateVideo call, so the getters and show methods below always act
     * on the most recently created ad.
     */
    AdColonyVideoAd video = null;

    /**
     * Implemented in native code; receives each reward result forwarded from onV4VCResult.
     */
    public native void AdColonyV4VCListenerCallback(int success,
            String currency_type_name, int currency_amount_awarded);

    public native void AdColonyVideoStopCallback();

    @Override
    public void onV4VCResult(boolean success, String currency_type_name,
    int currency_amount_awarded) {
    	// The native side takes an int, so true is passed as 1 and false as 0.
    	AdColonyV4VCListenerCallback(success?1:0, currency_type_name, currency_amount_awarded);
    }

    @Override
    public void onAdColonyVideoStarted() {

    }

    @Override
    public void onAdColonyVideoFinished() {
    	// Only the finish event reaches native code; the start event above is ignored.
    	AdColonyVideoStopCallback();
    }

    // ========================================================================
    // Configuration
    // ========================================================================

    public void AdColonyConfigureBegin(String appVersion, String appID) {
        // Once a zone list exists or configuration has finished, a repeated Begin returns without
        // replacing the zones already collected.
        if ((m_pZones != null) || (m_IsConfigured == true))
            return;

        m_pZones = new ArrayList<String>();
        m_pAppVersion = new String(appVersion);
        m_pAppID = new String(appID);
    }

    public void AdColonyConfigureEnd() {
    	// The SDK takes the app ID first, followed by the zones; with two zones added, the array
    	// is [appID, zone0, zone1], of length 3.
    	String zones[] = new String[m_pZones.size()+1];
        zones[0] = m_pAppID; // application ID
        for(int i=0; i<m_pZones.size(); ++i) {
        	zones[i+1] = m_pZones.get(i);
        }

        com.jirbo.adcolony.AdColony.configure(LoaderAPI.getActivity(),
                m_pAppVersion, zones);
        m_IsConfigured = true;

        com.jirbo.adcolony.AdColony.addV4VCListener(this);
        // Passing null creates a video ad without a zone ID, so a video exists straight after
        // configuration.
        AdColonyCreateVideo(null);
    }

	public void AdColonyConfigureAddZone(String zoneID)
	{
        m_pZones.add(zoneID);
	}

	public void AdColonyPause()
	{
		com.jirbo.adcolony.AdColony.pause();
	}

	public void AdColonyResume()
	{
		com.jirbo.adcolony.AdColony.resume(LoaderAPI.getActivity());
	}

	public void AdColonySetDeviceID(String deviceID)
	{
		com.jirbo.adcolony.AdColony.setDeviceID(deviceID);
	}

	public String AdColonyGetDeviceID()
	{
		return com.jirbo.adcolony.AdColony.getDeviceID();
	}

	public void AdColonyCreateVideo(String zoneID)
	{
        if (zoneID != null)
        {
            video = new AdColonyVideoAd(zoneID);
        }
        else
        {
            video = new AdColonyVideoAd();
        }
	}

	public String AdColonyVideoGetName()
	{
		if (video == null)
            return null;

		return video.getV4VCName();
	}

	public int AdColonyVideoGetAmount()
	{
		if (video == null)
            return -1;

		return video.getV4VCAmount();
	}

	public int AdColonyVideoGetPlays()
	{
		if (video == null)
            return -1;

        Log.v("AdColony", "" + video.getV4VCPlays());
		return video.getV4VCPlays();
	}

	public int AdColonyVideoGetMaxPlays()
	{
		if (video == null)
            return -1;

        Log.v("AdColony", "" + video.getV4VCPlayCap());
		return video.getV4VCPlayCap();
	}

	public boolean AdColonyVideoGetIsRewardAvailable()
	{
		if (video == null)
            return false;

		// Calls both getters, so the play count and cap are read and logged again. A reward is
		// available only while plays are strictly below the cap: 2 plays against a cap of 3 gives
		// true, and 3 of 3 gives false.
		return (AdColonyVideoGetPlays() < AdColonyVideoGetMaxPlays());
	}

    public boolean AdColonyVideoGetIsReady()
    {
        if (video == null)
            return false;

        return video.isReady();
    }

	public void AdColonyOfferVideo(boolean ConfirmationDialog)
	{
        if (video == null)
            return;

		// Passes this object as the video listener, so the end of playback reaches
		// onAdColonyVideoFinished and then native code.
		video.offerV4VC(this, ConfirmationDialog);
	}

	public void AdColonyShowVideo(boolean ConfirmationDialog)
	{
        if (video == null)
            return;

		video.showV4VC(this, ConfirmationDialog);
	}

	public void AdColonyShowSimpleVideo()
	{
        if (video == null)
            return;

		video.show(this);
	}
}
