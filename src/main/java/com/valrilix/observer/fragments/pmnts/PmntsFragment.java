/*
 * Shows a payment search screen with two lists: criteria rows on the left (listView1) and the
 * payments held in LastResults on the right (listView2). Each criteria row has a fixed id from 0
 * to 5 (auth, account, terminal, period, transaction, provider). The id is also the index into the
 * PaymentsElements and PaymentsValues arrays and the request code for the selector activity that
 * edits the row; onActivityResult writes the picked value back through setItem. The search action
 * copies the rows' tags into a PaymentSearchParams, stores them in LastResults, shows a progress
 * splash and refreshes the right list when the callback arrives. Row tags must keep their types
 * (Auth, String, TerminalView, DateContainer, Long, Integer), because search and fillSaveState
 * cast them directly.
 */
package com.valrilix.observer.fragments.pmnts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.valrilix.observer.App;
import com.valrilix.observer.R;
import com.valrilix.observer.activities.AuthSelectorActivity;
import com.valrilix.observer.activities.DateTimeIntervalDetailSelectorActivity;
import com.valrilix.observer.activities.DateTimeIntervalSelectorActivity;
import com.valrilix.observer.activities.EditForm;
import com.valrilix.observer.activities.ProviderSelector;
import com.valrilix.observer.activities.TerminalSelectorActivity;
import com.valrilix.observer.adapters.PaymentAdapter;
import com.valrilix.observer.adapters.Types;
import com.valrilix.observer.adapters.ValuedLabelAdapter;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.utils.MyFragment;
import com.valrilix.observer.utils.MyToast;

import java.util.Vector;

import ru.valrilix.settings.ICallback;
import ru.valrilix.settings.LastResults;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.Auth;
import ru.valrilix.transport.DateContainer;
import ru.valrilix.transport.FoundPayment;
import ru.valrilix.transport.PaymentSearchParams;
import ru.valrilix.transport.ProviderInfo;
import ru.valrilix.transport.TerminalView;

public class PmntsFragment extends MyFragment implements AdapterView.OnItemClickListener {

	/**
	 * Kept so onResume can rebuild the result list without waiting for onCreateView.
	 */
	private View rootView;
	private ListView listView;
	/**
	 * Criteria adapter, created in onCreate before any view exists, so its rows survive view
	 * recreation and are reattached in onCreateView.
	 */
	private ValuedLabelAdapter menu;
	private PaymentAdapter pa;
	/**
	 * Bundle key under which fillSaveState stores the criteria and onCreate reads them back.
	 */
	private static String HOLDER = "PmntsFragmentHolder";
	private MenuItem paymentsSearch;
	private MenuItem paymentsStatistic;

	@Override
	public void onStart() {
		super.onStart();

		// Screen views are tracked only when sending statistics is on.
		if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC)) {
			// GoogleAnalytics
			EasyTracker.getInstance().setContext(getActivity());
			EasyTracker.getTracker().trackView(getString(R.string.com_valrilix_observer_fragments_pmnts_PmntsFragment));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		menu = new ValuedLabelAdapter(getActivity());
		// Criteria come from one of three sources: saved instance state, the last search kept in
		// LastResults, or defaults.
		if (savedInstanceState == null) {
			if (LastResults.instance.paymentsWasFound) {
				initMenuWithLastResults();
			} else {
				initMenu();
			}
		} else {
			Resources r = getResources();
			String[] PaymentsElements = r.getStringArray(R.array.PaymentsElements);
			String[] PaymentsValues = r.getStringArray(R.array.PaymentsValues);
			PaymentSearchParams ph = (PaymentSearchParams) savedInstanceState.getSerializable(HOLDER);
			if (ph == null) {
				initMenu();
			} else {
				// Row 0 is added only when more than one auth exists; with one auth, search and
				// fillSaveState use the first auth directly.
				if (App.getInstance().getSafe().getAuthCount() > 1) {
					Auth auth = ph.auth;
					menu.add(new Types.OneElement(0, PaymentsElements[0], auth.alias, auth));
				}
				menu.add(new Types.OneElement(1, PaymentsElements[1], ph.account == null ? PaymentsValues[1] : ph.account,
						ph.account));
				int termid = ph.terminal;
				TerminalView terminal = App.getInstance().getSafe().getTerminal(termid);
				menu.add(new Types.OneElement(2, PaymentsElements[2], terminal == null ? PaymentsValues[2]
						: terminal.trm_display, terminal));
				// A saved search without a period falls back to the same default container that
				// initMenu uses.
				DateContainer dc = ph.period == null ? new DateContainer(DateContainer.container_today, true) : ph.period;
				menu.add(new Types.OneElement(3, PaymentsElements[3], ((App) App.getInstance()).formatDC(dc), dc));
				menu.add(new Types.OneElement(4, PaymentsElements[4], ph.txn == 0 ? PaymentsValues[4] : String
						.valueOf(ph.txn), ph.txn));
				menu.add(new Types.OneElement(5, PaymentsElements[5], ph.provider == 0 ? PaymentsValues[5]
						: App.getInstance().getSafe().getProvider(ph.provider), ph.provider));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Resources r = getResources();
		String[] PaymentsElements = r.getStringArray(R.array.PaymentsElements);
		// Keeps row 0 in step with the current auth count, since auths may have been added or
		// removed while this screen was hidden; with two or more auths and no row 0, the first
		// auth is inserted at the top.
		if (App.getInstance().getSafe().getAuthCount() > 1 && menu.getItemById(0) == null) {
			Auth auth = App.getInstance().getSafe().getAuthByIndex(0);
			menu.insert(new Types.OneElement(0, PaymentsElements[0], auth.alias, auth), 0);
		} else if (App.getInstance().getSafe().getAuthCount() == 1 && menu.getItemById(0) != null) {
			menu.del(0);
		}
		menu.notifyDataSetChanged();
		// Runs again on every resume so results fetched while the screen was hidden are shown.
		fillRight(rootView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.hd_pmnts, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		listView.setAdapter(menu);
		fillRight(rootView);
		// This screen is the top level of its stack, so the Up affordance is turned off.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		getActivity().getActionBar().setHomeButtonEnabled(false);
		return rootView;
	}

	private void initMenu() {
		Resources r = getResources();
		String[] PaymentsElements = r.getStringArray(R.array.PaymentsElements);
		String[] PaymentsValues = r.getStringArray(R.array.PaymentsValues);
		if (App.getInstance().getSafe().getAuthCount() > 1) {
			Auth auth = App.getInstance().getSafe().getAuthByIndex(0);
			menu.add(new Types.OneElement(0, PaymentsElements[0], auth.alias, auth));
		}
		// Null tags for account and terminal mean "no filter", and the default text from
		// PaymentsValues is shown in their place.
		menu.add(new Types.OneElement(1, PaymentsElements[1], PaymentsValues[1], null));
		menu.add(new Types.OneElement(2, PaymentsElements[2], PaymentsValues[2], null));
		DateContainer dc = new DateContainer(DateContainer.container_today, true);
		menu.add(new Types.OneElement(3, PaymentsElements[3], ((App) App.getInstance()).formatDC(dc), dc));
		// The tags must be a Long for row 4 and an Integer for row 5, because search casts them to
		// those types; zero means "any".
		menu.add(new Types.OneElement(4, PaymentsElements[4], PaymentsValues[4], 0L));
		menu.add(new Types.OneElement(5, PaymentsElements[5], PaymentsValues[5], 0));
	}

	private void initMenuWithLastResults() {
		System.out.println("PmntsFragment.initMenuWithLastResults()");
		Resources r = getResources();
		String[] PaymentsElements = r.getStringArray(R.array.PaymentsElements);
		String[] PaymentsValues = r.getStringArray(R.array.PaymentsValues);
		if (App.getInstance().getSafe().getAuthCount() > 1) {
			// Restores the auth whose id was stored by the last search; auth.alias is read without
			// a null check.
			Auth auth = App.getInstance().getSafe().getAuthById(LastResults.instance.paymentsAuthId);
			menu.add(new Types.OneElement(0, PaymentsElements[0], auth.alias, auth));
		}
		menu.add(new Types.OneElement(1, PaymentsElements[1], LastResults.instance.paymentAccount == null ? PaymentsValues[1]
				: LastResults.instance.paymentAccount, LastResults.instance.paymentAccount));
		TerminalView terminal = App.getInstance().getSafe().getTerminal(LastResults.instance.paymentTerminal);
		menu.add(new Types.OneElement(2, PaymentsElements[2], terminal == null ? PaymentsValues[2]
				: terminal.trm_display, terminal));
		DateContainer dc = LastResults.instance.paymentPeriod == null ? new DateContainer(DateContainer.container_today, true)
				: LastResults.instance.paymentPeriod;
		menu.add(new Types.OneElement(3, PaymentsElements[3], ((App) App.getInstance()).formatDC(dc), dc));
		menu.add(new Types.OneElement(4, PaymentsElements[4], LastResults.instance.paymentTxn == 0 ? PaymentsValues[4]
				: String.valueOf(LastResults.instance.paymentTxn), LastResults.instance.paymentTxn));
		menu.add(new Types.OneElement(5, PaymentsElements[5],
				LastResults.instance.paymentProvider == 0 ? PaymentsValues[5]
						: App.getInstance().getSafe().getProvider(LastResults.instance.paymentProvider),
				LastResults.instance.paymentProvider));
	}

	/**
	 * Rebuilds the result adapter from LastResults on each call and sets the status line: the
	 * count when payments exist, the not-found text when a search ran but returned nothing, or an
	 * empty line before any search.
	 */
	private void fillRight(View rootView) {
		Vector<FoundPayment> pds = LastResults.instance.payments();
		// A new adapter is created on each call, so the adapter a click handler sees is replaced
		// on every refresh.
		pa = new PaymentAdapter(getActivity(), false);
		for (int i = 0; i < pds.size(); ++i)
			pa.add(pds.get(i).buildForView(App.getInstance()));
		ListView paymentsListView = (ListView) rootView.findViewById(R.id.listView2);
		// The same click handler serves both lists; onItemClick tells them apart by comparing
		// adapters.
		paymentsListView.setOnItemClickListener(this);
		paymentsListView.setAdapter(pa);
		
		TextView tv = (TextView) rootView.findViewById(R.id.textView1);
		tv.setText("");
		if (LastResults.instance.payments().size() != 0) {
			String found = getString(R.string.found_payments) + LastResults.instance.payments().size();
			tv.setText(found);
		} else if (LastResults.instance.payments().size() == 0 && LastResults.instance.paymentsWasFound) {
			String found = getString(R.string.paymentsnotfound);
			tv.setText(found);
		}
		else
		{
			tv.setText("");
		}
		// The menu item is null until onCreateOptionsMenu has run, so visibility is set here only
		// after that.
		if (paymentsStatistic != null) {
		    paymentsStatistic.setVisible(LastResults.instance.payments().size() > 0);
		}
	}

	/**
	 * Called from the search callback. It records the period and account, then redraws the results
	 * using this fragment's current view.
	 */
	public void show(PaymentSearchParams psp) {
		LastResults.instance.paymentPeriod = psp.period;
		LastResults.instance.paymentAccount = psp.account;
		fillRight(getView());
	}

	private void fillSaveState(Bundle b) {
		PaymentSearchParams ph = new PaymentSearchParams();
		// With a single auth, row 0 does not exist, so the first auth is saved instead of a row
		// tag.
		if (App.getInstance().getSafe().getAuthCount() == 1)
			ph.auth = App.getInstance().getSafe().getAuthByIndex(0);
		else
			ph.auth = (Auth) ((Types.OneElement) menu.getItemById(0)).tag;
		ph.account = (String) ((Types.OneElement) menu.getItemById(1)).tag;
		TerminalView terminal = (TerminalView) ((Types.OneElement) menu.getItemById(2)).tag;
		// Terminal 0 stands for "no terminal selected", both here and in search.
		ph.terminal = terminal != null ? terminal.getId() : 0;
		ph.period = (DateContainer) ((Types.OneElement) menu.getItemById(3)).tag;
		ph.txn = (Long) ((Types.OneElement) menu.getItemById(4)).tag;
		ph.provider = (Integer) ((Types.OneElement) menu.getItemById(5)).tag;
		b.putSerializable(HOLDER, ph);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (menu != null)
			fillSaveState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Clicks on the criteria list open an editor; clicks on the results list open a payment's
		// details.
		if (parent.getAdapter() == menu) {
			Intent i = null;
			// rowId is treated as the row's element id, and it is used both to pick the editor and
			// as the request code, so onActivityResult receives the same id back.
			int rid = (int) rowId;
			String[] PaymentsValues = getResources().getStringArray(R.array.PaymentsValues);
			switch ((int) rowId) {
			case 0:
				i = new Intent(getActivity().getApplicationContext(), AuthSelectorActivity.class);
				break;
			case 1:
				// The account editor starts from the current account tag, which is null when no
				// account filter is set.
				i = EditForm.getStartIntent(getActivity().getApplicationContext(), PaymentsValues[rid],
						(String) ((Types.OneElement) menu.getItemById(rid)).tag, false,
						getString(R.string.input_account_title));
				break;
			case 2:
				i = new Intent(getActivity().getApplicationContext(), TerminalSelectorActivity.class);
				break;
			case 3:
				i = new Intent(getActivity().getApplicationContext(), DateTimeIntervalSelectorActivity.class);
				break;
			case 4:
				// The transaction tag is a Long, and it is passed as text; 0 is sent as "0".
				i = EditForm.getStartIntent(getActivity().getApplicationContext(), PaymentsValues[rid],
						((Types.OneElement) menu.getItemById(rid)).tag.toString(), false,
						getString(R.string.input_transaction_title));
				break;
			case 5:
				i = new Intent(getActivity().getApplicationContext(), ProviderSelector.class);
				break;
			}
			if (i != null)
				startActivityForResult(i, (int) rowId);
		} else
			showDetail(position);
	}

	/**
	 * Replaces this fragment with the details for the clicked row only while this fragment
	 * occupies frameLayout1, so a repeated click during the transition does not stack a second
	 * screen; Back returns here.
	 */
	private void showDetail(int position) {
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentById(R.id.frameLayout1);
		if (f == this) {

			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
					R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
			ft.replace(R.id.frameLayout1, PaymentDetailsFragment.newInstance(position));
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	private void showStat() {
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentById(R.id.frameLayout1);
		if (f == this) {

			FragmentTransaction ft = fm.beginTransaction();
			// Statistics use the period from the last search in LastResults, not the period
			// currently shown in row 3.
			DateContainer dc = LastResults.instance.paymentPeriod;
			ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
					R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
			Bundle saveState = new Bundle();
			fillSaveState(saveState);
			ft.replace(R.id.frameLayout1, PmntsStat.newInstance(dc.bd + dc.bt, dc.ed + dc.et));
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	
	/**
	 * syncFlag is true while a search's progress splash is showing; the lock and the flag stop a
	 * second search from starting until the dialog is dismissed.
	 */
	private final Object sync = new Object();
	private boolean syncFlag;

	private void search() {
		System.out.println("PmntsFragment.search()");
		// Collects the criteria with the same casts as fillSaveState; an unset terminal becomes 0.
		final PaymentSearchParams psp = new PaymentSearchParams();
		if (App.getInstance().getSafe().getAuthCount() == 1)
			psp.auth = App.getInstance().getSafe().getAuthByIndex(0);
		else
			psp.auth = (Auth) ((Types.OneElement) menu.getItemById(0)).tag;
		psp.period = (DateContainer) ((Types.OneElement) menu.getItemById(3)).tag;
		psp.account = (String) ((Types.OneElement) menu.getItemById(1)).tag;
		psp.provider = (Integer) ((Types.OneElement) menu.getItemById(5)).tag;
		TerminalView terminal = (TerminalView) ((Types.OneElement) menu.getItemById(2)).tag;
		psp.terminal = terminal != null ? terminal.getId() : 0;
		psp.txn = (Long) ((Types.OneElement) menu.getItemById(4)).tag;

		// Stored before the request is made, so that initMenuWithLastResults can rebuild these
		// criteria the next time the fragment is created.
		LastResults.instance.paymentAccount = psp.account;
		LastResults.instance.paymentPeriod = psp.period;
		LastResults.instance.paymentProvider = psp.provider;
		LastResults.instance.paymentsAuthId = psp.auth.getId();
		LastResults.instance.paymentTerminal = psp.terminal;
		LastResults.instance.paymentTxn = psp.txn;

		synchronized (sync) {
			if (!syncFlag) {
				Splash.showProgress(getFragmentManager(), new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						synchronized (sync) {
							// Cleared on dismissal, whether the search finished or was cancelled,
							// so a new search can start.
							syncFlag = false;
						}
					}
				});
				syncFlag = true;
				// Only whether each filter is set ("all" or "present") is reported, not its value;
				// the period is reported as its container.
				App.trackEvent("user","search payments","period: "+psp.period.getContainer()+", terminal: "+(psp.terminal==0?"all":"present")+", account: "+(psp.account==null||psp.account.length()==0?"all":"present")+", provider: "+(psp.provider==0?"all":"present")+", txn: "+(psp.txn==0?"all":"present"),0L);
				App.getInstance().getPayments(new ICallback() {
					@Override
					public void message(final int errCode, Object data) {
						// The callback may arrive after the fragment has been recreated, so the
						// fragment currently in frameLayout1 is looked up again rather than using
						// this instance.
						final FragmentActivity fa = Splash.dismiss_splash();
						if (fa != null) {
							final Fragment f = fa.getSupportFragmentManager().findFragmentById(R.id.frameLayout1);
							if (f instanceof PmntsFragment)
								fa.runOnUiThread(new Runnable() {
									public void run() {
										// error code 5: the search was cancelled, no message
										if (errCode != 5) {
											// A non-zero code other than 5 shows the code in a
											// long toast; code 0 with an empty result shows the
											// not-found toast. Either way the list is then
											// refreshed through show.
											if (errCode != 0) {
												String err = fa.getString(R.string.err_parsing, "\nerror code: "+errCode+"\n");
												MyToast.makeText(fa,
														err, Toast.LENGTH_LONG)
														.show();
											} else {
												if (LastResults.instance.payments().size() == 0)
													MyToast.makeText(fa, R.string.paymentsnotfound,
															Toast.LENGTH_LONG).show();
											}
										}
										((PmntsFragment) f).show(psp);
									}

								});
						}
					}
				}, psp);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu item ids reuse the string resource ids so onOptionsItemSelected can match them
        // directly.
        paymentsSearch = menu.add(Menu.NONE, R.string.search_at_payments, Menu.NONE, R.string.search_at_payments);
        paymentsSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        paymentsSearch.setIcon(R.drawable.menu_search);
        paymentsSearch.setVisible(true);

        paymentsStatistic = menu.add(Menu.NONE, R.string.payments_statistic, Menu.NONE, R.string.payments_statistic);
        paymentsStatistic.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        paymentsStatistic.setIcon(R.drawable.menu_stat);
        // Statistics can only be shown after a search has returned payments; fillRight updates
        // this visibility later.
        paymentsStatistic.setVisible(LastResults.instance.payments().size() > 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.string.search_at_payments:
	        search();
	        break;
	    case R.string.payments_statistic:
	        showStat();
	        break;
	    default:
	        break;
	    }
	    return super.onOptionsItemSelected(item);	  
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor, or one that returns no Intent, leaves the row unchanged.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		if (requestCode == 0) {
			// A missing extra gives auth id 0; an unknown id falls back to the first auth.
			int authid = data.getIntExtra("authid", 0);
			System.out.println("PmntsFragment.onActivityResult() auth select " + authid);
			Auth auth = App.getInstance().getSafe().getAuthById(authid);
			if (auth == null)
				auth = App.getInstance().getSafe().getAuthByIndex(0);
			setItem(requestCode, auth, auth.alias);
		} else if (requestCode == 1) {
			// The editor returns its text as the Intent action. An empty string is stored as the
			// tag, but the row shows the default text.
			String val = data.getAction();
			setItem(requestCode, val, val.length() != 0 ? val : null);
		} else if (requestCode == 2) {
			// A missing terminal extra (-1) or an unknown id gives a null tag, which search reads
			// as terminal 0.
			TerminalView terminal = App.getInstance().getSafe().getTerminal(
					data.getIntExtra("terminal", -1));
			setItem(requestCode, terminal, terminal != null ? terminal.trm_display : null);
		} else if (requestCode == 3) {
			// Choices 0 to 3 map to preset containers 1 to 4. Choice 4 opens the detailed interval
			// editor with the current row 3 container and request code 15, and that result later
			// writes row 3.
			int index = data.getIntExtra("element", -1);
			DateContainer dc = null;
			switch (index) {
			case 0:
				dc = new DateContainer(DateContainer.container_today);
				break;
			case 1:
				dc = new DateContainer(DateContainer.container_yesterday);
				break;
			case 2:
				dc = new DateContainer(DateContainer.container_7);
				break;
			case 3:
				dc = new DateContainer(DateContainer.container_30);
				break;
			case 4:
				dc = (DateContainer) ((Types.OneElement) menu.getItemById(3)).tag;
				break;
			}
			if (index < 4)
				setItem(requestCode, dc, ((App) App.getInstance()).formatDC(dc));
			else
				startActivityForResult(new Intent(getActivity(), DateTimeIntervalDetailSelectorActivity.class)
						.putExtra("use_time", true).putExtra(
								"datacontainer", dc), 15);
		} else if (requestCode == 4) {
			String val = data.getAction();
			// Empty text becomes 0L; for example "123" stores 123L and shows "123", while "" or
			// "0" stores 0L and shows the default text.
			Long txn = Long.valueOf(val.length() == 0 ? "0" : val);
			setItem(requestCode, txn, val.length() == 0 || "0".equals(val) ? null : val);
		} else if (requestCode == 5) {
			ProviderInfo provider = (ProviderInfo) data.getSerializableExtra("provider");
			// No provider selected stores 0, the "any provider" value that search and the restore
			// path test for.
			setItem(requestCode, provider != null ? provider.prv_id : 0, provider != null ? provider.short_name : null);
		} else if (requestCode == 15) {
			// The detailed editor's result goes to row 3, the period row, not to a row with id 15.
			DateContainer dc = (DateContainer) data.getSerializableExtra("container");
			if (dc != null)
				setItem(3, dc, ((App) App.getInstance()).formatDC(dc));
		}
	}

	/**
	 * Sets a row's tag and text by id. A null text is replaced by that row's default from
	 * PaymentsValues, which is why row ids must match the array indexes. invalidateViews redraws
	 * the visible rows in place; it needs the fragment's view to exist.
	 */
	private void setItem(int id, Object tag, String val) {
		String[] PaymentsValues = getResources().getStringArray(R.array.PaymentsValues);
		if (val == null)
			val = PaymentsValues[id];
		((Types.OneElement) menu.getItemById(id)).tag = tag;
		((Types.OneElement) menu.getItemById(id)).value = val;
		((ListView) getView().findViewById(R.id.listView1)).invalidateViews();
	}
}
