/*
 * List of subagent balances. On resume it first fills the list from the stored subagents, then
 * registers a callback and starts an app refresh unless one is already running. When the callback
 * gets code 5, it closes any progress splash and rebuilds the list. The refresh menu item shows a
 * progress splash and starts a refresh itself if none is in progress. run rebuilds the subagent
 * tree from parent ids, keeps the entries marked to show their balance in tree order, and refills
 * the adapter with each name and its stored balance.
 */
package com.valrilix.observer.fragments.balance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.valrilix.observer.R;
import com.valrilix.observer.adapters.BalanceListAdapter;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.utils.MyFragment;

import java.util.Vector;

import ru.valrilix.settings.App;
import ru.valrilix.settings.ICallback;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.SubAgent;
import ru.valrilix.utils.SABLogic;

public class BalanceListFragment extends MyFragment implements Runnable {

	@Override
	public void onStart() {
		super.onStart();
		if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC)) {
			EasyTracker.getInstance().setContext(getActivity());
			EasyTracker.getTracker().trackView(getString(R.string.com_valrilix_observer_fragments_balance_BalanceListFragment));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		lv = new ListView(inflater.getContext());
		vla = new BalanceListAdapter(getActivity());
		vsa = SABLogic.getInstance().getSubagents();
		lv.setAdapter(vla);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		getActivity().getActionBar().setHomeButtonEnabled(false);

		return lv;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		balanceRefresh = menu.add(0, R.string.refresh, 0, R.string.refresh);
		balanceRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		balanceRefresh.setIcon(R.drawable.menu_refresh);
		balanceRefresh.setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The progress splash is shown whether or not a refresh is already running; only a new
		// refresh is started here.
		if (item.getItemId() == R.string.refresh) {
			Splash.showProgress(getFragmentManager());
			if (!app.isRefresh()) {
				App.getInstance().refresh(null);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// run is called directly first, so stored balances appear before any refresh result
		// arrives.
		run();
		callback = new ICallback() {

			@Override
			public void message(int errCode, Object data) {
				// Any other code is ignored and leaves the list unchanged.
				if (errCode == 5) {
					try {
						Splash.dismiss_splash();
					} catch (Exception e) {
					}
					BalanceListFragment.this.refresh();
				}
			}
		};
		app.regme(callback);
		if (!app.isRefresh()) {
			app.refresh(null);
		}
	}

	/**
	 * While a refresh is still running, only the adapter is notified; otherwise the full rebuild
	 * in run is posted to the UI thread.
	 */
	private void refresh() {
		if (app.isRefresh()) {
			vla.notifyDataSetChanged();
		} else {
			getActivity().runOnUiThread(this);
		}
	}

	@Override
	public void run() {
		// vsa is emptied and refilled in place rather than replaced.
		vsa.clear();
		Vector<SubAgent> sub = SABLogic.getInstance().getSubagents();
		Vector<SubAgent> roots = SABLogic.getInstance().findRoots();
		// attach every subagent to its parent
		for (int i = 0; i < sub.size(); i++) {
			SubAgent sa = sub.elementAt(i);
			SubAgent tmp = SABLogic.getInstance().checkSub(sa.parent_id);
			if (tmp != null) {
				tmp.add(sa);
			}
		}

		// walk each root's tree and collect the subagents whose balance is shown
		for (int i = 0; i < roots.size(); i++) {
			SubAgent sa = roots.elementAt(i);
			sa.reset();
			SubAgent tmp;
			while ((tmp = sa.next()) != null) {
				try {
					if (tmp.showBalance)
						vsa.addElement(tmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		App app = App.getInstance();
		Safe safe = app.getSafe();
		vla.clear();
		for (int i = 0; i < vsa.size(); i++) {
			try {
				SubAgent sa = vsa.elementAt(i);
				vla.add(sa.name, safe.getBalance(sa.id));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		vla.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		// Unregistering before the callback is dropped keeps code 5 messages from rebuilding a
		// paused list.
		app.unregme(callback);
		callback = null;
		super.onPause();
	}

	private BalanceListAdapter vla;
	private ListView lv;
	private Vector<SubAgent> vsa;
	private MenuItem balanceRefresh;
	private ICallback callback;
}
