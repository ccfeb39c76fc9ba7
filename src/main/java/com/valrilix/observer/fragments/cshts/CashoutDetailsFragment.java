/*
 * Shows the cashouts from the last search in a master-detail pager, with the cashout list on the
 * left and a details adapter on the right. Taps on detail views whose tag is an Integer terminal
 * id open that terminal's details; a terminal not yet known to safe is loaded first behind a
 * progress dialog. The statistic action reads the period stored in LastResults and replaces this
 * fragment with CshtsStat. Both kinds of navigation replace frameLayout1 through the back stack,
 * so Back returns here.
 */
package com.valrilix.observer.fragments.cshts;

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
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.valrilix.observer.R;
import com.valrilix.observer.adapters.CashoutAdapter;
import com.valrilix.observer.adapters.CashoutDetailsAdapter;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.fragments.TerminalDetailFragment;
import com.valrilix.observer.utils.MyMasterDetailPagerFragment;
import com.valrilix.observer.utils.MyToast;

import java.util.Vector;

import ru.valrilix.settings.App;
import ru.valrilix.settings.ICallback;
import ru.valrilix.settings.LastResults;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.Cashout;
import ru.valrilix.transport.DateContainer;
import ru.valrilix.transport.TerminalView;

public class CashoutDetailsFragment extends MyMasterDetailPagerFragment  implements View.OnClickListener {
	private CashoutAdapter ca;
	private CashoutDetailsAdapter cda;
	/**
	 * The position is stored in the arguments under "pos"; onResume selects the item given by
	 * getPos().
	 */
	public static CashoutDetailsFragment newInstance(int pos){
		CashoutDetailsFragment cdf = new CashoutDetailsFragment();
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		cdf.setArguments(args);
		return cdf;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Screen tracking runs only when sending statistics is on.
		if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC)){
	        EasyTracker.getInstance().setContext(getActivity());
	        EasyTracker.getTracker().trackView(getString(R.string.com_valrilix_observer_fragments_cshts_CashoutDetailsFragment));
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		Bundle args;
		if (savedInstanceState == null){
			args = getArguments();
		}
		
		// The left list is built once, from the shared LastResults cashouts, so it shows the last
		// search, and onCreateView attaches it to the pager.
		Vector<Cashout> vx = LastResults.instance.cashouts();
		
		ca = new CashoutAdapter(getActivity());
    	for (int i = 0; i < vx.size(); i++){
    		ca.add(vx.get(i).buildForView(app));
    	}
    	// The details adapter is given this fragment, the OnClickListener whose onClick handles
    	// terminal ids.
    	cda = new CashoutDetailsAdapter(getActivity(),this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
        this.setLeftAdapter(ca);
        this.setRightAdapter(cda);
		
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setHomeButtonEnabled(true);

		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		select(getPos(),true);
	}
	
	@Override
	public void onClick(View v) {
		System.out.println("CashoutDetailsFragment.onClick() "+v.getTag());
		final Object tag = v.getTag();
		if (tag instanceof Integer){
			// For an Integer, hashCode() is the int value itself, so tag 1234 looks up terminal
			// 1234, the same id later passed to getDetail.
			TerminalView tv = safe.getTerminal(tag.hashCode());
			if (tv != null){
				// Only terminals for which isASO() is true open details; any other terminal shows
				// a toast.
				if (!tv.isASO()){
					MyToast.makeText(getActivity(), R.string.trm_type_is_not_ASO, Toast.LENGTH_LONG).show();
				} else {
					send(tv.getId());
				}
			} else {
				// terminal is not known locally yet: load its details first
				Splash.showProgress(getFragmentManager());
				// After getDetail returns, the terminal is looked up again; if it is still null,
				// closing the progress dialog is the only effect.
				app.getDetail(new ICallback() {
					@Override
					public void message(int errCode, Object data) {
						FragmentActivity splashActivity = Splash.dismiss_splash();
						final FragmentActivity fa = splashActivity != null ? splashActivity : getActivity();
						final TerminalView tv = safe.getTerminal(tag.hashCode());
						// The toast or navigation is posted to the activity's UI thread.
						fa.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (tv != null){
									if (!tv.isASO()){
										MyToast.makeText(fa.getApplicationContext(), R.string.trm_type_is_not_ASO, Toast.LENGTH_LONG).show();
									} else {
										send(tv.getId());
									}
								}
							}
						});
					}
				}, (Integer)tag);
			}
		}
	}

	private void send(int trm){
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentById(R.id.frameLayout1);
		// Navigation happens only while this fragment is the one in frameLayout1, so nothing is
		// replaced once another screen occupies the container.
		if (f == this){
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
			ft.replace(R.id.frameLayout1,
					TerminalDetailFragment.newInstance(trm));
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		MenuItem statistic;
		// The string resource id doubles as the item id, and onOptionsItemSelected matches on it.
		statistic = menu.add(0,R.string.cashouts_statistic,0,R.string.cashouts_statistic);
		statistic.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		statistic.setIcon(R.drawable.menu_stat);
		// Hidden when the last search returned no cashouts.
		statistic.setVisible(LastResults.instance.cashouts().size() > 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.string.cashouts_statistic: {
				showStat();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	private void showStat(){
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentById(R.id.frameLayout1);
		if (f == this){
			FragmentTransaction ft = fm.beginTransaction();
			DateContainer dc = LastResults.instance.cashoutPeriod;
			ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
			ft.replace(R.id.frameLayout1,
					CshtsStat.newInstance(dc.bd + dc.bt, dc.ed + dc.et));
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	
}
