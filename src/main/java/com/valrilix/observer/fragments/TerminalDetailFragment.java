/*
 * Screen for one terminal's details. The terminal id travels in the arguments or the saved state,
 * and a TerminalDetailView built from it supplies the view and handles the options menu. The view
 * is registered with the app on resume and removed again on pause. When statistics sending is
 * enabled, the screen view and the current display flags are reported.
 */
package com.valrilix.observer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.valrilix.observer.R;
import com.valrilix.observer.adapters.TerminalDetailView;
import com.valrilix.observer.utils.MyFragment;

import ru.valrilix.settings.App;
import ru.valrilix.settings.Safe;

public class TerminalDetailFragment extends MyFragment {

	/**
	 * The id is passed through the arguments so it survives when the system recreates the
	 * fragment.
	 */
	public static TerminalDetailFragment newInstance(int trmId) {
		TerminalDetailFragment tdf = new TerminalDetailFragment();
		Bundle b = new Bundle();
		b.putInt("trm", trmId);
		tdf.setArguments(b);
		return tdf;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC)) {
			EasyTracker.getInstance().setContext(getActivity());
			EasyTracker.getTracker().trackView(getString(R.string.com_valrilix_observer_fragments_TerminalDetailFragment));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments; a missing key leaves the id at -1.
		if (savedInstanceState == null)
			savedInstanceState = getArguments();
		if (savedInstanceState != null) {
			mTrm = savedInstanceState.getInt("trm", -1);
		}
		tdv = new TerminalDetailView(getActivity(), mTrm);
		setHasOptionsMenu(true);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (tdv == null)
			tdv = new TerminalDetailView(getActivity(), mTrm);
		return tdv.getView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC)) {
			// settings flags packed into a binary string, also sent as its numeric value
			StringBuilder sb = new StringBuilder(32);
			sb.append(safe.getBooleanById(Safe.SHOW_ERRORS) ? "1" : "0");
			sb.append(safe.getBooleanById(Safe.SHOW_SUMM) ? "1" : "0");
			sb.append(safe.getBooleanById(Safe.SHOW_NCOUNT) ? "1" : "0");
			sb.append(safe.getBooleanById(Safe.SHOW_SIMBALANCE) ? "1" : "0");
			sb.append(safe.getBooleanById(Safe.SHOW_SIGNAL) ? "1" : "0");
			sb.append(safe.getBooleanById(Safe.SHOW_WDT) ? "1" : "0");
			sb.append(safe.getBooleanById(Safe.SHOW_NOTES_ERRORS) ? "1" : "0");
			sb.append(safe.getBooleanById(Safe.SHOW_PRINTER_ERRORS) ? "1" : "0");
			String flags = sb.toString();
			// The eight flags read as one binary number with the first flag as the highest bit:
			// with only SHOW_ERRORS and SHOW_NCOUNT on, the string is "10100000" and the value
			// sent is 160.
			App.trackEvent("user", "show terminal details", flags, Integer.parseInt(sb.toString(), 2));
		}

		// Registering here and unregistering in onPause keeps the view registered with the app
		// only between resume and pause.
		if (tdv != null) {
			app.regme(tdv);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (tdv != null)
			app.unregme(tdv);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same "trm" key that onCreate reads, so the terminal id survives
		// recreation.
		outState.putInt("trm", mTrm);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return tdv.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Menu items come from the detail view, which also handles their selection in
		// onOptionsItemSelected.
		tdv.onCreateOptionsMenu(menu, inflater);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private TerminalDetailView tdv;
	private int mTrm = -1;
}
