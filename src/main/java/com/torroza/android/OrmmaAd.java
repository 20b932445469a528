package com.torroza.android;

import android.app.Activity;

import com.torroza.android.reports2.AdNetRequest;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rules.AdTag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * An ad whose content is HTML.
 */
public class OrmmaAd extends Ad {
	private AdLayout m_Layout;
	private TorrozaAdSwitcher m_Switcher;
	private TorrozaExpandableListener expandableListener;
	private TorrozaExpandableAdView expandableAdView;
	
	   public TorrozaExpandableListener getExpandableListener() {
		return expandableListener;
	}

	public void setExpandableListener(TorrozaExpandableListener expandableListener) {
		this.expandableListener = expandableListener;
	}

	public TorrozaExpandableAdView getExpandableAdView() {
		return expandableAdView;
	}

	public void setExpandableAdView(TorrozaExpandableAdView expandableAdView) {
		this.expandableAdView = expandableAdView;
	}

	/**
	 * Same as the parent version, but it also registers this ad as the service's MM4RM source.
	 * Nothing is recorded without a service.
	 */
	protected AdNetRequest addRequestToReport(int httpResponse, AdTag tag) {
    	AdNetRequest anr = m_Service == null? null : new AdNetRequest(httpResponse, m_Timestamp, tag.tagId);
    	if (anr != null) {
    		m_Service.addAdNetRequest(anr);
    		// Record this ad as the MM4RM source on the service
    		m_Service.setMM4RMSource(this);
    	}
    	return anr;
    }
	
	public String getHtml() {
		return m_AdHtml;
	}

    // True when the ad HTML contained _mm4rm_ markers
    boolean isMM4RM() {
    	// An empty string also counts, because prepare stores "" when the marker is present but
    	// the pattern does not match.
    	return m_ClickURL != null;
    }
    
    String getMM4RMClick() {
    	return m_ClickURL;
    }

    public String getMM4RMSource() {
    	return m_MM4RMSource;
    }
    
	protected OrmmaAd(TorrozaContext context, AdService2 service) {
		super(context, service);
	}
	
	// Extracts the MM4RM source and click URL, rewrites the click URL, and stores the ad HTML.
	public int prepare(String html) {
		int ret = -1;
		// Empty input is treated like null. It returns -1 and leaves the stored HTML unchanged.
		if (html != null && html.length() == 0) {
			html = null;
		}
		if (html != null) {
			String pre, url;
			// The test is > 0, so a marker at the very start of the HTML is not looked for.
			if (html.indexOf("_mm4rm_") > 0) {
				// Without DOTALL, '.' stops at line breaks and the anchors span the whole input.
				// The pattern therefore only matches HTML on a single line, apart from one
				// trailing line break.
				Pattern pattern = Pattern.compile("(^.*_mm4rm_source\\s+=\\s+\")([^\"]*)(\".*var\\s+_mm4rm_click\\s+=\\s+\")([^\"]*)(\"\\s*;.*$)");
				Matcher matcher = pattern.matcher(html);
				if (matcher.find()) {
					try {
						pre = matcher.group(1);
						m_MM4RMSource = matcher.group(2);
						url = matcher.group(3);
						m_ClickURL = matcher.group(4);
						// The click value inside the HTML becomes "#mm4rm=click", and the original
						// stays in m_ClickURL. For example, var _mm4rm_click = "abc"; becomes var
						// _mm4rm_click = "#mm4rm=click";
						html = pre + m_MM4RMSource + url + "#mm4rm=click" + matcher.group(5);
					} catch (Exception e) {}
				}
				if (m_ClickURL == null)
					m_ClickURL = "";
			}
			
			// Append a <noscript> fallback to JavaScript ads that lack one
			if (html.indexOf("type=\"text/javascript\"") > 0 && html.indexOf("<noscript>") < 0) {
				html += "<noscript><p>No JavaScript support, or turned off.</p></noscript>";
			}
			
			m_AdHtml = html;
			ret = 1;
		}
		return ret;
	}
    
    @Override
    public AdLayout getLayout(Activity context) {
		// Built once and cached, so the context passed on later calls is ignored.
		if (m_Layout == null) {
			OrmmaAdLayout ormmaAdView = new OrmmaAdLayout(this, context);
			m_Layout = ormmaAdView.getLayout();
		}
		return m_Layout;
	}

    /**
     * Container attributes are not applied for this ad type.
     * 
     * @param   bg       The background color for the container
     * @param   text     The text color for the container
     * @param   align    The alignment for the container
     */
    void setAttributes(Integer bg, Integer text, String align) {
   }
    
    // Appends a color as tag#RRGGBB
	private static void append(StringBuffer buf, String defn, Integer value) {
		if (value != null) {
			buf.append(defn).append("#");
			char hex[] = new char[2];
			buf.append(OrmmaAd.byteToHex((value & 0xFF0000) >> 16, hex));
			buf.append(OrmmaAd.byteToHex((value & 0xFF00) >> 8, hex));
			buf.append(OrmmaAd.byteToHex(value & 0xFF, hex));
		}
	}

	/**
	 * Width of the ad display in pixels, or -1 for interstitials.
	 */
	int getWidth() {
		return m_TorrozaContext.interstitialLayout() != null? -1 : m_Width;
	}
	
	/**
	 * Height of the ad display in pixels, or -1 for interstitials.
	 */
	int getHeight() {
		return m_TorrozaContext.interstitialLayout() != null? -1 : m_Height;
	}
	
	private static final String c_HexDigits = "0123456789ABCDEF";
	/**
	 * Uses only the low 8 bits. For example, 0xAB gives 'A','B'. The caller's array is filled and
	 * returned, so each result must be used before the next call.
	 */
	static char[] byteToHex(int value, char hex[]) {
		hex[0] = c_HexDigits.charAt((value & 0xF0) >> 4);
		hex[1] = c_HexDigits.charAt(value & 0x0F);
		return hex;
	}
	
	// Parses the hex digits after the first character, e.g. "#RRGGBB"
	static int hexToInt(String rgb) {
		int ret = 0;
		for (int i = 1; i < rgb.length(); i++) {
			ret <<= 4;
			ret |= c_HexDigits.indexOf(Character.toUpperCase(rgb.charAt(i)));
		}

		return ret;
	}

	/**
     * Sets the width and height of the resource container.
     *
     * @param width
     *            The width of the resource container.
     * @param height
     *            The height of the resource container.
     */
	@Override
	void setSize(int width, int height) {
		m_Width = width;
		m_Height = height;
	}

	/**
	 * Associates this ad with the switcher that contains it.
	 * 
	 * @param   switcher   The TorrozaAdSwitcher view containing this ad
	 */
	@Override
	void setSwitcher(TorrozaAdSwitcher switcher) {
		m_Switcher = switcher;
	}

	/**
	 * Returns the TorrozaAdSwitcher view that contains this ad, if any.
	 */
	public TorrozaAdSwitcher getSwitcher() {
		return m_Switcher;
	}

	private int m_Width;
	
	private int m_Height;

	private String m_ClickURL;
	
	protected String m_AdHtml;
}
