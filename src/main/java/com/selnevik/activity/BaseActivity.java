package com.selnevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selnevik.MainApplication;

/**
 * Base of the sign-up screens: gives them the application (mApp) and makes each the click
 * listener of its own views.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected MainApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (MainApplication) getApplication();
    }
}
