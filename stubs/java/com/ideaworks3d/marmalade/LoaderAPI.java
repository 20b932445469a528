/*
 * Stand-in for the Marmalade loader's Java API: hands the extensions the loader activity.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;

public class LoaderAPI {
    public static Activity getActivity() {
        return LoaderActivity.m_Activity;
    }
}
