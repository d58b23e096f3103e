/*
 * Support-library Fragment base that adds nothing beyond the default onCreate.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class HealthCheckFragmentBase extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
