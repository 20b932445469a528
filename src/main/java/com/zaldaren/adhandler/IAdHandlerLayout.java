package com.zaldaren.adhandler;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zaldaren.adhandler.obj.Adnetwork;

public interface IAdHandlerLayout {
	void addViewToLayout(ViewGroup view);
	Activity getActivity();
	void rollover();
	void prePushSubView(ViewGroup subView, Adnetwork ration);
	void pushSubView(ViewGroup subView);
	void resetRollover();
	void removePrePushView(View adView);
}
