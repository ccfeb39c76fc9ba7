/*
 * Base of the small form activities: gives them the application and its settings store before
 * their own onCreate body runs.
 */
package com.valrilix.observer.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valrilix.observer.App;

import ru.valrilix.settings.Safe;

public class MediatorActivity extends FragmentActivity {

    protected App app;
    protected Safe safe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) App.getInstance();
        safe = app.getSafe();
    }
}
