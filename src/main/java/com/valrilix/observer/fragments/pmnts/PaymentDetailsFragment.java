/*
 * Shows the latest payment search results as a master-detail pager. The left list is built once
 * from the LastResults payments, and the right side uses a details adapter that sends its clicks
 * back here. The "pos" argument picks the entry when the view is built and again on every resume.
 * A click on a view tagged with a terminal id opens that terminal's detail screen, loading the
 * terminal first if the cache lacks it. The options menu opens statistics for the stored payment
 * period.
 */
package com.valrilix.observer.fragments.pmnts;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.valrilix.observer.R;
import com.valrilix.observer.adapters.PaymentAdapter;
import com.valrilix.observer.adapters.PaymentDetailsAdapter;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.fragments.TerminalDetailFragment;
import com.valrilix.observer.utils.MyMasterDetailPagerFragment;
import com.valrilix.observer.utils.MyToast;

import java.util.Vector;

import ru.valrilix.settings.App;
import ru.valrilix.settings.ICallback;
import ru.valrilix.settings.LastResults;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.DateContainer;
import ru.valrilix.transport.FoundPayment;
import ru.valrilix.transport.TerminalView;

public class PaymentDetailsFragment extends MyMasterDetailPagerFragment implements OnClickListener{


	/**
	 * Stores the position under the key "pos" in the fragment arguments, so it survives
	 * re-creation by the framework.
	 */
	public static PaymentDetailsFragment newInstance(int pos) {
		PaymentDetailsFragment f   = new PaymentDetailsFragment();
	    Bundle 					b  = new Bundle();
	    b.putInt("pos", pos);

	    f.setArguments(b);

	    return f;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics view tracking runs only when safe setting 30 is true, and the tracker context
		// is set before the view is tracked.
		if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC)){
			EasyTracker.getInstance().setContext(getActivity());
			//track this fragment
			EasyTracker.getTracker().trackView(getString(R.string.com_valrilix_observer_fragments_pmnts_PaymentDetailsFragment));
		}

	}
	private PaymentAdapter pa;
	private PaymentDetailsAdapter pda;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The list is a snapshot taken at creation, so payments added to LastResults later appear
		// only after the fragment is recreated.
		Vector<FoundPayment> v = LastResults.instance.payments();
		pa = new PaymentAdapter(getActivity(), true);
		for(int i=0; i<v.size(); i++){
			pa.add(v.get(i).buildForView(app));
		}
		pda = new PaymentDetailsAdapter(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		setLeftAdapter(pa);
		setRightAdapter(pda);
		// Selection happens after both adapters are attached.
		select(getPos(), true);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setHomeButtonEnabled(true);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the selection on every resume, for example after popping back from a detail
		// screen.
		select(getPos(), true);
	}

	@Override
	public void onClick(View v) {
		final Object tag = v.getTag();
		// Only Integer tags are handled. For an Integer, hashCode is the int value itself, so tag
		// 42 looks up terminal 42.
		if (tag instanceof Integer){

			TerminalView tv = safe.getTerminal(tag.hashCode());
			// Cache miss: shows progress, asks app.getDetail for the terminal, then reads the
			// cache again inside the callback.
			if (tv == null){
				Splash.showProgress(getFragmentManager());
				app.getDetail(new ICallback() {
					@Override
					public void message(int message, Object data) {
						// The progress is dismissed before the result is checked, so it closes
						// even when no terminal came back.
						FragmentActivity fa = Splash.dismiss_splash();
						final FragmentActivity activity = fa != null ? fa : getActivity();
						
						final TerminalView terminal = safe.getTerminal(tag.hashCode());
						// The toast and the fragment transaction are posted to the UI thread
						// because the callback may not run there.
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// If the terminal is still missing after the fetch, nothing
								// further happens.
								if (terminal != null){
									if (!terminal.isASO()){
										MyToast.makeText(activity.getApplicationContext(), R.string.trm_type_is_not_ASO, Toast.LENGTH_LONG).show();
										return;
									}
									send(terminal.getId());
								}	
								
							}
						});
					}
				}, (Integer)tag);
			}
			else {
				// Terminals for which isASO is false only show a toast and never navigate.
				if (!tv.isASO()){
					MyToast.makeText(getActivity(), R.string.trm_type_is_not_ASO, Toast.LENGTH_LONG).show();
					return;
				}
				send(tv.getId());
			}

		}
	}

	private void send(int id){
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentById(R.id.frameLayout1);
		// Navigates only while this fragment is the one shown in frameLayout1, so a late callback
		// after another screen replaced it does nothing.
		if (f == this){
			FragmentTransaction ft = fm.beginTransaction();

			ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
			ft.replace(R.id.frameLayout1, TerminalDetailFragment.newInstance(id));
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The item id reuses the string resource id, and onOptionsItemSelected matches on the same
		// value.
		MenuItem item = menu.add(0, R.string.payments_statistic, 0, R.string.payments_statistic);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setIcon(R.drawable.menu_stat);
		// Hidden when the last search returned no payments.
		item.setVisible(LastResults.instance.payments().size() > 0);
	
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.string.payments_statistic:
				showStat();
				break;
		default:
			break;
		}
		// Super is still called after handling, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
	private void showStat() {
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentById(R.id.frameLayout1);
		if (f == this){
			FragmentTransaction ft = fm.beginTransaction();
			DateContainer period = LastResults.instance.paymentPeriod;
			ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
			// The start value combines bd with bt, and the end value combines ed with et.
			ft.replace(R.id.frameLayout1, PmntsStat.newInstance(period.bd + period.bt, period.ed + period.et));
			ft.addToBackStack(null);
			ft.commit();
		}
	}	
}
