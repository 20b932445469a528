/*
 * Plain holder for one configured ad network, with an ordering used for sorting and a lookup of
 * the statistics name by id.
 */
package com.zaldaren.adhandler.obj;

/**
 * One ad network entry from the configuration. Sorted by priority, the highest first, so the
 * network to try first is at the head of the list.
 */
public class Adnetwork implements Comparable<Adnetwork> {
	public int id;
	public int priority;
	/** Comma-separated; empty when the configuration gives none (interstitial entries have none). */
	public String keywords = "";
	public boolean location;
	public String param1;
	public String param2;
	/** How many entries of the same network stand before this one in the configuration. */
	public int order;

	@Override
	public int compareTo(Adnetwork another) {
		// The arguments are reversed: for this priority 5 and another 2, Integer.compare(2, 5) is
		// -1, so this entry sorts before the other; equal priorities give 0, and Integer.compare
		// avoids the overflow a subtraction could hit.
		return Integer.compare(another.priority, priority);
	}

	/**
	 * The short name sent as the network of the statistics requests; "unknown" for an id that no
	 * adapter handles.
	 */
	public static String getNetworkNameByID(int id) {
		// Any id without a case, including gaps such as 106, falls to the default.
		switch (id) {
		case 101: return "admob";
		case 102: return "millennial";
		case 103: return "inmobi";
		case 104: return "smaato";
		case 105: return "pontiflex";
		case 107: return "zaldaren";
		case 111: return "transpera";
		case 113: return "torroza";
		case 118: return "greystripe";
		case 120: return "jumptap";
		case 128: return "yume";
		case 138: return "mopub";
		case 200: return "leadbolt";
		case 206: return "applovin";
		case 207: return "inneractive";
		case 422: return "tapit";
		default: return "unknown";
		}
	}
}
