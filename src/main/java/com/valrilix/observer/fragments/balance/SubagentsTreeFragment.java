/*
 * Tree of all stored subagents, shown through a SettingsBalanceAdapter. Each resume rebuilds the
 * tree from the stored list, and each pause saves the stored settings. The refresh menu item
 * reloads the agents behind a progress splash and rebuilds the tree when the load succeeds. run is
 * synchronized and clears the refresing flag, so a refresh callback that arrives after a rebuild
 * is ignored.
 */
package com.valrilix.observer.fragments.balance;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valrilix.observer.App;
import com.valrilix.observer.R;
import com.valrilix.observer.adapters.SettingsBalanceAdapter;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.utils.MyListFragment;

import java.util.Vector;

import ru.valrilix.settings.ICallback;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.SubAgent;
import ru.valrilix.utils.SABLogic;

public class SubagentsTreeFragment extends MyListFragment implements Runnable {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sba = new SettingsBalanceAdapter(getActivity());
	}

	@Override
	public void onResume() {

		super.onResume();
		setListAdapter(sba);
		run();

	}

	@Override
	public void onPause() {
		App.getInstance().getSafe().save();
		super.onPause();
	}

	/**
	 * Adds the refresh item at order 2 with its icon; the item id is the refresh string resource,
	 * which onOptionsItemSelected matches.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mi = menu.add(0, R.string.refresh, 2, R.string.refresh);
		mi.setIcon(R.drawable.menu_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.string.refresh) {
			Splash.showProgress(getFragmentManager());
			// Set before the request so its callback acts; run clears it again.
			refresing = true;
			ru.valrilix.settings.App app = ru.valrilix.settings.App.getInstance();
			app.refreshAgents(new ICallback() {

				@Override
				public void message(int errCode, Object data) {
					if (refresing) {
						// Any code closes the progress splash; only code 0 rebuilds the tree.
						Splash.dismiss_splash();
						if (errCode == 0) {
							getActivity().runOnUiThread(SubagentsTreeFragment.this);
						}
					}
				}
			});
		} else
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	public synchronized void run() {
		refresing = false;
		ru.valrilix.settings.App app = ru.valrilix.settings.App.getInstance();
		Safe safe = app.getSafe();
		sba.clear();
		sub = safe.getAllSubagents();
		Vector<SubAgent> roots = SABLogic.getInstance().findRoots();
		SubAgent sa;
		int i = 0;
		// attach every subagent to its parent
		for (; i < sub.size(); i++) {
			sa = sub.elementAt(i);
			SubAgent tmp = SABLogic.getInstance().checkSub(sa.parent_id);
			if (tmp != null) {
				tmp.add(sa);
			}
		}
		for (i = 0; i < roots.size(); i++) {
			sa = roots.elementAt(i);
			sa.reset();
			SubAgent tmp;
			while ((tmp = sa.next()) != null) {
				sba.add(tmp);
			}
		}
		// invalidateViews redraws the visible rows from the refilled adapter.
		this.getListView().invalidateViews();
	}

	private SettingsBalanceAdapter sba;
	private Vector<SubAgent> sub;
	private boolean refresing = false;
}
