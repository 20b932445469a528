package unnamed;

import com.ralbetia.RalbetiaContact;
import com.ideaworks3d.marmalade.LoaderAPI;

/**
 * Wraps a banner and interstitial ad layer over the loader activity. Part of the state lives in
 * static fields. Those are shared by every instance and kept after s3eAdOptRemove. A non-null
 * adContainer means init has run.
 */
class RalbetiaModule {

    public void RalbetiaModule_registerFreeApp(String network, String app) {
        RalbetiaContact.registerApp(LoaderAPI.getActivity(), network, app);
    }

    public void RalbetiaModule_registerPaidApp(String network, String app) {
        // Takes the same arguments as the free variant; only the SDK entry point differs.
        RalbetiaContact.registerPaidApp(LoaderAPI.getActivity(), network, app);
    }

    public void RalbetiaModule_registerEvent(String event) {
        RalbetiaContact.registerEvent(event);
    }
}
