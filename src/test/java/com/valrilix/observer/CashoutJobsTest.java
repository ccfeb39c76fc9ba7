package com.valrilix.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.observer.activities.MainForm;
import com.valrilix.observer.activities.TerminalSelectorActivity;
import com.valrilix.observer.fragments.TerminalDetailFragment;
import com.valrilix.observer.fragments.cshts.CashoutDetailsFragment;
import com.valrilix.observer.fragments.cshts.CshtsFragment;
import com.valrilix.observer.fragments.cshts.CshtsStat;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashoutJobsTest {

    private MainForm main;

    @After
    public void close() {
        Jobs.closeAll();
    }

    @Before
    public void start() throws Exception {
        Jobs.startServer();
        main = Jobs.startMain();
        main.getActionBar().getTabAt(2).select();
        Jobs.waitFor(() -> Jobs.shown(main) instanceof CshtsFragment);
    }

    private ListView criteria() {
        return (ListView) Jobs.shown(main).getView().findViewById(R.id.listView1);
    }

    private String search() {
        String before = status();
        shadowOf(main).clickMenuItem(R.string.search_at_cashouts);
        Jobs.waitFor(() -> Jobs.shown(main) instanceof CshtsFragment && !status().equals(before) && !status().isEmpty());
        return status();
    }

    private String status() {
        return ((TextView) Jobs.shown(main).getView().findViewById(R.id.textView1)).getText().toString();
    }

    private void searchLast40Days() throws Exception {
        Jobs.clickRow(criteria(), 1);
        Jobs.choosePeriod(main, 4);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        Jobs.choosePeriod(main, today.minusDays(40), today);
        assertEquals(main.getString(R.string.found_cashouts) + 5, search());
    }

    @Test
    public void periodAndTerminalNarrowTheSearch() throws Exception {
        searchLast40Days();
        Jobs.clickRow(criteria(), 2);
        TerminalSelectorActivity terminals = Jobs.startNext(main, TerminalSelectorActivity.class);
        Jobs.clickRow(Jobs.find(terminals.getWindow().getDecorView(), ListView.class, lv -> true), 2006);
        Jobs.returnResult(terminals, main);
        assertEquals(main.getString(R.string.found_cashouts) + 1, search());
        Jobs.clickRow(criteria(), 1);
        Jobs.choosePeriod(main, 0);
        assertEquals(main.getString(R.string.cashoutsnotfound), search());
    }

    @Test
    public void aFoundCollectionShowsItsNotesAndItsTerminal() throws Exception {
        searchLast40Days();
        ((ListView) Jobs.shown(main).getView().findViewById(R.id.listView2)).performItemClick(null, 0, 55001);
        Jobs.waitFor(() -> Jobs.shown(main) instanceof CashoutDetailsFragment);
        TextView terminal = Jobs.find(Jobs.shown(main).getView(), TextView.class, tv -> tv.getId() == R.id.textView8 && tv.isShown());
        String page = Jobs.text(terminal.getRootView());
        assertTrue(page, page.contains("55001") && page.contains("Mall entrance") && page.contains("25050"));
        terminal.performClick();
        Jobs.waitFor(() -> Jobs.shown(main) instanceof TerminalDetailFragment);
    }

    @Test
    public void statisticsSumTheFoundCollections() throws Exception {
        searchLast40Days();
        shadowOf(main).clickMenuItem(R.string.cashouts_statistic);
        Jobs.waitFor(() -> Jobs.shown(main) instanceof CshtsStat);
        String shown = Jobs.text(Jobs.shown(main).getView());
        assertTrue(shown, shown.contains(" 5") && shown.contains(" 4"));
    }
}
