package com.galvevio.mobile.ui.fragment;

/**
 * The page a health-process task or a news article opens: the web page of the "url" extra, as
 * vipservice_WebviewActivity shows it.
 */
public class HealthManager_WebviewActivity2 extends vipservice_WebviewActivity {
}
