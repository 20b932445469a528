/*
 * Wraps the Chartboost SDK for native code. Init gets the shared instance, registers it with the
 * activity, app ID, signature and a delegate, then starts a session. The other methods forward to
 * that instance and must come after init, because cb stays null until then. The delegate allows
 * every interstitial and more-apps request and display, and caches an interstitial's location
 * again once it is dismissed.
 */
package unnamed;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.ideaworks3d.marmalade.LoaderAPI;

class ChartboostModule
{
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate()
	{
	    @Override
	    public boolean shouldDisplayInterstitial(String location) {
	        return true;
	    }
	    
	    // re-cache the interstitial once it has been dismissed
	    @Override
	    public void didDismissInterstitial(String location) {
	        cb.cacheInterstitial(location);
	    }
	    
		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
		}

		@Override
		public void didFailToLoadInterstitial(String location) {
		}

		@Override
		public void didCloseInterstitial(String location) {
		}

		@Override
		public void didClickInterstitial(String location) {
		}

		@Override
		public void didShowInterstitial(String location) {
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			return true;
		}

		@Override
		public void didFailToLoadMoreApps() {
		}

		@Override
		public void didCacheMoreApps() {
		}

		@Override
		public void didDismissMoreApps() {
		}

		@Override
		public void didCloseMoreApps() {
		}

		@Override
		public void didClickMoreApps() {
		}

		@Override
		public void didShowMoreApps() {
		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}
	};

	/**
	 * Assigned only in ChartboostModule_init; every other method dereferences it.
	 */
	private Chartboost cb = null;

	public void ChartboostModule_init(String AppID, String AppSignature)
	{
		cb = Chartboost.sharedChartboost();
		cb.onCreate(LoaderAPI.getActivity(), AppID, AppSignature, chartBoostDelegate);
		cb.startSession();
	}

	public void ChartboostModule_showInterstitial(String Location)
	{
		cb.showInterstitial(Location);
	}

	public void ChartboostModule_cacheInterstitial(String Location)
	{
	    cb.cacheInterstitial(Location);
	}

	public boolean ChartboostModule_hasCachedInterstitial(String Location)
	{
		return cb.hasCachedInterstitial(Location);
	}

    public boolean ChartboostModule_backPress()
    {
        // The SDK's result is returned unchanged, so native code can tell whether the SDK consumed
        // the back press.
        return cb.onBackPressed();
    }

	public void ChartboostModule_stop()
	{
		// ChartboostModule_stop and ChartboostModule_start forward the activity's stop and start
		// to the SDK.
		cb.onStop(LoaderAPI.getActivity());
	}

	public void ChartboostModule_start()
	{
		cb.onStart(LoaderAPI.getActivity());
	}
}
