/*
 * Passes SDK initialization with the current activity, and engagement event codes from native
 * code, to EvdaVexSDK.
 */
package unnamed;

import com.evdavex.EvdaVexSDK;
import com.ideaworks3d.marmalade.LoaderAPI;

class EvdaVex {
	
	public void EvdaVex_init() {
		EvdaVexSDK.initialize(LoaderAPI.getActivity());
	}
	
	public void EvdaVex_registerEvent(int event) {
		EvdaVexSDK.registerEngagement(event);
	}
	
}
