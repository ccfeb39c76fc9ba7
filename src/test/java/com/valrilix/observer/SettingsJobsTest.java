/*
 * Robolectric tests that drive the running app's settings screen. Each test starts with the
 * settings fragment shown, taps one entry of its menu list by position and works that page's
 * controls. It then checks two things: the value written to storage, and what the rest of the app
 * does with it. page opens an entry and finds a view on it; row builds an adapter row so its
 * widgets can be worked; restarted saves the live settings and reads a second copy from files;
 * group returns to the monitoring fragment to look up a group. Entries 0 to 8 are spread over the
 * tests, and each test stands on its own.
 */
package com.valrilix.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valrilix.observer.activities.AboutForm;
import com.valrilix.observer.activities.AuthEditor;
import com.valrilix.observer.activities.MainForm;
import com.valrilix.observer.adapters.AuthsSimpleAdapter;
import com.valrilix.observer.adapters.GMTAdapter;
import com.valrilix.observer.adapters.GroupsSettingsAdapter;
import com.valrilix.observer.adapters.SettingsBalanceAdapter;
import com.valrilix.observer.adapters.TerminalsSettingsAdapter;
import com.valrilix.observer.adapters.TimeoutsAdapter;
import com.valrilix.observer.fragments.balance.BalanceListFragment;
import com.valrilix.observer.fragments.observe.MyObserver;
import com.valrilix.observer.fragments.sets.Sets;
import com.valrilix.observer.utils.groups.Group;

import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.valrilix.network.MD5;
import ru.valrilix.network.NodeFactory;
import ru.valrilix.settings.Safe;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends JobTest {

    /**
     * The form every test drives; its shown fragment changes as tests press back, pick menu items
     * and select tabs.
     */
    private MainForm main;
    /**
     * The app's live settings object, taken once at start. Only the time zone test reads it, to
     * pick the first account; stored values are checked through restarted instead.
     */
    private Safe safe;

    /**
     * Leaves each test on the settings fragment: the wait holds only once the fragment shown by
     * the main form is a Sets.
     */
    @Before
    public void start() throws Exception {
        main = Jobs.startMain();
        safe = App.getInstance().getSafe();
        shadowOf(main).clickMenuItem(R.string.settings);
        Jobs.waitFor(() -> Jobs.shown(main) instanceof Sets);
    }

    /** Taps the settings menu entry and finds the view on its page. */
    private <T extends View> T page(int entry, Class<T> type, Predicate<T> test) {
        // Reads the root view of the fragment shown now, so a caller must be on the settings
        // fragment; listView1 is its menu. The click passes a null view with position and id both
        // equal to entry. The search for the wanted view runs in that same root, so the opened
        // page is expected inside it.
        View sets = Jobs.shown(main).getView();
        ((ListView) sets.findViewById(R.id.listView1)).performItemClick(null, entry, entry);
        Jobs.waitFor(() -> Jobs.find(sets, type, test) != null);
        return Jobs.find(sets, type, test);
    }

    private static <T extends View> T row(ListView list, int position, Class<T> type, Predicate<T> test) {
        // Asks the adapter for a new row with no view to reuse, so the row is not the one on
        // screen. A change made on its widgets reaches the settings only through what the adapter
        // hooked to that row. Returns null when the row has no view of the type that passes the
        // test.
        return Jobs.find(list.getAdapter().getView(position, null, list), type, test);
    }

    /**
     * The settings as a new start reads them from their files, after the app's worker saved them
     * all on its way out.
     */
    private static Safe restarted() {
        // One call per check, so each assertion reads what was stored after the latest change, not
        // what the live object holds in memory.
        App.getInstance().getSafe().save();
        return new Safe(App.getInstance());
    }

    /**
     * Presses back first, which from a settings page returns to the monitoring fragment; the cast
     * below throws if another fragment is shown then. Returns null when the observer has no group
     * with that name, which the tests below use to check that a group is hidden.
     */
    private Group group(int name) {
        main.onBackPressed();
        MyObserver mo = (MyObserver) Jobs.shown(main);
        Jobs.waitFor(() -> true);
        return Jobs.group(mo, name);
    }

    @Test
    public void theAccountsPageListsThemAndAddsOne() throws Exception {
        // Entry 0 is the accounts page; the list's text must show the account from the test data
        // before Add is tried.
        ListView accounts = page(0, ListView.class, lv -> lv.getAdapter() instanceof AuthsSimpleAdapter);
        Jobs.waitFor(() -> Jobs.text(accounts).contains("Central Agent"));
        shadowOf(main).clickMenuItem(R.string.add);
        // Add from the menu must open the account editor without an id extra, so it makes a new
        // account rather than editing one.
        assertFalse(Jobs.startNext(main, AuthEditor.class).getIntent().hasExtra("id"));
    }

    @Test
    public void timeoutsStayWithinTheirBoundsAndAreKept() {
        // Entry 1 has five rows with one seek bar each. A seek bar clamps progress to its range,
        // so 10000 puts every bar at its top and 0 at its bottom. The stored values must then
        // equal max[i] and min[i]; for example, row 2 stores 120 at its top and 1 at its bottom. A
        // stored 5 at progress 0 shows that the stored value is not the bare progress.
        ListView list = page(1, ListView.class, lv -> lv.getAdapter() instanceof TimeoutsAdapter);
        int[] max = { 60, 30, 120, 300, 30 }, min = { 5, 5, 1, 10, 2 };
        for (int i = 0; i < 5; i++) row(list, i, SeekBar.class, s -> true).setProgress(10000);
        for (int i = 0; i < 5; i++) assertEquals(max[i], restarted().getTimeoutSetting(i).getVal());
        for (int i = 0; i < 5; i++) row(list, i, SeekBar.class, s -> true).setProgress(0);
        for (int i = 0; i < 5; i++) assertEquals(min[i], restarted().getTimeoutSetting(i).getVal());
    }

    @Test
    public void hiddenAndEmptyGroupsLeaveTheMonitoringList() {
        // Entry 2: rows with no check box give null from row, hence the null tests. Each box is
        // matched by its label: the loop unticks the group named by OG1 and ticks the options to
        // show empty groups and to split terminals by subagent.
        ListView list = page(2, ListView.class, lv -> lv.getAdapter() instanceof GroupsSettingsAdapter);
        String noConnection = main.getString(R.string.OG1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckBox cb = row(list, i, CheckBox.class, c -> true);
            if (cb != null && cb.getText().toString().equals(noConnection)) cb.setChecked(false);
            if (cb != null && cb.getText().toString().equals(main.getString(R.string.show_empty_groups))) cb.setChecked(true);
            if (cb != null && cb.getText().toString().equals(main.getString(R.string.split_terminals_for_subs))) cb.setChecked(true);
        }
        // The hidden group's flag must be stored as false and the group must be gone from the
        // monitoring list; the first group call also leaves the settings.
        assertFalse(restarted().getBooleanById(Safe.SHOW_GROUP_OG1));
        assertNull(group(R.string.OG1));
        assertNull(group(R.string.OG9));
        assertTrue(group(R.string.OG6) != null);
        // The first group shown now is "no payments", its terminal under its subagent's name.
        MyObserver mo = (MyObserver) Jobs.shown(main);
        Jobs.waitFor(() -> Jobs.text(mo.getView()).contains("North Kiosks\nSupermarket"));
    }

    @Test
    public void cashBoxThresholdsAndDisplayOptionsChangeTheTerminals() {
        // Entry 3: the notes count option sits in one row of the list, so every row is built and
        // only a box with that label is ticked.
        ListView list = page(3, ListView.class, lv -> lv.getAdapter() instanceof TerminalsSettingsAdapter);
        String notes = main.getString(R.string.show_ncount);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckBox cb = row(list, i, CheckBox.class, c -> c.getText().toString().equals(notes));
            if (cb != null) cb.setChecked(true);
        }
        assertTrue(restarted().getBooleanById(Safe.SHOW_NCOUNT));
        // Goes back to the monitoring fragment and refreshes, so the groups are read again with
        // the stored option. The wait then needs group OG11 to hold exactly one terminal.
        main.onBackPressed();
        shadowOf(main).clickMenuItem(R.string.refresh);
        MyObserver mo = (MyObserver) Jobs.shown(main);
        Jobs.waitFor(() -> Jobs.group(mo, R.string.OG11) != null && Jobs.group(mo, R.string.OG11).getCount() == 1);
        assertEquals(2006, group(R.string.OG11).getTerminals().get(0).getId());
        // With the option on, the monitoring view must show the notes label.
        assertTrue(Jobs.text(mo.getView()).contains(main.getString(R.string.notes)));

        // Reopens settings, since the back press above left them, and waits for the Sets fragment
        // as start does.
        shadowOf(main).clickMenuItem(R.string.settings);
        Jobs.waitFor(() -> Jobs.shown(main) instanceof Sets);
        ListView again = page(3, ListView.class, lv -> lv.getAdapter() instanceof TerminalsSettingsAdapter);
        // Row 0 holds the two cash box seek bars. Each is picked by its maximum from its own new
        // row and set to its top. With both at the top, the stored fill percent must be 99 and
        // group OG11 must be empty.
        for (SeekBar sb : new SeekBar[] { row(again, 0, SeekBar.class, s -> s.getMax() == 1950), row(again, 0, SeekBar.class, s -> s.getMax() == 89) })
            sb.setProgress(sb.getMax());
        assertEquals(99, ((Integer) restarted().getValueById(Safe.CASHIN_FILL_PERCENT)).intValue());
        assertEquals(0, group(R.string.OG11).getCount());
    }

    @Test
    public void aTickedSubagentShowsItsBalance() {
        // Entry 4: each row is built in turn, and the check box is clicked only in the row whose
        // text names the subagent.
        ListView list = page(4, ListView.class, lv -> lv.getAdapter() instanceof SettingsBalanceAdapter);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Jobs.text(row).contains("North Kiosks")) row.findViewById(R.id.checkBox1).performClick();
        }
        main.onBackPressed();
        // Tab index 3 is the fourth tab; the balance list must show the subagent's name with its
        // balance on the next line.
        main.getActionBar().getTabAt(3).select();
        Jobs.waitFor(() -> Jobs.shown(main) instanceof BalanceListFragment && Jobs.text(Jobs.shown(main).getView()).contains("North Kiosks\n320"));
    }

    @Test
    public void theChosenTimeZoneIsKeptAndSent() {
        // The settings menu list is kept so its own text can be read later. setSelection scrolls
        // it so that row 5 and its label are in view before that row is tapped.
        ListView menu = (ListView) Jobs.shown(main).getView().findViewById(R.id.listView1);
        menu.setSelection(5);
        Jobs.waitFor(() -> Jobs.text(menu).contains(main.getResources().getStringArray(R.array.menu_sett)[5]));
        ListView list = page(5, ListView.class, lv -> lv.getAdapter() instanceof GMTAdapter);
        // Row 34 of the zone list is expected to be +05:00, stored as milliseconds: 5 × 3,600,000
        // = 18,000,000.
        list.performItemClick(null, 34, 34);
        assertEquals(5 * 3600000, ((Integer) restarted().getValueById(Safe.CUSTOM_GMT)).intValue());
        // The settings menu's row shows the chosen zone at once.
        Jobs.waitFor(() -> Jobs.text(menu).contains("+05:00"));
        // Builds a request for the first account of the live settings. Its client part must carry
        // the chosen zone in the form GMT+05:00, which the test server's zone parser reads as an
        // offset of five hours.
        String request = new NodeFactory(App.getInstance(), "v").getRequestTemplate(safe.getAuthByIndex(0)).toString();
        assertTrue(request, request.contains("timezone=\"GMT+05:00\""));
    }

    /**
     * Fills the password dialog that toggling the lock switch opens, so it must follow such a
     * toggle. The dialog fragment is found by its tag; editText1 gets the password and editText2
     * its repeat. After the positive button, the wait needs the fragment gone whatever the
     * outcome, so a mismatch must close the dialog too.
     */
    private void security(String pass, String repeat) {
        Jobs.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("security") != null);
        AlertDialog d = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("security")).getDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText(pass);
        ((EditText) d.findViewById(R.id.editText2)).setText(repeat);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("security") == null);
    }

    @Test
    public void theAppLockAsksForItsPassword() {
        // Entry 6. Two passwords that differ give the mismatch toast, and the switch must be back
        // off with nothing stored.
        Switch lock = page(6, Switch.class, s -> true);
        lock.setChecked(true);
        security("1234", "4321");
        assertEquals(main.getString(R.string.double_pass), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isChecked() || restarted().getBooleanById(Safe.ID_BLOCKED));
        lock.setChecked(true);
        // Matching passwords turn the lock on; the stored password must equal MD5.hashAsHex of the
        // typed text, not the text itself.
        security("1234", "1234");
        assertTrue(restarted().getBooleanById(Safe.ID_BLOCKED));
        assertEquals(MD5.hashAsHex("1234"), restarted().getValueById(Safe.ID_PASSWORD));

        // A second main form started now must show the lock: no fragment frame and no visible menu
        // items until the right password is entered. A wrong password only gives a toast; the
        // right one brings back the frame, four tabs and the settings item.
        MainForm locked = Jobs.start(MainForm.class, null);
        assertNull(locked.findViewById(R.id.frameLayout1));
        Jobs.waitFor(() -> true);
        assertFalse(shadowOf(locked).getOptionsMenu().hasVisibleItems());
        ((EditText) locked.findViewById(R.id.editText1)).setText("1111");
        locked.findViewById(R.id.button1).performClick();
        assertEquals(main.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        ((EditText) locked.findViewById(R.id.editText1)).setText("1234");
        locked.findViewById(R.id.button1).performClick();
        assertTrue(locked.findViewById(R.id.frameLayout1) != null && locked.getActionBar().getTabCount() == 4);
        Jobs.waitFor(() -> shadowOf(locked).getOptionsMenu().findItem(R.string.settings) != null);

        // Turning the lock off also opens the dialog, where only the first field is filled. A
        // wrong password keeps the switch on and the lock stored; the right one clears it.
        lock.setChecked(false);
        security("1111", "");
        assertTrue(lock.isChecked() && restarted().getBooleanById(Safe.ID_BLOCKED));
        lock.setChecked(false);
        security("1234", "");
        assertFalse(restarted().getBooleanById(Safe.ID_BLOCKED));
    }

    @Test
    public void statisticsSwitchAndAbout() {
        // Entry 7: clicking the box flips whatever state it had, so the test works from either
        // start. The label shown after the click follows the new state, giving the no label when
        // statistics were being sent before.
        CheckBox ga = page(7, CheckBox.class, cb -> cb.getId() == R.id.checkBox1);
        boolean sent = ga.isChecked();
        ga.performClick();
        assertEquals(!sent, restarted().getBooleanById(Safe.SEND_GA_STATISTIC));
        assertTrue(Jobs.text(ga.getRootView()).contains(main.getString(sent ? R.string.ga_send_statistic_no : R.string.ga_send_statistic_yes)));
        // Entry 8 shows the version line; its about text opens an activity whose data is the
        // doc_url resource.
        TextView version = page(8, TextView.class, tv -> tv.getId() == R.id.textView2 && tv.getText().toString().startsWith("ver."));
        assertEquals("ver. 1.0", version.getText().toString());
        Jobs.find(version.getRootView(), TextView.class, tv -> tv.getText().toString().equals(main.getString(R.string.about_doc))).performClick();
        assertEquals(main.getString(R.string.doc_url), shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main).clickMenuItem(R.string.about);
        AboutForm about;
        // startNext is declared to throw checked exceptions and this test method declares none, so
        // a failure is rethrown as an assertion error.
        try {
            about = Jobs.startNext(main, AboutForm.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertEquals("ver. 1.0", ((TextView) about.findViewById(R.id.textView2)).getText().toString());
        // Tapping the link text on the about form must start a view intent for the url resource.
        Jobs.find(about.getWindow().getDecorView(), TextView.class, tv -> tv.getText().toString().equals(main.getString(R.string.about_url))).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(main.getString(R.string.qiwi_url), link.getDataString());
    }
}
