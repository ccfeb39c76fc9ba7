/*
 * Drives the monitoring and balance tabs of the launcher against the server replacement, after
 * Jobs.startMain has refreshed seven terminals. select finds a group in MyObserver's left list and
 * waits for the pager page whose TerminalSeparateAdapter lists a terminal id. open then taps that
 * terminal to reach GroupDetailsFragment. The tests cover the groups a refresh fills, a terminal's
 * details, failures once the server has stopped, a confirmed command, the terminal requests the
 * server records, and the agent's balance.
 */
package com.valrilix.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valrilix.observer.activities.MainForm;
import com.valrilix.observer.terminalsrequest.LogRequestActivity;
import com.valrilix.observer.terminalsrequest.ProcessRequestActivity;
import com.valrilix.observer.terminalsrequest.TerminalRequest;
import com.valrilix.observer.terminalsrequest.ZReportRequestActivity;
import com.valrilix.observer.adapters.BalanceListAdapter;
import com.valrilix.observer.adapters.GroupsAdapterList;
import com.valrilix.observer.adapters.TerminalSeparateAdapter;
import com.valrilix.observer.fragments.AcceptDialog;
import com.valrilix.observer.fragments.balance.BalanceListFragment;
import com.valrilix.observer.fragments.observe.GroupDetailsFragment;
import com.valrilix.observer.fragments.observe.MyObserver;
import com.valrilix.observer.fragments.sets.Sets;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.valrilix.settings.Safe;

@RunWith(RobolectricTestRunner.class)
public class MonitoringJobsTest extends JobTest {

    private MainForm main;

    @Before
    public void start() throws Exception {
        main = Jobs.startMain();
    }

    /** Selects the group on the left and waits for the page that lists the terminal. */
    private MyObserver select(int name, int terminal) {
        MyObserver mo = (MyObserver) Jobs.shown(main);
        GroupsAdapterList gal = (GroupsAdapterList) mo.getLeftAdapter();
        ListView left = (ListView) mo.getView().findViewById(R.id.listView1);
        // Every left row whose name id matches is tapped. If none matches, nothing is tapped, and
        // the wait below fails with "timed out" after 30 s.
        for (int i = 0; i < gal.getCount(); i++)
            if (gal.getItem(i).getNameId() == name) left.performItemClick(null, i, gal.getItemId(i));
        // The page only exists after the main looper has run, so it is waited for rather than
        // looked up at once.
        Jobs.waitFor(() -> page(mo, terminal) != null);
        return mo;
    }

    /** Selects the group on the left and taps the terminal on its page. */
    private GroupDetailsFragment open(int name, int terminal) {
        ListView page = page(select(name, terminal), terminal);
        // The terminal id is passed as the row id, the same value position matched against the
        // adapter's item ids.
        page.performItemClick(null, position(page, terminal), terminal);
        Jobs.waitFor(() -> Jobs.shown(main) instanceof GroupDetailsFragment);
        return (GroupDetailsFragment) Jobs.shown(main);
    }

    private static ListView page(MyObserver mo, int terminal) {
        // Depth-first, this returns the first list backed by TerminalSeparateAdapter that holds
        // the terminal, or null, which select waits on.
        return Jobs.find(mo.getView(), ListView.class, lv -> lv.getAdapter() instanceof TerminalSeparateAdapter && position(lv, terminal) >= 0);
    }

    /**
     * Returns the first row whose item id equals the terminal, or -1 if none does; the adapter is
     * read afresh on each call.
     */
    private static int position(ListView lv, int terminal) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItemId(i) == terminal) return i;
        return -1;
    }

    @Test
    public void refreshFillsTheGroupsAndTheirPages() {
        MyObserver mo = (MyObserver) Jobs.shown(main);
        // OG1 must hold exactly one terminal, 2002; the other groups are checked against their
        // counts and first ids from the same refresh.
        Jobs.waitFor(() -> Jobs.group(mo, R.string.OG1) != null && Jobs.group(mo, R.string.OG1).getCount() == 1);
        assertEquals(2002, Jobs.group(mo, R.string.OG1).getTerminals().get(0).getId());
        assertEquals(1, Jobs.group(mo, R.string.OG6).getCount());
        assertEquals(2, Jobs.group(mo, R.string.OG3).getCount());
        assertEquals(2007, Jobs.group(mo, R.string.OG2).getTerminals().get(0).getId());
        assertEquals(7, Jobs.group(mo, R.string.OG5).getCount());
        ViewPager pager = Jobs.find(mo.getView(), ViewPager.class, p -> true);
        // The pager holds one page per group in the left list.
        assertEquals(mo.getLeftAdapter().getCount(), pager.getAdapter().getCount());
        assertTrue(Jobs.text(pager).contains("Railway station"));

        Safe safe = App.getInstance().getSafe();
        // Emptying the safe's terminals means the menu refresh must fetch all seven again, not
        // keep what was stored.
        safe.removeTerminals(safe.getCopyTerminals());
        shadowOf(main).clickMenuItem(R.string.refresh);
        Jobs.waitFor(() -> safe.getCopyTerminals().size() == 7);
    }

    @Test
    public void aTappedTerminalShowsItsDetails() {
        GroupDetailsFragment gd = open(R.string.OG1, 2002);
        // The details view with id textView2 that shows 2002 is found; the whole window's text
        // must then also name its location.
        View detail = Jobs.find(gd.getView(), View.class, v -> v.getId() == R.id.textView2 && Jobs.text(v).contains("2002"));
        assertTrue(Jobs.text(detail.getRootView()).contains("Railway station"));
        shadowOf(main).clickMenuItem(R.string.refresh);
        // The refresh fills the terminal's stat first. Only after that can the details page show
        // the pays-per-hour label, so the two waits come in this order.
        Jobs.waitFor(() -> App.getInstance().getSafe().getTerminal(2002).stat != null);
        Jobs.waitFor(() -> Jobs.text(gd.getView()).contains(main.getString(R.string.trm_detail_paysPerHour)));
        String shown = Jobs.text(gd.getView());
        // The disk's model is known, its status is not.
        assertTrue(shown, shown.contains("Printer P80") && shown.contains("52") && shown.contains("Disk D1"));
        // Back from the settings, the rebuilt list holds the group's terminal once.
        shadowOf(main).clickMenuItem(R.string.settings);
        Jobs.waitFor(() -> Jobs.shown(main) instanceof Sets);
        main.onBackPressed();
        // Back must restore the same fragment object, with its view made again, before its left
        // list is counted.
        Jobs.waitFor(() -> Jobs.shown(main) == gd && gd.getView() != null);
        assertEquals(1, gd.getLeftAdapter().getCount());
        assertTrue(Jobs.text(gd.getView()).contains("Printer P80"));
    }

    @Test
    public void failuresAreAnsweredAndTold() {
        open(R.string.OG4, 2001);
        // With the server stopped, the soft reload confirmed in the "accepting" dialog fails. The
        // app must show the error toast and close its progress box.
        server.stop();
        shadowOf(main).clickMenuItem(R.string.soft_reload);
        Jobs.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("accepting") != null);
        ((AcceptDialog) main.getSupportFragmentManager().findFragmentByTag("accepting")).getDialog().findViewById(R.id.button1).performClick();
        Jobs.waitFor(() -> main.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast())
                && main.getSupportFragmentManager().findFragmentByTag("Splash") == null);
        // A refresh that asks for the subagent lists too is answered once, with its error.
        int[] answer = {-1};
        App.getInstance().refreshForSubagents((code, data) -> answer[0] = code);
        Jobs.waitFor(() -> answer[0] != -1);
        assertTrue(answer[0] != 0);
    }

    @Test
    public void aConfirmedCommandIsSentAndAnswered() {
        open(R.string.OG4, 2001);
        shadowOf(main).clickMenuItem(R.string.terminal_off);
        Jobs.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("accepting") != null);
        AcceptDialog ad = (AcceptDialog) main.getSupportFragmentManager().findFragmentByTag("accepting");
        // The confirmation names the terminal it will act on, here by its location.
        assertTrue(Jobs.text(ad.getDialog().getWindow().getDecorView()).contains("Mall entrance"));
        ad.getDialog().findViewById(R.id.button1).performClick();
        Jobs.waitFor(() -> main.getString(R.string.request_complited).equals(ShadowToast.getTextOfLatestToast()));
        // Back to the monitoring screen, OG2 is selected and waited on with its page listing 2007.
        main.onBackPressed();
        MyObserver mo = select(R.string.OG2, 2007);
        // The worker's own periodic refresh: the stopped group's page on screen follows it.
        App.getInstance().refresh(null);
        // After the refresh, OG2 must count two, with 2001 beside 2007. The page already on screen
        // must then list both without being selected again.
        Jobs.waitFor(() -> Jobs.group(mo, R.string.OG2) != null && Jobs.group(mo, R.string.OG2).getCount() == 2);
        Jobs.waitFor(() -> Jobs.find(mo.getView(), ListView.class, lv -> lv.getAdapter() instanceof TerminalSeparateAdapter
                && lv.getAdapter().getCount() == 2 && position(lv, 2001) >= 0 && position(lv, 2007) >= 0) != null);
    }

    /**
     * Taps the button labelled R.string.send and waits until the form finishes; a form with no
     * such button fails on the null find result.
     */
    private static void send(TerminalRequest form) {
        Jobs.find(form.getWindow().getDecorView(), Button.class, b -> b.getText().equals(form.getString(R.string.send))).performClick();
        Jobs.waitFor(form::isFinishing);
    }

    @Test
    public void terminalRequestsAreSentWithTheirEmailAndPeriod() throws Exception {
        open(R.string.OG4, 2001);
        shadowOf(main).clickMenuItem(R.string.get_log_file);
        LogRequestActivity log = Jobs.startNext(main, LogRequestActivity.class);
        ListView rows = (ListView) log.findViewById(R.id.listView1);
        // On the log form, row 1 edits the e-mail and row 2 the period. Element 4 of the period
        // list leads to the editor with two date pickers.
        rows.performItemClick(null, 1, 1);
        Jobs.edit(log, "ops@example.com");
        rows.performItemClick(null, 2, 2);
        Jobs.choosePeriod(log, 4);
        // The day is taken in UTC. The recorded request must span it from 00:00:00 to 23:59:59.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        Jobs.choosePeriod(log, today, today);
        send(log);
        // Each sent request is one entry in server.recorded, in the order sent; the entry itself
        // is the failure message.
        assertTrue(server.recorded.get(0), server.recorded.get(0).startsWith("requestLog terminal=2001 e-mail=ops@example.com from=" + today + "T00:00:00"));
        assertTrue(server.recorded.get(0).contains(" to=" + today + "T23:59:59"));

        shadowOf(main).clickMenuItem(R.string.get_process_list);
        // The process-list form is sent untouched, yet it must carry the e-mail typed on the log
        // form.
        send(Jobs.startNext(main, ProcessRequestActivity.class));
        assertEquals("requestProcessList terminal=2001 e-mail=ops@example.com", server.recorded.get(1));

        shadowOf(main).clickMenuItem(R.string.get_z_report);
        ZReportRequestActivity z = Jobs.startNext(main, ZReportRequestActivity.class);
        ((ListView) z.findViewById(R.id.listView1)).performItemClick(null, 2, 2);
        // Row 2 of the Z report form edits the report id, sent as id=42 with the same e-mail.
        Jobs.edit(z, "42");
        send(z);
        assertEquals("requestZReport terminal=2001 e-mail=ops@example.com id=42", server.recorded.get(2));
    }

    @Test
    public void theBalanceTabShowsTheAgentsBalanceAndRefreshes() {
        // Tab 3 is the balance tab; it counts as ready once the agent's name shows.
        main.getActionBar().getTabAt(3).select();
        Jobs.waitFor(() -> Jobs.shown(main) instanceof BalanceListFragment && Jobs.text(Jobs.shown(main).getView()).contains("Central Agent"));
        String shown = Jobs.text(Jobs.shown(main).getView());
        assertTrue(shown, shown.contains("15230"));
        BalanceListAdapter rows = (BalanceListAdapter) Jobs.find(Jobs.shown(main).getView(), ListView.class, lv -> true).getAdapter();
        // With the rows cleared, the menu refresh must refill exactly one row carrying the same
        // balance.
        rows.clear();
        rows.notifyDataSetChanged();
        shadowOf(main).clickMenuItem(R.string.refresh);
        Jobs.waitFor(() -> rows.getCount() == 1 && Jobs.text(Jobs.shown(main).getView()).contains("15230"));
    }
}
