/*
 * Content is built once in onCreate. The layout becomes the content view before any adapter fills
 * it. The networks come from the shared AdHandlerData.admanager.
 */
package com.zaldaren.adhandler.obj;

import android.app.Activity;
import android.os.Bundle;

import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.PopupAdHandlerLayout;
import com.zaldaren.adhandler.adapters.AdHandlerAdapter;

import java.util.List;

/**
 * Shows a PopupAdHandlerLayout and fills it with a banner from each banner network of the
 * configuration.
 */
public class PopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PopupAdHandlerLayout layout = new PopupAdHandlerLayout(this);
		setContentView(layout);
		// With no manager yet, or no network list, the layout stays empty.
		List<Adnetwork> networks = AdHandlerData.admanager != null ? AdHandlerData.admanager.getNetworks() : null;
		if (networks != null) {
			for (Adnetwork network : networks) {
				// A network that yields a null adapter is skipped, and the loop goes on with the
				// next one.
				AdHandlerAdapter adapter = AdHandlerAdapter.getAdapter(layout, network);
				if (adapter != null) {
					adapter.handle();
				}
			}
		}
	}
}
