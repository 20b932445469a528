package com.zaldaren.adhandler;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PopupBannerLayout extends RelativeLayout {
	private Handler _handler = null;

	public PopupBannerLayout(Context context) {
		super(context);
	}
	public void setHandler(Handler handler){
		_handler = handler;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_UP && _handler != null){
			_handler.sendEmptyMessage(0);
		}
		return super.dispatchTouchEvent(event);
	}
}
