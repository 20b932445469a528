/*
 * Stand-in for the Marmalade loader's activity (the native host program is not rebuilt here). The
 * real loader starts the native app and keeps itself in m_Activity; this one only keeps itself.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity {
    public static LoaderActivity m_Activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Activity = this;
    }
}
