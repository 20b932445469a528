package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldaren.adhandler.obj.Adnetwork;

import java.lang.ref.WeakReference;
import java.util.Random;

public class PopupAdHandlerLayout extends RelativeLayout implements IAdHandlerLayout {

	private static final String	OK			= "OK";
	private static final String	CANCEL		= "Cancel";
	private static final int	TITLE_VIEW_ID	= 1;
	private static final int	BANNER_LAYOUT_ID	= 2;
	private static final int	TEXT_SIZE_DP	= 15;
	private static final int	PADDING		= 10;
	private static final int	BANNER_WIDTH_DP	= 320;
	private static final int	BANNER_HEIGHT_DP	= 50;


	private WeakReference<Activity> activityReference;

	private TextView		textView;

	private int				bannerWidth;
	private int				bannerHeight;

	private RelativeLayout	bannerLayout;
	private String[]			titleTexts		= {"Free \"thank you\" for a click", "While you're reading this, zombies have already taken over the world. Click on the banner, you have nothing to lose!", "Save Starving Developer - click on the banner!", "Ads making you sick? Relax and click!", "Click on the banner, maybe it will make you immortal… but probably not."};
	private Button			buttonCancel;
	private Handler		handler = new Handler();
	private int				bannerCount	= 0;


	public PopupAdHandlerLayout(final Activity activity) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		bannerWidth = convertDpToPixels(BANNER_WIDTH_DP);
		bannerHeight = convertDpToPixels(BANNER_HEIGHT_DP);

		addTitleArea(activity);
		addBannersArea(activity);
		addButtonsArea(activity);

		setBackgroundColor(Color.BLACK);
	}
	private void addButtonsArea(final Activity activity) {
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(bannerWidth, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.BELOW, bannerLayout.getId());

		LinearLayout buttonLinearLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams buttonLinearParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				1f);
		Button buttonOk = new Button(activity);
		buttonOk.setText(OK);
		buttonCancel = new Button(activity);
		buttonCancel.setText(CANCEL);

		buttonLinearLayout.addView(buttonOk, buttonLinearParams);
		buttonLinearLayout.addView(buttonCancel, buttonLinearParams);

		addView(buttonLinearLayout, buttonParams);

		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		// Forward OK touches to the first banner, or open the store search on a press when no banner is shown
		buttonOk.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(bannerLayout.getChildCount()>0){
					bannerLayout.getChildAt(0).dispatchTouchEvent(event);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher"));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activityReference.get().startActivity(i);
				}
				return true;
			}
		});
	}
	private void addBannersArea(Activity activity) {
		bannerLayout = new RelativeLayout(activity);
		bannerLayout.setId(BANNER_LAYOUT_ID);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerWidth, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, textView.getId());
		addView(bannerLayout, layoutParams);
	}
	private int convertDpToPixels(int dp){
		Resources r = getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp,
				r.getDisplayMetrics());
		return px;
	}

	private void addTitleArea(Activity activity) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerWidth, LayoutParams.WRAP_CONTENT);
		textView = new TextView(activity);
		Random random = new Random();
		String titleText = titleTexts[random.nextInt(titleTexts.length)];
		textView.setText(titleText);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DP);
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		textView.setId(TITLE_VIEW_ID);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(textView, layoutParams);
	}

	@Override
	public void pushSubView(final ViewGroup subView) {
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
		Activity activity = getActivity();
		if(subView.getParent() != null){
			((ViewGroup)subView.getParent()).removeView(subView);
		}
		LayoutParams bannerLayoutParams = new LayoutParams(bannerWidth, bannerHeight);
		PopupBannerLayout popupBannerLayout = new PopupBannerLayout(activity);
		bannerLayoutParams.topMargin = ((bannerHeight * bannerCount) + convertDpToPixels(PADDING));
		bannerCount ++;
		bannerLayout.addView(popupBannerLayout, bannerLayoutParams);
		popupBannerLayout.addView(subView, bannerParams);
	}

	@Override
	public void prePushSubView(ViewGroup subView, Adnetwork ration) {
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(0, 0);
		addView(subView, bannerParams);
	}
	@Override
	public void rollover() {
	}

	@Override
	public Activity getActivity() {
		return activityReference.get();
	}

	@Override
	public void addViewToLayout(ViewGroup view) {
		handler.post(new ViewAdRunnable(this, view));
	}
	@Override
	public void resetRollover() {
	}
	@Override
	public void removePrePushView(final View adView) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				removeView(adView);
			}
		});
	}
}
