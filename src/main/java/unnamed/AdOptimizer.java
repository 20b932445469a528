/*
 * Places an auto-refreshing AdHandlerLayout banner in a full-window overlay above the Marmalade
 * activity. Native code moves, aligns, scales, hides and removes it through integer attribute
 * codes. s3eAdOptInitQ posts s3eAdOptInitQImpl to the UI thread, which builds the overlay, sizes
 * the container at 320x52 dp and centres it at the top or bottom according to the orientation
 * code. The setters record layout state in static fields and rebuild the container's layout params
 * and a zero-length scale animation through setBannerPosition. A non-null adContainer means the
 * views exist, and s3eAdOptRemove nulls it so initialization can run again.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.adapters.ApplovinAdapter;
import com.zaldaren.adhandler.adapters.LeadboltAdapter;

class AdOptimizer {

    /**
     * Lower bound for scaling; both the WIDTH/HEIGHT setters and the SCALE setter accept only
     * values from 0.3 to 1 inclusive.
     */
    public static final float S3E_ADOPT_MIN_SCALE = 0.3f;

    /**
     * Sentinel meaning no explicit X or Y; the getters also return it for attributes they cannot
     * report.
     */
    public static final int S3E_ADOPT_VALUE_NOT_SET = -1;
    public static final int S3E_ADOPT_ALIGN_NONE = 0;
    public static final int S3E_ADOPT_ALIGN_LEFT = 1;
    public static final int S3E_ADOPT_ALIGN_RIGHT = 2;
    public static final int S3E_ADOPT_ALIGN_CENTER = 3;
    public static final int S3E_ADOPT_ALIGN_TOP = 4;
    public static final int S3E_ADOPT_ALIGN_BOTTOM = 5;

    /**
     * Attribute codes for the set and get methods. WIDTH and HEIGHT set a uniform scale rather
     * than a real size, RESET restores the init layout, and ORIG_WIDTH/ORIG_HEIGHT report the
     * unscaled container size.
     */
    public static final int S3E_ADOPT_VISIBLE = 0;
    public static final int S3E_ADOPT_BGCOLOR = 1;
    public static final int S3E_ADOPT_TEXTCOLOR = 2;
    public static final int S3E_ADOPT_SCALE = 3;
    public static final int S3E_ADOPT_WIDTH = 4;
    public static final int S3E_ADOPT_HEIGHT = 5;
    public static final int S3E_ADOPT_X = 6;
    public static final int S3E_ADOPT_Y = 7;
    public static final int S3E_ADOPT_HALIGN = 8;
    public static final int S3E_ADOPT_VALIGN = 9;
    public static final int S3E_ADOPT_RESET = 10;
    public static final int S3E_ADOPT_ORIG_WIDTH = 11;
    public static final int S3E_ADOPT_ORIG_HEIGHT = 12;

    /**
     * Orientation codes for init. Codes 0 to 4 count as portrait and 5 to 8 as landscape. Codes 0,
     * 1, 2, 5 and 6 put the banner at the top, and the others put it at the bottom.
     */
    public static final int S3E_ADOPT_ORIENTATION_NONE = 0;
    public static final int S3E_ADOPT_ORIENTATION_PORTRAIT_UP = 1;
    public static final int S3E_ADOPT_ORIENTATION_PORTRAIT_UP_FULL = 2;
    public static final int S3E_ADOPT_ORIENTATION_PORTRAIT_DOWN = 3;
    public static final int S3E_ADOPT_ORIENTATION_PORTRAIT_DOWN_FULL = 4;
    public static final int S3E_ADOPT_ORIENTATION_LANDSCAPE_UP = 5;
    public static final int S3E_ADOPT_ORIENTATION_LANDSCAPE_UP_FULL = 6;
    public static final int S3E_ADOPT_ORIENTATION_LANDSCAPE_DOWN = 7;
    public static final int S3E_ADOPT_ORIENTATION_LANDSCAPE_DOWN_FULL = 8;

    public static final String TAG = "s3eAdOpt";

    // ============= GENERAL =====================

    public int s3eAdOptInit() {
        // Creates nothing; the views are built only by s3eAdOptInitQ.
        return 0;
    }

    public int s3eAdOptInitQU(String zaldaRenAppShortName, String zaldaRenAppVersion) {
        // Ignores both arguments and returns 1 without initializing anything.
        return 1;
    }

    // =========== PRIVATE =====================

    // when set, the zaldaRen interstitial is shown as soon as it is prepared
    private static boolean showInterstitialOnStartup = false;
    /**
     * Both are derived from the orientation code at init. isUpside also chooses the top or bottom
     * default edge, both at init and on RESET.
     */
    private static boolean isPortrait = true;
    private static boolean isUpside = true;

    /**
     * Static, so colours set before init are passed to AdHandlerData when init runs; colours
     * changed later are only stored.
     */
    private static int bgColor = 0xff0000ff;
    private static int textColor = 0xffffffff;
    /**
     * Unscaled container size in pixels, computed from 320x52 dp at init or on the first ORIG
     * query, and 0 until then. WIDTH/HEIGHT scales are measured against it.
     */
    private static int adContainerWidth = 0;
    private static int adContainerHeight = 0;
    /**
     * Holds an Android visibility constant. It is applied to the banner when the banner is
     * created, so a value set before init takes effect at init.
     */
    private static int visibility = View.VISIBLE;

    /**
     * Every setter assigns scaleX and scaleY together, so the getters read only scaleX.
     */
    private static float scaleX = 1.f;
    private static float scaleY = 1.f;

    /**
     * Pivot as a fraction of the container's own size. Alignment moves it to the aligned edge so
     * the banner shrinks toward that edge: bottom alignment gives pivotY 1 and keeps the bottom
     * edge fixed.
     */
    private static float pivotX = 0.5f;
    private static float pivotY = 0.5f;

    /**
     * Margins in pixels from the parent's left or top edge, used only while the matching alignment
     * is NONE.
     */
    private static int X = S3E_ADOPT_VALUE_NOT_SET;
    private static int Y = S3E_ADOPT_VALUE_NOT_SET;

    /**
     * Init sets these to centre and top or bottom. An alignment other than NONE takes precedence
     * over X and Y in setBannerPosition.
     */
    private static int halign = S3E_ADOPT_ALIGN_NONE;
    private static int valign = S3E_ADOPT_ALIGN_NONE;

    /**
     * parentLayout fills the window, adContainer sits inside it, and the banner sits inside
     * adContainer.
     */
    private RelativeLayout parentLayout = null;
    private RelativeLayout adContainer = null;

    private AdHandlerLayout banner = null;

    /**
     * Adds one RelativeLayout rule and moves the matching pivot to the aligned edge. A value that
     * does not belong to the axis, such as LEFT for vertical or NONE, adds no rule and leaves the
     * pivot unchanged.
     */
    private void setAlign(boolean isVertical, int align, LayoutParams lp) {
        if (isVertical) {
            if (align == S3E_ADOPT_ALIGN_TOP) {
                pivotY = 0.f;
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else if (align == S3E_ADOPT_ALIGN_CENTER) {
                pivotY = 0.5f;
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
            } else if (align == S3E_ADOPT_ALIGN_BOTTOM) {
                pivotY = 1.f;
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        } else {
            if (align == S3E_ADOPT_ALIGN_LEFT) {
                pivotX = 0.f;
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (align == S3E_ADOPT_ALIGN_CENTER) {
                pivotX = 0.5f;
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (align == S3E_ADOPT_ALIGN_RIGHT) {
                pivotX = 1.f;
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
    }

    private void applyTransform() {
        // scales above 1 are not applied
        if (scaleX <= 1.f) {
            // A zero-duration animation filled before and after keeps the container drawn at the
            // scaled size around the pivot, while its layout size stays at the full container
            // size.
            ScaleAnimation sa = new ScaleAnimation(scaleX, scaleX, scaleY,
                    scaleY, ScaleAnimation.RELATIVE_TO_SELF, pivotX,
                    ScaleAnimation.RELATIVE_TO_SELF, pivotY);
            sa.setDuration(0);
            sa.setFillEnabled(true);
            sa.setFillAfter(true);
            sa.setFillBefore(true);
            adContainer.startAnimation(sa);
        }
    }

    /**
     * Builds fresh params on each call, so rules from an earlier alignment never carry over. With
     * halign NONE and X=40, leftMargin is 40 and pivotX is 0, so scaling keeps the left edge at
     * 40. With neither set, the container sits at the parent's left edge and pivotX keeps its last
     * value.
     */
    private void setBannerPosition() {
        LayoutParams lp = new LayoutParams(adContainerWidth, adContainerHeight);
        if (halign != S3E_ADOPT_ALIGN_NONE) {
            setAlign(false, halign, lp);
        } else if (X != S3E_ADOPT_VALUE_NOT_SET) {
            lp.leftMargin = X;
            pivotX = 0.f;
        }
        if (valign != S3E_ADOPT_ALIGN_NONE) {
            setAlign(true, valign, lp);
        } else if (Y != S3E_ADOPT_VALUE_NOT_SET) {
            lp.topMargin = Y;
            pivotY = 0.f;
        }
        adContainer.setLayoutParams(lp);
        applyTransform();
    }

    // handler for interstitials
    private Handler interstitialHandler = null;

    /**
     * Must run on the UI thread, because it creates views and a Handler bound to the current
     * thread's looper. When adContainer already exists it returns 1 and changes nothing.
     */
    public int s3eAdOptInitQImpl(String zaldaRenAppShortName,
            String zaldaRenAppVersion, int adOrientation) {
        if (adContainer == null) {
            interstitialHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // A received interstitial is shown only while the startup flag is set, and
                    // clearing the flag keeps it to one showing. The two adapter codes call the
                    // matching adapter method with the activity.
                    if (msg.what == AdHandlerData.INTER_AD_RECEIVED) {
                        if (showInterstitialOnStartup) {
                            AdHandlerData.showInterstitialAd();
                            showInterstitialOnStartup = false;
                        }
                    }
                    if (msg.what == AdHandlerData.INTER_AD_LEADBOLT) {
                        LeadboltAdapter
                                .showPushAndIconAds(LoaderActivity.m_Activity);
                    }
                    if (msg.what == AdHandlerData.INTER_AD_APPLOVIN) {
                        ApplovinAdapter
                                .showPushAndSocialAds(LoaderActivity.m_Activity);
                    }
                }
            };
            // Example: LANDSCAPE_DOWN (7) gives isPortrait false (7 > 4) and isUpside false (7 >
            // 6), so the banner starts at the bottom.
            isPortrait = adOrientation <= S3E_ADOPT_ORIENTATION_PORTRAIT_DOWN_FULL;
            isUpside = adOrientation <= S3E_ADOPT_ORIENTATION_PORTRAIT_UP_FULL
                    || (!isPortrait && adOrientation <= S3E_ADOPT_ORIENTATION_LANDSCAPE_UP_FULL);
            AdHandlerData.setListener(interstitialHandler);
            AdHandlerData.fetchConfig(LoaderActivity.m_Activity,
                    zaldaRenAppShortName);
            AdHandlerData.setBackgroundColor(bgColor);
            AdHandlerData.setTextColor(textColor);
            // Preparation is requested only under the startup flag; the handler above then shows
            // the ad on INTER_AD_RECEIVED.
            if (showInterstitialOnStartup) {
                AdHandlerData
                        .prepareInterstitialAd(LoaderActivity.m_Activity);
            }
            AdHandlerData.sendZaldarenInfo(LoaderActivity.m_Activity);

            parentLayout = new RelativeLayout(LoaderActivity.m_Activity);
            adContainer = new RelativeLayout(LoaderActivity.m_Activity);

            // Resource ID of the drawable named default_banner in the app's package; getIdentifier
            // gives 0 if it does not exist.
            int id = LoaderActivity.m_Activity.getResources().getIdentifier(
                    "default_banner", "drawable",
                    LoaderActivity.m_Activity.getPackageName());

            banner = new AdHandlerLayout(LoaderActivity.m_Activity,
                    zaldaRenAppShortName, id);
            banner.setAutoRefresh(true);
            banner.setFirstAdDelayed(false);
            banner.setVisibility(visibility);

            // 320x52 dp converted to pixels with the device density; at density 2.0 the container
            // is 640x104 px.
            adContainerWidth = (int) TypedValue
                    .applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            320.f,
                            LoaderActivity.m_Activity.getResources()
                                    .getDisplayMetrics());
            adContainerHeight = (int) TypedValue
                    .applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            52.f,
                            LoaderActivity.m_Activity.getResources()
                                    .getDisplayMetrics());

            // The initial placement is applied directly here, not through setBannerPosition, but
            // halign and valign are set to match so later setters start from the same state.
            LayoutParams lp = new LayoutParams(adContainerWidth,
                    adContainerHeight);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            halign = S3E_ADOPT_ALIGN_CENTER;
            if (isUpside) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                valign = S3E_ADOPT_ALIGN_TOP;
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                valign = S3E_ADOPT_ALIGN_BOTTOM;
            }
            parentLayout.addView(adContainer, lp);
            // The overlay covers the whole window.
            LoaderActivity.m_Activity.addContentView(parentLayout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            // The banner wraps its content inside the fixed-size container.
            adContainer.addView(banner,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            Log.i(TAG, "Successfully initialized AdOptimizer");
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns 0 as soon as the init is posted, before it runs. A second call made before the
     * posted init has run still sees a null adContainer and posts again; that later run returns 1
     * on the UI thread and has no effect.
     */
    public int s3eAdOptInitQ(final String zaldaRenAppShortName,
            final String zaldaRenAppVersion, final int adOrientation) {
        if (adContainer == null) {
            LoaderActivity.m_Activity.runOnUiThread(new Runnable() {

                public void run() {
                    s3eAdOptInitQImpl(zaldaRenAppShortName, zaldaRenAppVersion,
                            adOrientation);
                }
            });
        } else {
            Log.w(TAG, "s3eAdOptInitQ Warning: AdOptimizer is already initialized");
            return 1;
        }

        return 0;
    }

    // ============ SET/GET/REMOVE ============

    public int s3eAdOptSetIntImpl(int attr, int value) {
        // Colours are stored and return 0 even before init. VISIBLE maps 0 to INVISIBLE, positive
        // values to VISIBLE and negative ones to GONE, and is applied to the banner only once it
        // exists.
        if (attr == S3E_ADOPT_BGCOLOR) {
            bgColor = value;
            return 0;
        } else if (attr == S3E_ADOPT_TEXTCOLOR) {
            textColor = value;
            return 0;
        } else if (attr == S3E_ADOPT_VISIBLE) {
            visibility = (value == 0 ? View.INVISIBLE
                    : (value > 0 ? View.VISIBLE : View.GONE));
        } else if (adContainer == null) {
            Log.w(TAG, "s3eAdOptSetInt Warning: AdOptimizer is NOT initialized");
        }

        // Every accepted value below returns 0; a rejected value falls through to the final return
        // of 1.
        if (adContainer != null) {
            if (attr == S3E_ADOPT_VISIBLE) {
                banner.setVisibility(visibility);
                return 0;
            }
            if (attr == S3E_ADOPT_WIDTH || attr == S3E_ADOPT_HEIGHT) {
                // Width and height both set one uniform scale against the unscaled container.
                // Width 160 on a 320 px container gives 0.5, and VALUE_NOT_SET gives 1 (full
                // size). Results outside 0.3 to 1 are rejected.
                float scaleVal = 1.f;
                if (value != S3E_ADOPT_VALUE_NOT_SET) {
                    if (attr == S3E_ADOPT_WIDTH) {
                        scaleVal = value * 1.f / (adContainerWidth * 1.f);
                    } else {
                        scaleVal = value * 1.f / (adContainerHeight * 1.f);
                    }
                }
                if (scaleVal >= S3E_ADOPT_MIN_SCALE && scaleVal <= 1.f) {
                    scaleY = scaleX = scaleVal;
                    setBannerPosition();
                    return 0;
                }
            } else if (attr == S3E_ADOPT_X) {
                // Setting X or Y clears the matching alignment so that the margin takes effect.
                halign = S3E_ADOPT_ALIGN_NONE;
                X = value;
                setBannerPosition();
                return 0;
            } else if (attr == S3E_ADOPT_Y) {
                valign = S3E_ADOPT_ALIGN_NONE;
                Y = value;
                setBannerPosition();
                return 0;
            } else if (attr == S3E_ADOPT_HALIGN) {
                // Accepts NONE, LEFT, RIGHT and CENTER (0 to 3); choosing an alignment discards X.
                if (value >= S3E_ADOPT_ALIGN_NONE && value <= S3E_ADOPT_ALIGN_CENTER) {
                    X = S3E_ADOPT_VALUE_NOT_SET;
                    halign = value;
                    setBannerPosition();
                    return 0;
                }
            } else if (attr == S3E_ADOPT_VALIGN) {
                // Accepts NONE and CENTER, TOP or BOTTOM (3 to 5); choosing an alignment discards
                // Y.
                if ((value >= S3E_ADOPT_ALIGN_CENTER && value <= S3E_ADOPT_ALIGN_BOTTOM)
                        || value == S3E_ADOPT_ALIGN_NONE) {
                    Y = S3E_ADOPT_VALUE_NOT_SET;
                    valign = value;
                    setBannerPosition();
                    return 0;
                }
            } else if (attr == S3E_ADOPT_RESET) {
                // A nonzero value restores the init alignment, full scale and visibility; zero
                // changes nothing. Both return 0.
                if (value != 0) {
                    halign = S3E_ADOPT_ALIGN_CENTER;
                    if (isUpside) {
                        valign = S3E_ADOPT_ALIGN_TOP;
                    } else {
                        valign = S3E_ADOPT_ALIGN_BOTTOM;
                    }
                    Y = X = S3E_ADOPT_VALUE_NOT_SET;
                    scaleY = scaleX = 1.f;
                    visibility = View.VISIBLE;
                    banner.setVisibility(visibility);
                    setBannerPosition();
                }
                return 0;
            }
        }
        return 1;
    }

    public int s3eAdOptSetInt(final int attr, final int value) {
        // Returns 0 at once and discards the result of the posted call, so rejected values and a
        // missing init are not reported to the caller.
        LoaderActivity.m_Activity.runOnUiThread(new Runnable() {

            public void run() {
                s3eAdOptSetIntImpl(attr, value);
            }
        });
        return 0;
    }

    public int s3eAdOptGetInt(int attr) {
        // Reads the fields on the calling thread. The ORIG sizes work before init and compute the
        // 320x52 dp pixels on first use. The other layout attributes need init and otherwise
        // return VALUE_NOT_SET.
        if (attr == S3E_ADOPT_BGCOLOR) {
            return bgColor;
        } else if (attr == S3E_ADOPT_TEXTCOLOR) {
            return textColor;
        } else if (attr == S3E_ADOPT_ORIG_WIDTH) {
            if (adContainerWidth == 0) {
                adContainerWidth = (int) TypedValue
                        .applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                320.f,
                                LoaderActivity.m_Activity.getResources()
                                        .getDisplayMetrics());
            }
            return adContainerWidth;
        } else if (attr == S3E_ADOPT_ORIG_HEIGHT) {
            if (adContainerHeight == 0) {
                adContainerHeight = (int) TypedValue
                        .applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                52.f,
                                LoaderActivity.m_Activity.getResources()
                                        .getDisplayMetrics());
            }
            return adContainerHeight;
        } else if (adContainer != null) {
            if (attr == S3E_ADOPT_VISIBLE) {
                // GONE is reported as -1, mirroring the negative input the setter maps to GONE.
                return (visibility == View.VISIBLE ? 1
                        : (visibility == View.INVISIBLE ? 0
                                : S3E_ADOPT_VALUE_NOT_SET));
            }
            if (attr == S3E_ADOPT_WIDTH) {
                return (int) (adContainerWidth * scaleX);
            }
            if (attr == S3E_ADOPT_HEIGHT) {
                // Uses scaleX because every setter keeps it equal to scaleY.
                return (int) (adContainerHeight * scaleX);
            }
            if (attr == S3E_ADOPT_X) {
                return X;
            }
            if (attr == S3E_ADOPT_Y) {
                return Y;
            }
            if (attr == S3E_ADOPT_HALIGN) {
                return halign;
            }
            if (attr == S3E_ADOPT_VALIGN) {
                return valign;
            }
        }
        return S3E_ADOPT_VALUE_NOT_SET;
    }

    /**
     * Like s3eAdOptSetInt, posts the new scale to the UI thread; it is dropped there if the banner
     * was removed meanwhile. An out-of-range scale is ignored but still returns 0.
     */
    public int s3eAdOptSetFloat(int attr, final float value) {
        if (adContainer == null) {
            Log.w(TAG,
                    "s3eAdOptSetFloat Warning: AdOptimizer is NOT initialized");
            return 1;
        }
        if (attr == S3E_ADOPT_SCALE) {
            if (value >= S3E_ADOPT_MIN_SCALE && value <= 1.f) {
                LoaderActivity.m_Activity.runOnUiThread(new Runnable() {

                    public void run() {
                        if (adContainer == null) return;
                        scaleX = scaleY = value;
                        setBannerPosition();
                    }
                });
            }
            return 0;
        }
        return 1;
    }

    public float s3eAdOptGetFloat(int attr) {
        // Returns -1.0 before init or for any attribute other than SCALE.
        if (adContainer != null && attr == S3E_ADOPT_SCALE) {
            return scaleX;
        }
        return S3E_ADOPT_VALUE_NOT_SET;
    }

    /**
     * Queues the removal on the UI thread, like init, and returns 0 at once; a second removal
     * queued before the first runs does nothing there. The removal stops the ad handler before
     * detaching the banner, then removes each container from its parent. Nulling adContainer lets
     * an init made after the removal has run start over.
     */
    public int s3eAdOptRemove() {
        if (adContainer != null) {
            LoaderActivity.m_Activity.runOnUiThread(new Runnable() {

                public void run() {
                    if (adContainer == null) return;
                    banner.killAdHandler();
                    adContainer.removeView(banner);
                    banner = null;
                    ((ViewGroup) adContainer.getParent()).removeView(adContainer);
                    adContainer = null;
                    ((ViewGroup) parentLayout.getParent()).removeView(parentLayout);
                    parentLayout = null;
                }
            });
        } else {
            Log.w(TAG, "s3eAdOptRemove Warning: AdOptimizer is NOT initialized");
            return 1;
        }
        return 0;
    }
}
