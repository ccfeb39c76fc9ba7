package com.valrilix.observer;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.observer.activities.MainForm;
import com.valrilix.observer.fragments.TerminalDetailFragment;

import java.time.LocalDate;
import java.time.ZoneOffset;

/** The payments or collections tab of the launcher: its criteria, its status line and its search. */
class SearchScreen {

    private final MainForm main;
    private final Class<? extends Fragment> type;
    private final int searchItem;

    SearchScreen(MainForm main, int tab, Class<? extends Fragment> type, int searchItem) {
        this.main = main;
        this.type = type;
        this.searchItem = searchItem;
        main.getActionBar().getTabAt(tab).select();
        Jobs.waitFor(() -> type.isInstance(Jobs.shown(main)));
    }

    ListView criteria() {
        return (ListView) Jobs.shown(main).getView().findViewById(R.id.listView1);
    }

    String status() {
        return ((TextView) Jobs.shown(main).getView().findViewById(R.id.textView1)).getText().toString();
    }

    /** Searches from the menu and waits for the status line the answer leaves. */
    String search() {
        String before = status();
        shadowOf(main).clickMenuItem(searchItem);
        Jobs.waitFor(() -> type.isInstance(Jobs.shown(main)) && !status().equals(before) && !status().isEmpty());
        return status();
    }

    /** Sets the period row to the last 40 days through the chosen-period editor, and searches. */
    String searchLast40Days(int periodRow) throws Exception {
        Jobs.clickRow(criteria(), periodRow);
        Jobs.choosePeriod(main, 4);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        Jobs.choosePeriod(main, today.minusDays(40), today);
        return search();
    }

    /**
     * Opens the first one found, then its page's terminal link; returns the text of the page,
     * and the terminal's details are on the screen.
     */
    String openFirstAndItsTerminal(Class<? extends Fragment> details) {
        ((ListView) Jobs.shown(main).getView().findViewById(R.id.listView2)).performItemClick(null, 0, 0);
        Jobs.waitFor(() -> details.isInstance(Jobs.shown(main)));
        TextView terminal = Jobs.find(Jobs.shown(main).getView(), TextView.class, tv -> tv.getId() == R.id.textView8 && tv.isShown());
        String page = Jobs.text(terminal.getRootView());
        terminal.performClick();
        Jobs.waitFor(() -> Jobs.shown(main) instanceof TerminalDetailFragment);
        return page;
    }
}
