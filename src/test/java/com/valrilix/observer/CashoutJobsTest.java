/*
 * Exercises the collections tab of the launcher against the server replacement. Each test starts
 * from Jobs.startMain, which refreshes the app, then opens tab 2 through a SearchScreen and
 * searches the last 40 days with the period criterion in row 1. From that found set, the tests
 * narrow by terminal and period, open the first collection together with its terminal, or open the
 * statistics over it.
 */
package com.valrilix.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.valrilix.observer.activities.MainForm;
import com.valrilix.observer.activities.TerminalSelectorActivity;
import com.valrilix.observer.fragments.cshts.CashoutDetailsFragment;
import com.valrilix.observer.fragments.cshts.CshtsFragment;
import com.valrilix.observer.fragments.cshts.CshtsStat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashoutJobsTest extends JobTest {

    private MainForm main;
    private SearchScreen screen;

    @Before
    public void start() throws Exception {
        main = Jobs.startMain();
        // Building the screen selects tab 2 and runs the main looper until a CshtsFragment is
        // shown. The menu item given is the one that search() taps.
        screen = new SearchScreen(main, 2, CshtsFragment.class, R.string.search_at_cashouts);
    }

    /**
     * The status line joins the found label and the count, so five collections are expected in the
     * 40-day window.
     */
    private void searchLast40Days() throws Exception {
        // One of them, 55005, carries no currencies.
        assertEquals(main.getString(R.string.found_cashouts) + 5, screen.searchLast40Days(1));
    }

    @Test
    public void periodAndTerminalNarrowTheSearch() throws Exception {
        searchLast40Days();
        // The row with id 2 opens the terminal selector, and terminal 2006 there leaves one of the
        // five collections.
        Jobs.clickRow(screen.criteria(), 2);
        TerminalSelectorActivity terminals = Jobs.startNext(main, TerminalSelectorActivity.class);
        Jobs.clickRow(Jobs.find(terminals.getWindow().getDecorView(), ListView.class, lv -> true), 2006);
        Jobs.returnResult(terminals, main);
        assertEquals(main.getString(R.string.found_cashouts) + 1, screen.search());
        // Back on the tab, the criteria of the last search come back under their own names.
        main.getActionBar().getTabAt(0).select();
        main.getActionBar().getTabAt(2).select();
        // Jobs.text ends each text view with a newline, so the period row must read element 1 of
        // CashoutsElements. The terminal's name stands on its own line after it.
        String period = main.getResources().getStringArray(R.array.CashoutsElements)[1] + "\n";
        Jobs.waitFor(() -> Jobs.shown(main) instanceof CshtsFragment && Jobs.text(screen.criteria()).startsWith(period)
                && Jobs.text(screen.criteria()).contains("\nAirport\n"));
        // Row 1 is the period again; choosing element 0 of the period list leaves nothing found.
        Jobs.clickRow(screen.criteria(), 1);
        Jobs.choosePeriod(main, 0);
        assertEquals(main.getString(R.string.cashoutsnotfound), screen.search());
    }

    @Test
    public void aFoundCollectionShowsItsNotesAndItsTerminal() throws Exception {
        searchLast40Days();
        String page = screen.openFirstAndItsTerminal(CashoutDetailsFragment.class);
        assertTrue(page, page.contains("55001") && page.contains("Mall entrance") && page.contains("25050"));
    }

    @Test
    public void statisticsSumTheFoundCollections() throws Exception {
        searchLast40Days();
        shadowOf(main).clickMenuItem(R.string.cashouts_statistic);
        // The menu item replaces the tab's fragment, so this waits for CshtsStat before its text
        // is read.
        Jobs.waitFor(() -> Jobs.shown(main) instanceof CshtsStat);
        String shown = Jobs.text(Jobs.shown(main).getView());
        assertTrue(shown, shown.contains(" 5") && shown.contains(" 4"));
    }
}
