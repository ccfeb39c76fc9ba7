/*
 * Checks the launcher's first screen with one account stored, without JobTest or the server
 * replacement. The action bar must be in tab mode with four tabs, the first titled
 * R.string.observe, and MyObserver must fill frameLayout1.
 */
package com.valrilix.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import com.valrilix.observer.activities.MainForm;
import com.valrilix.observer.fragments.observe.MyObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.valrilix.network.MD5;
import ru.valrilix.transport.Auth;

@RunWith(RobolectricTestRunner.class)
public class MainFormTest {

    @Test
    public void startShowsTabsAndMonitoring() {
        App.getInstance().getSafe().addAuth(new Auth("observer", MD5.hashAsHex("secret"), "1001"));
        // setupActivity takes the activity through create, start and resume, so the tabs and the
        // fragment already exist when they are asserted.
        MainForm main = Robolectric.setupActivity(MainForm.class);
        ActionBar bar = main.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(4, bar.getTabCount());
        assertEquals(main.getString(R.string.observe), bar.getTabAt(0).getText());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout1) instanceof MyObserver);
    }
}
