/*
 * Defers handing an ad view to the layout until a Handler runs it. The layout is held only weakly,
 * and at run time the view goes either to prePushSubView together with its network, or to
 * pushSubView.
 */
package com.zaldaren.adhandler;

import android.view.ViewGroup;

import com.zaldaren.adhandler.obj.Adnetwork;

import java.lang.ref.WeakReference;

public class ViewAdRunnable implements Runnable {
    private WeakReference<IAdHandlerLayout> adHandlerLayoutReference;
    private ViewGroup nextView;
    private Adnetwork network;
    private boolean runPrePush = false;
    
    public ViewAdRunnable(IAdHandlerLayout adHandlerLayout, ViewGroup nextView) {
        this.adHandlerLayoutReference = new WeakReference<IAdHandlerLayout>(adHandlerLayout);
        this.nextView = nextView;
    }
    
    public ViewAdRunnable(IAdHandlerLayout adHandlerLayout, ViewGroup nextView, Adnetwork network,
            boolean runPrePush) {
        this.adHandlerLayoutReference = new WeakReference<IAdHandlerLayout>(adHandlerLayout);
        this.nextView = nextView;
        this.network = network;
        this.runPrePush = runPrePush;
    }

    @Override
    public void run() {
        // Resolved here rather than at construction, so a layout collected in the meantime makes
        // run do nothing. The two-argument constructor leaves runPrePush false and network null,
        // so those instances always push.
        IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
        if (runPrePush && adHandlerLayout != null) {
            adHandlerLayout.prePushSubView(nextView, network);
        } else {
            if (adHandlerLayout != null) {
                adHandlerLayout.pushSubView(nextView);
            }
        }
    }
}
