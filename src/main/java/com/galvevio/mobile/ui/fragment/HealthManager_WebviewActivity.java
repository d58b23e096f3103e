package com.galvevio.mobile.ui.fragment;

/**
 * The page a news search result opens: the web page of the "url" extra, as vipservice_WebviewActivity
 * shows it; it sets no result.
 */
public class HealthManager_WebviewActivity extends vipservice_WebviewActivity {
}
