/*
 * Base activity that gives each subclass the app-wide shared preferences, fetched in onCreate, and
 * a Db helper created with the activity as its context.
 */
package org.lantevio.b35a2730.newwords;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

abstract class ActivityBase extends Activity {
    protected SharedPreferences mPrefs;

    protected final Db mDb = new Db(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ApplicationWithPrefs app = (ApplicationWithPrefs)getApplicationContext();
        mPrefs = app.getGlobalSharedPreferences();
    }
}
