/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, written for this app's build: a
 * support FragmentActivity whose window holds a SlidingMenu with the content view and the behind
 * (menu) view. Either may be set first; the SlidingMenu joins the window on the first of them, so
 * findViewById finds views of both from then on.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        slidingMenu.setContent(view);
        attach();
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
        attach();
    }

    /** The window has no action bar in this app, so there is nothing to slide with the menu. */
    public void setSlidingActionBarEnabled(boolean enabled) {
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    private void attach() {
        if (!attached) {
            attached = true;
            super.setContentView(slidingMenu);
        }
    }
}
