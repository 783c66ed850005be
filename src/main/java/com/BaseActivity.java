package com;

import android.app.ActionBar;
import android.app.Activity;

/**
 * The screens' common base. The action bar comes from the platform theme, so
 * getSupportActionBar() hands on the Activity's own.
 */
public class BaseActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
