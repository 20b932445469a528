/*
 * Fetches one ad per call to getAd over HTTP with Apache HttpClient and wraps the markup in a
 * small HTML page styled by inline CSS. The request URL comes from the AdUtils.adURL format,
 * filled with the instance's ids and size plus each call's targeting arguments. The response is
 * classified by plain substring checks, and the first successful ad fetch in the process also asks
 * the params service for a refresh rate. Callers read the static isResponseNull and mTimeCycle
 * after getAd. The colors and user agent set through the setters only take effect on the next
 * request.
 */
package com.zaldaren.ad;

import android.graphics.Color;
import android.util.Log;

import com.zaldaren.ad.obj.AdParams;
import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.ad.utils.ParamsParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches ad HTML over HTTP and wraps it in a styled page. Static state (params fetched, refresh
 * rate, last no-ad flag) is shared by every instance in the process.
 */
public class AdManager {
    /**
     * Stays -1 until the params service returns an AdParams, then holds its refresh rate for every
     * instance.
     */
    public static int mTimeCycle = -1;
    /**
     * Every getAd outcome rewrites this: true after a missing entity, a caught exception, or a
     * response that isNoAd rejects, otherwise false.
     */
    public static boolean isResponseNull = false;
    /**
     * A null AdParams leaves this false, so the next getAd with an entity asks the params service
     * again.
     */
    private static boolean paramsFetched = false;

    private static TagNode mNode;
    private String mUserID;
    private String mAppID;
    private String mVersion;
    private int mWidth;
    private int mHeight;
    private String mStringColor;
    private String mBgColor = "transparent";
    private int mOrder;
    private String url;
    private boolean mTestMode;

    private String userAgent;

    /**
     * Only intColor is processed here: it becomes a six-digit hex string used for text-ad link
     * colors. The other arguments are stored and read when getAd builds the URL.
     */
    public AdManager(String deviceID, String userID, String appID, int width, int height, String version,
                     int intColor, int order, boolean testMode) {

        mUserID = userID;
        mAppID = appID;
        mVersion = version;
        mWidth = width;
        mHeight = height;
        // mBgColor is not set here. Until setBGColor runs, the CSS background-color is transparent.
        mStringColor = colorToString(intColor);
        mDeviceID = deviceID;
        mOrder = order;
        mTestMode = testMode;

    }

    /**
     *
     * @param is
     * @return response string from http entity
     */
    private String convertStreamToString(InputStream is) {

            /*
             * To convert the InputStream to String we use the
             * BufferedReader.readLine() method. We iterate until the
             * BufferedReader return null which means there's no more data to
             * read. Each line will appended to a StringBuilder and returned as
             * String.
             */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is),
                                                   8192);
        StringBuilder sb = new StringBuilder();

        // readLine strips line terminators and each line gets "\n" back, so a body "a\r\nb"
        // becomes "a\nb\n". InputStreamReader is built without a charset, so the platform default
        // decodes the bytes. A read failure yields null after the stream is closed.
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e("zaldaren", "Caught IOException in convertStreamToString()", e);
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("zaldaren", "Caught IOException in convertStreamToString()", e);
                return null;
            }
        }
        return sb.toString();
    }
    
    /**
     * Returns the URL compiled by the most recent getAd, or null before the first call.
     */
    public String getUrl() {
        return url;
    }


    /**
     * Returns the wrapped ad page, or "" when no entity arrives, when any exception is caught, or
     * when the response has neither "href" nor "script". Each call builds a fresh HttpClient and
     * overwrites url and isResponseNull.
     */
    public String getAd(int age, String gender, String latitude, String longtitude) {
        HttpClient httpclient;
        HttpEntity entity;
        HttpResponse httpresponse;

        httpclient = new DefaultHttpClient();
        // Prepare a request object
        url = String.format(AdUtils.adURL, mWidth, mHeight, mOrder, mUserID, mAppID, mVersion, mDeviceID,
                            age, gender, latitude, longtitude, AdUtils.getLibVersion(), mTestMode);
	    
        // The format arguments run width, height, order, user id, app id, version, device id, age,
        // gender, latitude, longitude, library version, test flag. Their positions must match the
        // placeholders in AdUtils.adURL.
        HttpGet httpget = new HttpGet(url);

        // userAgent comes only from setUserAgent, so that must run before getAd for the header to
        // carry a value.
        httpget.setHeader("User-Agent", userAgent);

        // parser props
        CleanerProperties props = new HtmlCleaner().getProperties();
        props.setAllowHtmlInsideAttributes(true);
        props.setAllowMultiWordAttributes(true);
        props.setRecognizeUnicodeChars(true);

        // Declared outside the try so the finally block can close it on every path.
        InputStream instream = null;
        String res = "";
        String responseString;

        Log.d("zaldaren", "Compiled url " + url);

        try {
            // Execute the request
            httpresponse = httpclient.execute(httpget);

            // Get hold of the response entity
            entity = httpresponse.getEntity();

            if (entity != null) {
                instream = entity.getContent();

                // A null result here still flows on: isNoAd(null) is true, so isResponseNull
                // becomes true and parseResponse returns "".
                responseString = convertStreamToString(instream);

                Log.d("zaldaren", "responseString = " + responseString);

                //*****************************************************************************************************
                //******************************* Getting Params From Service *****************************************
                //*****************************************************************************************************

                String strURL = "";
                // The params request runs inside the same try as the ad. An exception from
                // ParamsParser reaches the catch blocks, and the ad already read is discarded in
                // favour of "".
                if (!paramsFetched) {
                    strURL = String.format(AdUtils.paramsURL, mAppID, mVersion, AdUtils.getLibVersion());
                    ParamsParser pp = new ParamsParser(strURL, this.userAgent);

                    AdParams ap = pp.fetchParams();

                    if (pp != null && ap != null) {
                        paramsFetched = true;
                        mTimeCycle = ap.getRefreshRate();
                    }
                }

                boolean isBanner, isScript;
                Log.d("zaldaren", "Parsing Response");
                // Both flags come from raw substrings, and parseResponse checks isBanner first. A
                // response containing both "<img" and "<script" therefore gets the banner style.
                isScript = isScriptAd(responseString);
                isBanner = isBannerAd(responseString);
                this.isResponseNull = isNoAd(responseString);
                res = parseResponse(responseString, isBanner, isScript);

            } else {
                this.isResponseNull = true;
                return "";
            }
        } catch (ClientProtocolException e) {
            Log.e("zaldaren", "Caught ClientProtocolException in getAd()", e);
            this.isResponseNull = true;
            return "";
        } catch (IOException e) {
            Log.e("zaldaren", "Caught IOException in getCustom()", e);
            this.isResponseNull = true;
            return "";
        } catch (IllegalStateException e) {
            Log.e("zaldaren", "Caught IllegalStateException in getAd()", e);
            this.isResponseNull = true;
            return "";
        } catch (Exception e) {
            // Catches anything the narrower handlers miss, including runtime errors from the
            // params fetch, and reports it the same way as a network failure.
            e.printStackTrace();
            Log.e("zaldaren", "CaughtException in getAd() see stack trace");
            this.isResponseNull = true;
            return "";
        } finally {
            // If closing the stream throws, the method returns null, replacing either res or "".
            // Callers must handle null as well as "".
            try {
                if (instream != null) {
                    instream.close();
                }
            } catch (IOException e) {
                Log.e("zaldaren", "Caught IOException while closing input stream", e);
                return null;
            }
        }

        return res;
    }

    /**
     * Chooses one of three stylesheets. Banner ads get centered, vertically middled content on
     * mBgColor. Script ads only get margins and padding reset, with no background color. Text ads
     * also get link colors from mStringColor, shown as blocks with 15px top padding.
     */
    private String parseResponse(String response, boolean isBanner, boolean isScript) {

        if (this.isNoAd(response)) return "";

        StringBuilder strTmp = new StringBuilder();

        strTmp.append("<html><head>");
        if (isBanner) {
            strTmp.append("<style type=\"text/css\">body {-webkit-tap-highlight-color: rgba(0, 0, 0, 0); margin:0px;padding:0px; text-align: center; vertical-align:middle; background-color:" + mBgColor + ";} p{margin:0px;padding:0px; width:100%; text-align:center; }</style></head>");
        } else {
            if (isScript) {
                strTmp.append("<style>* {margin:0;padding:0;}</style></head>");
            } else {
                strTmp.append("<style type=\"text/css\">body {-webkit-tap-highlight-color: rgba(0, 0, 0, 0); margin:0px;padding:0px; text-align: center; background-color:" + mBgColor + "} p{margin:0px;padding:0px; width:100%; text-align:center;} a:link{color:#" + mStringColor + "; padding-top:15px; display:block} a:visited{color:#" + mStringColor + "; padding-top:15px; display:block}</style></head>");
            }
        }
        // The ad markup is inserted unescaped directly after </head>, with no body tag added.
        strTmp.append(response);
        strTmp.append("</html>");


        return strTmp.toString();
    }


    /**
     * Removes the second anchor and the first "<br/>" before wrapping. For "<a x>1</a><a
     * y>2</a><br/>t", the second "<a" is found at 10 and its "</a>" at 16. Deleting 10..20 and
     * then the break leaves "<a x>1</a>t".
     */
    private String parseResponse(String str, boolean isBanner) {
        if (this.isNoAd(str)) return "";

        // Drop the second link and the first line break from the response
        int startIndex = str.indexOf("<a", str.indexOf("<a") + 3);
        int endIndex = str.indexOf("</a>", startIndex);
        StringBuffer leftStr;
        leftStr = new StringBuffer(str);
        // With only one anchor, startIndex is -1. With no closing tag after it, endIndex is -1, so
        // startIndex < endIndex fails. Either way nothing is deleted.
        if (startIndex != -1 && startIndex < endIndex && startIndex < leftStr.length()) {
            leftStr.delete(startIndex, endIndex + 4);
        }
        startIndex = leftStr.indexOf("<br/>");
        if (startIndex != -1 && startIndex < leftStr.length()) {
            leftStr.delete(startIndex, startIndex + 5);
        }

        StringBuilder strTmp = new StringBuilder();

        strTmp.append("<html><head>");
        if (isBanner) {
            strTmp.append("<style type=\"text/css\">body {-webkit-tap-highlight-color: rgba(0, 0, 0, 0); margin:0px;padding:0px; text-align: center; vertical-align:middle; background-color:" + mBgColor + ";} p{margin:0px;padding:0px; width:100%; text-align:center; }</style></head>");
        } else {
            strTmp.append("<style type=\"text/css\">body {-webkit-tap-highlight-color: rgba(0, 0, 0, 0); margin:0px;padding:0px; text-align: center; background-color:" + mBgColor + "} p{margin:0px;padding:0px; width:100%; text-align:center;} a:link{color:#" + mStringColor + "; padding-top:15px; display:block} a:visited{color:#" + mStringColor + "; padding-top:15px; display:block}</style></head>");
        }
        strTmp.append(leftStr);
        strTmp.append("</html>");


        return strTmp.toString();
    }

    /**
     * Only the first <a> element is examined. imgIndex ends one past the last img child that has a
     * following sibling, and text nodes from there on are removed. For children [img, text], the
     * text goes. An img that is the only or last child leaves imgIndex at -1 and the document
     * unchanged.
     */
    private Document removeTextInLink(Document tempNode) {
        NodeList aTags = tempNode.getElementsByTagName("a");
        if (aTags == null || aTags.getLength() <= 0) {
            return tempNode;
        } else {
            NodeList aNodeList = aTags.item(0).getChildNodes();
            int imgIndex = -1;
            for (int i = 0; i < aNodeList.getLength(); i++) {
                if (aNodeList.item(i).getNodeName().toLowerCase().equals("img")) {
                    if (aNodeList.getLength() > i + 1) {
                        imgIndex = i + 1;
                    }
                }
            }
            if (imgIndex != -1) {
                for (int i = imgIndex; i < aNodeList.getLength(); i++) {
                    if (aNodeList.item(i).getNodeType() == Node.TEXT_NODE) {
                        aTags.item(0).removeChild(aNodeList.item(i));
                    }
                }
            } else {
                return tempNode;
            }

        }

        return tempNode;
    }

    /**
     * The same agent string is sent on ad and image requests and handed to ParamsParser.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * True only when the first <a> has an img as a direct child, matched case-insensitively.
     * Images nested deeper do not count.
     */
    protected boolean isBannerAd(Document doc) {
        if (doc == null) return false;

        NodeList aNodeList = doc.getElementsByTagName("a");
        if (aNodeList == null || aNodeList.item(0) == null) {
            return false;
        }

        NodeList imgNodeList = aNodeList.item(0).getChildNodes();
        if (imgNodeList != null) {
            for (int i = 0; i < imgNodeList.getLength(); i++) {
                if (imgNodeList.item(i).getNodeName().toLowerCase().equals("img")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Any occurrence of "img", even inside an attribute value or text, counts as a banner. The
     * match is case-sensitive.
     */
    protected boolean isBannerAd(String adSrc) {
        if (adSrc == null || adSrc.equals("")) return false;

        return adSrc.contains("img");
    }

    /**
     * Matches "script" anywhere in the markup, case-sensitively, just as the banner check matches
     * "img".
     */
    private boolean isScriptAd(String adSrc) {
        if (adSrc == null || adSrc.equals("")) return false;

        return adSrc.contains("script");
    }

    /**
     * Null or empty means no ad. Otherwise the markup needs "href" or "script", so "<img src=x>"
     * alone counts as no ad.
     */
    protected boolean isNoAd(String adSrc) {
        if (adSrc == null || adSrc.equals("")) return true;

        return (!adSrc.contains("href") && !adSrc.contains("script"));
    }

    public boolean sendImageRequest(String imgUrl) {
        if (imgUrl == null || imgUrl.trim().equals("")) return false;

        if (imgUrl.indexOf("zaldaren") != -1 || imgUrl.indexOf("market://") != -1) return false;

        HttpClient httpclient;
        HttpEntity entity;
        HttpResponse httpresponse;

        httpclient = new DefaultHttpClient();
        // Prepare a request object
        HttpGet httpget = new HttpGet(imgUrl);
        httpget.setHeader("User-Agent", userAgent);

        try {
            // Execute the request
            httpresponse = httpclient.execute(httpget);

            // Get hold of the response entity
            entity = httpresponse.getEntity();

            if (entity != null) {
                return true;
            } else {
                return false;
            }
        } catch (ClientProtocolException e) {
            Log.e("zaldaren", "Caught ClientProtocolException in sendImageRequest()", e);
        } catch (IOException e) {

            Log.e("zaldaren", "Caught IOException in sendImageRequest()", e);
        } catch (IllegalStateException e) {
            Log.e("zaldaren", "Caught IllegalStateException in sendImageRequest()", e);
        } finally {
            // Shuts down this call's private connection manager on every path through the try,
            // including the early returns.
            httpclient.getConnectionManager().shutdown();
        }

        return false;
    }

    /**
     * @param color
     * @return the RGB part of the color as a six-digit hex string
     */
    private String colorToString(int color) {
        // Alpha is dropped and each channel is padded to two lowercase hex digits. 0xFF0A8000
        // gives red "a" → "0a", green "80", and blue "0" → "00", so "0a8000". No "#" is added.
        String stringColor = "";

        String redString = Integer.toHexString(Color.red(color));
        String greenString = Integer.toHexString(Color.green(color));
        String blueString = Integer.toHexString(Color.blue(color));

        if (redString.length() == 1) {
            stringColor = stringColor.concat("0");
        }
        stringColor = stringColor.concat(redString);
        if (greenString.length() == 1) {
            stringColor = stringColor.concat("0");
        }
        stringColor = stringColor.concat(greenString);
        if (blueString.length() == 1) {
            stringColor = stringColor.concat("0");
        }
        stringColor = stringColor.concat(blueString);

        return stringColor;
    }

    /**
     * Serializes a DOM node recursively into markup-like text. CDATA, comment and text nodes are
     * returned directly, and a document node is written as a span. Attribute values are written
     * without escaping, in the order the NamedNodeMap gives them.
     */
    public static String elementToString(Node node) {
        String tag = node.getNodeName();
        short type = node.getNodeType();

        if (org.w3c.dom.Node.CDATA_SECTION_NODE == type)
            return "<![CDATA[" + node.getNodeValue() + "]]>";

        if (org.w3c.dom.Node.DOCUMENT_NODE == type)
            tag = "span";

        if (org.w3c.dom.Node.COMMENT_NODE == type)
            return "<!--" + node.getNodeValue() + "-->";

        if (org.w3c.dom.Node.TEXT_NODE == type)
            return node.getNodeValue();

        StringBuffer out = new StringBuffer();
        out.append('<').append(tag);

        NamedNodeMap attrs = node.getAttributes();
        if (null != attrs) {
            for (int i = 0; i < attrs.getLength(); i++) {
                Node a = attrs.item(i);
                out.append(' ').append(a.getNodeName()).append("=\"").append(a.getNodeValue()).append("\"");
            }
        }

        NodeList children = node.getChildNodes();
        // Element nodes have a null node value, so a childless element becomes "<tag/>" plus a
        // newline.
        if (0 == children.getLength()) {
            String val = node.getNodeValue();
            if ((val == null) || ("".equals(val))) {
                out.append("/>").append('\n');
                return out.toString();
            } else {
                return out.append(val).append("</").append(tag).append('>').toString();
            }
        } else {
            out.append('>').append('\n');
        }

        // Set once any child yields non-empty text. Only when every child is empty is the node's
        // own value appended.
        boolean childIsTextOnly = false;

        for (int i = 0; i < children.getLength(); i++) {
            String tmp = elementToString(children.item(i));
            if (!"".equals(tmp)) {
                out.append(tmp);
                childIsTextOnly = true;
            }
        }

        if (!childIsTextOnly) {
            String val = node.getNodeValue();
            if (val != null)
                out.append(val);
        }

        // For <p class="x">hi</p>, the output is "<p class=\"x\">" plus a newline, then "hi</p>".
        out.append("</").append(tag).append('>');
        return out.toString();
    }

    /**
     * Affects only the text-ad stylesheet's link colors, starting with the next getAd.
     */
    public void setFontColor(int color) {
        this.mStringColor = colorToString(color);
    }

    public void setBGColor(int color) {
        // As a Color int, -1 is opaque white (0xFFFFFFFF), so white is taken as the sentinel and,
        // like a color with zero alpha, becomes a transparent background in the CSS.
        if (color == -1 || Color.alpha(color) == 0) {
            this.mBgColor = "transparent";
        } else {
            // colorToString omits the "#" and drops alpha, so 0x80FF0000 yields "#ff0000" rendered
            // fully opaque.
            this.mBgColor = "#" + colorToString(color);
        }
    }

    /**
     * Set in the constructor and sent as the seventh value of the ad URL.
     */
    public String mDeviceID;

    public String getmAppID() {
        return mAppID;
    }

    /**
     * Changes the ad URL on the next getAd. It reaches the params URL only while params are still
     * unfetched.
     */
    public void setmAppID(String mAppID) {
        this.mAppID = mAppID;
    }

    public String getmUserID() {
        return mUserID;
    }

    /**
     * Takes effect on the next ad URL built by getAd.
     */
    public void setmUserID(String mUserID) {
        this.mUserID = mUserID;
    }
}
