package com.selnevik.custom.SlidingMenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * FragmentActivity whose window holds a SlidingMenu: what the activity sets as its content view
 * becomes the sliding content, and setBehindContentView gives the menu under it.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;
    private boolean mMenuInWindow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        mSlidingMenu.setContent(view);
        putMenuInWindow();
    }

    public void setBehindContentView(View view) {
        mSlidingMenu.setMenu(view);
        putMenuInWindow();
    }

    private void putMenuInWindow() {
        if (!mMenuInWindow) {
            mMenuInWindow = true;
            super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /** Opens the menu when it is closed, closes it when it is open. */
    public void toggle() {
        mSlidingMenu.toggle();
    }
}
