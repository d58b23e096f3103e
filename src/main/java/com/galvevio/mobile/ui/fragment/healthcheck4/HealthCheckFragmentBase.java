/*
 * Fragment base that adds no behaviour: onCreate only calls through to Fragment.
 */
package com.galvevio.mobile.ui.fragment.healthcheck4;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 健康检测基类
 */
public class HealthCheckFragmentBase extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
