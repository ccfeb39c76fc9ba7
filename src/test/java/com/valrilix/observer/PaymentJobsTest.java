/*
 * Exercises the payments tab against the server replacement. After Jobs.startMain, tab 1 is opened
 * through a SearchScreen, and searchLast40Days sets period row 3 and expects eleven payments. One
 * test narrows that set criterion by criterion (account, a typed number, provider, terminal and
 * row 4) and checks the status line after each search. The others open the first payment with its
 * terminal, or open the statistics.
 */
package com.valrilix.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.valrilix.observer.activities.AuthSelectorActivity;
import com.valrilix.observer.activities.MainForm;
import com.valrilix.observer.activities.ProviderSelector;
import com.valrilix.observer.activities.TerminalSelectorActivity;
import com.valrilix.observer.fragments.pmnts.PaymentDetailsFragment;
import com.valrilix.observer.fragments.pmnts.PmntsFragment;
import com.valrilix.observer.fragments.pmnts.PmntsStat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valrilix.network.MD5;
import ru.valrilix.transport.Auth;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends JobTest {

    private MainForm main;
    private SearchScreen screen;

    @Before
    public void start() throws Exception {
        main = Jobs.startMain();
        screen = new SearchScreen(main, 1, PmntsFragment.class, R.string.search_at_payments);
    }

    private void searchLast40Days() throws Exception {
        // The status line is the found label followed by the count, eleven for the last 40 days.
        assertEquals(main.getString(R.string.found_payments) + 11, screen.searchLast40Days(3));
    }

    @Test
    public void eachCriterionNarrowsTheSearch() throws Exception {
        // A second account is stored after the launcher has started. Leaving tab 1 and coming back
        // rebuilds its criteria, which are waited on until all six rows show.
        Auth second = new Auth("observer", MD5.hashAsHex("secret"), "2");
        App.getInstance().getSafe().addAuth(second);
        main.getActionBar().getTabAt(0).select();
        main.getActionBar().getTabAt(1).select();
        Jobs.waitFor(() -> Jobs.shown(main) instanceof PmntsFragment && screen.criteria().getAdapter().getCount() == 6);
        Jobs.clickRow(screen.criteria(), 0);
        AuthSelectorActivity accounts = Jobs.startNext(main, AuthSelectorActivity.class);
        // Position 1 of the account list is tapped with the new account's id as row id.
        Jobs.find(accounts.getWindow().getDecorView(), ListView.class, lv -> true).performItemClick(null, 1, second.getId());
        Jobs.returnResult(accounts, main);
        searchLast40Days();

        Jobs.clickRow(screen.criteria(), 1);
        // The value typed for row 1 narrows the eleven payments to two.
        Jobs.edit(main, "9161234567");
        assertEquals(main.getString(R.string.found_payments) + 2, screen.search());

        Jobs.clickRow(screen.criteria(), 5);
        ProviderSelector providers = Jobs.startNext(main, ProviderSelector.class);
        // The provider list is fetched from its menu and waited on until it holds five providers;
        // provider 2 then matches nothing.
        shadowOf(providers).clickMenuItem(R.string.refresh_providers);
        ListView list = Jobs.find(providers.getWindow().getDecorView(), ListView.class, lv -> true);
        Jobs.waitFor(() -> list.getAdapter().getCount() == 5);
        Jobs.clickRow(list, 2);
        Jobs.returnResult(providers, main);
        assertEquals(main.getString(R.string.paymentsnotfound), screen.search());

        Jobs.clickRow(screen.criteria(), 5);
        // This selector is not refreshed from its menu, yet clickRow fails unless provider 1 is
        // listed.
        ProviderSelector again = Jobs.startNext(main, ProviderSelector.class);
        Jobs.clickRow(Jobs.find(again.getWindow().getDecorView(), ListView.class, lv -> true), 1);
        Jobs.returnResult(again, main);
        assertEquals(main.getString(R.string.found_payments) + 2, screen.search());
        Jobs.clickRow(screen.criteria(), 2);
        TerminalSelectorActivity terminals = Jobs.startNext(main, TerminalSelectorActivity.class);
        Jobs.clickRow(Jobs.find(terminals.getWindow().getDecorView(), ListView.class, lv -> true), 2006);
        Jobs.returnResult(terminals, main);
        // With terminal 2006 set, the row 4 value 623001 leaves one payment, and 623002 leaves
        // none.
        Jobs.clickRow(screen.criteria(), 4);
        Jobs.edit(main, "623001");
        assertEquals(main.getString(R.string.found_payments) + 1, screen.search());
        Jobs.clickRow(screen.criteria(), 4);
        Jobs.edit(main, "623002");
        assertEquals(main.getString(R.string.paymentsnotfound), screen.search());
    }

    @Test
    public void aFoundPaymentShowsItsDetailsAndItsTerminal() throws Exception {
        searchLast40Days();
        String page = screen.openFirstAndItsTerminal(PaymentDetailsFragment.class);
        assertTrue(page, page.contains("900001") && page.contains("Mobile One") && page.contains("9161234567"));
        // The page beside it holds the second payment, whose status (5) the app does not know.
        assertTrue(page, page.contains("900002") && page.contains(main.getResources().getStringArray(R.array.pd_status_array)[0]));
        // After the terminal link, the screen shows the terminal's details, with its location.
        assertTrue(Jobs.text(Jobs.shown(main).getView()).contains("Mall entrance"));
    }

    @Test
    public void statisticsSumTheFoundPayments() throws Exception {
        searchLast40Days();
        shadowOf(main).clickMenuItem(R.string.payments_statistic);
        Jobs.waitFor(() -> Jobs.shown(main) instanceof PmntsStat);
        String shown = Jobs.text(Jobs.shown(main).getView());
        // The statistics must show 11 payments, 7 terminals and a total of 7550 RUB, each figure
        // on its own line after its label.
        assertTrue(shown, shown.contains("Payments:\n11\n") && shown.contains("Terminals:\n7\n") && shown.contains("7550 RUB"));
    }
}
