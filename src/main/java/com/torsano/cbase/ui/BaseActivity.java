package com.torsano.cbase.ui;

import android.app.Activity;

/**
 * Root of the library's activities.
 */
public class BaseActivity extends Activity {
}
