package com.torroza.android;

import android.app.Activity;
import android.content.Intent;

import com.torroza.android.reports2.AdClick;
import com.torroza.android.reports2.AdDisplay;
import com.torroza.android.reports2.AdNetRequest;
import com.torroza.android.reports2.AdReport2;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rtb.RTBAd;
import com.torroza.android.rules.AdTag;

/**
 * Base class for ads. Subclasses handle the individual ad types; this
 * parent class handles common methods, state and reporting.
 */
public abstract class Ad {
	/**
	 * Whether the ad has been viewed.
	 */
    protected volatile boolean m_AdViewed = false;
    
    /**
     * Time that this ad object was created.
     */
    protected final long m_Timestamp = System.currentTimeMillis();
    
    /**
     * TorrozaContext that is managing this ad
     */
    protected TorrozaContext m_TorrozaContext;
    
    /**
     * Service object through which report events for this ad are recorded.
     */
    protected final AdService2 m_Service;

    /**
     * Ad tag used to find the ad
     */
    protected AdTag m_Tag;
    
    /**
     * MM4RM source string.
     */
    protected String m_MM4RMSource;

    /**
     * context must be non-null. service must be non-null whenever the context has an
     * interstitial layout, because it is marked ready immediately in that case.
     */
    protected Ad(TorrozaContext context, AdService2 service) {
    	m_TorrozaContext = context; m_Service = service;

    	if (context.interstitialLayout() != null) {
        	service.readyToReport();
    	}
    }
    
    /**
     * When the ad is selected, the associated tag is provided here so that tag information
     * can be retrieved or updated.
     * 
     * @param   tag   AdTag associated with the ad
     */
    public void setTag(AdTag tag) {
    	m_Tag = tag;
    }
    
    // For the benefit of reports on derived classes
    protected void readyToReport() {
    	if (m_Service != null) {
    		AdReport2.add(m_Service);
    		m_Service.readyToReport();
    	}
    }

    /**
     * Get the ad request URL associated with this ad, as recorded in the
     * AdTag object.
     * 
     * @param   tag   The tag information associated with this ad
     * 
     * @return  The request URL used to find the ad
     */
    public final String getRequestURL(AdTag tag) {
    	// Reads the tag passed in, not m_Tag. tag must be non-null.
    	return tag.adRequestUrl;
    }
	
    /**
     * This method can be overridden by ads in order to prepare the ad content
     * for use in displays.
     * 
     * @return  a non-negative value if successful, a negative value if the ad could not be prepared
     */
    public int prepare(String ad) {
    	return 0;
    }

    /**
     * Returns null and records nothing when there is no service. The request is stamped with the
     * ad's creation time, not the current time. tag is only read when a service exists.
     */
    protected AdNetRequest addRequestToReport(int httpResponse, AdTag tag) {
    	AdNetRequest anr = m_Service == null? null : new AdNetRequest(httpResponse, m_Timestamp, tag.tagId);
    	if (anr != null) {
    		m_Service.addAdNetRequest(anr);
    	}
    	return anr;
    }
    
    /**
     * The click is recorded with a null tag id if setTag was never called. Returns false when
     * there is no service.
     */
    protected boolean addClickToReport() {
    	if (m_Service != null) {
    		AdReport2.add(m_Service);
    		return m_Service.addClickEvent(new AdClick(m_Service.position, m_Tag == null? null : m_Tag.tagId));
    	}
    	return false;
    }
    
    /**
     * RTB details are attached before the event is added, so the recorded display carries them.
     * Returns null when there is no service.
     */
    protected AdDisplay addDisplayToReport() {
    	AdDisplay ade = m_Service == null? null : new AdDisplay(m_Service.position, m_Tag == null? null : m_Tag.tagId);
    	if (ade != null) {
    		AdReport2.add(m_Service);
			if (this instanceof RTBAd) {
				ade.setRTB((RTBAd) this);
			}
			m_Service.addDisplayEvent(ade);
    	}
    	return ade;
    }
    
    /**
     * Passes this ad so the context knows which ad expanded or restored.
     */
    protected boolean mm4rmExpanded() {
		return m_TorrozaContext.mm4rmExpanded(this);
    }

    protected void mm4rmRestored() {
    	m_TorrozaContext.mm4rmRestored(this);
    }
    

    protected void SDKAdVisible(boolean visible) {
    	m_TorrozaContext.SDKAdVisible(visible);
    }

    public abstract AdLayout getLayout(Activity activityContext);

    /**
     * @return the position
     */
    public String getPosition() {
        return m_TorrozaContext.getPosition();
    }

    /**
     * The init method may be overridden by subclasses, giving them a
     * reference to the TorrozaActivity.
     */
    public void init(TorrozaActivity parent) {
    }

    /**
     * Gives the ad the opportunity to respond to the result of a previously
     * launched activity.
     * 
     * @param   data   Result information from a previous intent launched by the associated context.
     * 
     * @return  true if the ad consumed the activity in some way.
     */
    public boolean activityFinished(Intent data) {
    	return false;
    }
    
	/**
	 * Attempts to display the current ad.
	 * 
	 * @return  true if the ad was displayed, false if it was not.
	 */
    public boolean display() {
    	return false;
    }

	/**
	 * Sets the HTML properties for the base container for the ad. 
	 * 
	 * @param   bgColor    The background color for the container
	 * @param   textColor  The text color for the container
	 * @param   align      The alignment for the container
	 */
	void setAttributes(Integer bgColor, Integer textColor, String align) {
	}

	/**
	 * Sets the width and height of
	 * the outer container for the resource in pixels. 
	 * 
	 * @param   width    The width of the resource container.
	 * @param   height 	 The height of the resource container.
	 */
	void setSize(int width, int height) {
	}
	
	/**
	 * Associates the switcher object that contains the ad with this ad,
	 * so that the ad can call methods to affect the switcher state.
	 * 
	 * @param   switcher   The TorrozaAdSwitcher object that contains this ad
	 */
	void setSwitcher(TorrozaAdSwitcher switcher) {
	}
	
	/**
	 * Returns the TorrozaAdSwitcher view associated with this ad, or null
	 * if not associated.
	 */
	TorrozaAdSwitcher getSwitcher() {
		return null;
	}
	
	/**
	 * Passes the ad view to this ad's reporting service, if any.
	 * 
	 * @param   adView   The TorrozaBaseAdView showing this ad
	 */
	void setAdView(TorrozaBaseAdView adView) {
    	if (m_Service != null) {
    		m_Service.setAdView(adView);
    	}
	}

	/**
	 * Static utility that asks an ad view whether it is ready to report.
	 * 
	 * @param   adView   The TorrozaBaseAdView to check
	 * @return  true if the ad view is considered ready to report, false if not
	 */
	public static boolean readyToReport(TorrozaBaseAdView adView) {
		// adView must be non-null.
		return adView.readyToReport();
	}
}
