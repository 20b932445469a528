package unnamed;

import com.ralbetia.RalbetiaContact;
import com.ideaworks3d.marmalade.LoaderAPI;

/**
 * Registers the app and its events with the Ralbetia SDK on behalf of the loader activity.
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
