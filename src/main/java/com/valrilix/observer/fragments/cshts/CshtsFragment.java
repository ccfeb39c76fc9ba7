/*
 * Provides the cashout search screen, with a left list of search criteria and a right list of
 * cashouts from the last search. The criteria are account (shown only with more than one auth),
 * period and terminal. Tapping a criterion opens a selector activity whose request code equals the
 * row id, and onActivityResult writes the chosen value back through setItem. The search action
 * reads the rows into CashoutSearchParams, stores them in LastResults and requests cashouts; the
 * callback redraws the right list through show. Criteria survive recreation as a serialized
 * CashoutSearchParams, and a tap in the result list opens CashoutDetailsFragment at the same
 * position.
 */
package com.valrilix.observer.fragments.cshts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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
import com.valrilix.observer.activities.TerminalSelectorActivity;
import com.valrilix.observer.adapters.CashoutAdapter;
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
import ru.valrilix.transport.Cashout;
import ru.valrilix.transport.CashoutSearchParams;
import ru.valrilix.transport.DateContainer;
import ru.valrilix.transport.TerminalView;

public class CshtsFragment extends MyFragment  implements AdapterView.OnItemClickListener {

	/**
	 * Rows of the criteria list, keyed by id: 0 account, 1 period, 2 terminal. Each row's tag
	 * holds the chosen object and its value holds the text shown.
	 */
	private ValuedLabelAdapter menu;
    
    private CashoutAdapter ca;

    private MenuItem cashoutsSearch;
    private MenuItem cashoutStatistic;
    
    /**
     * Bundle key under which onSaveInstanceState stores the search criteria and onCreate reads
     * them back.
     */
    private static String HOLDER = "CshtsFragmentHolder";
    
    // guards against starting a second search while one is still running
    private final Object sync = new Object();
    /**
     * True from the moment a search shows its progress dialog until that dialog is dismissed; read
     * and written only inside sync.
     */
    private boolean syncFlag;
    
    @Override
    public void onStart() {
    	super.onStart();
        if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC)){
	        EasyTracker.getInstance().setContext(getActivity());
	        EasyTracker.getTracker().trackView(getString(R.string.com_valrilix_observer_fragments_cshts_CshtsFragment));
        }
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        
        // An instance that already has rows keeps them, so the user's choices are not reset.
        if (menu != null){
        	if (menu.getCount() > 0){
        		return;
        	}
        }
    	
    	menu = new ValuedLabelAdapter(getActivity());
        if (savedInstanceState == null){
        	Log.i("TEST","onCreate");
        	// Without saved state, the rows come from the last search when one was made and from
        	// defaults otherwise.
        	if (LastResults.instance.cashoutsWasFound){
        		initMenuWithLastResults();
        	}
        	else {
        		initMenu();
        	}
        	
        } else {
        	Resources r = getResources();
        	String[] names = r.getStringArray(R.array.CashoutsElements);
        	String[] values = r.getStringArray(R.array.CashoutsValues);
        	CashoutSearchParams ph = (CashoutSearchParams)savedInstanceState.getSerializable(HOLDER);
        	// A null period falls back to the same default interval as initMenu. A terminal id
        	// that safe does not know leaves the terminal row with its default text.
        	if (ph != null){
        		// The account row exists only with more than one auth; with a single auth, that
        		// auth is used directly wherever params are built.
        		if (safe.getAuthCount() > 1){
        			Auth a = ph.auth;
        			menu.add(new Types.OneElement(0,names[0], a.alias, a));
        		}
        		DateContainer dc;
        		if (ph.period == null){
        			dc = new DateContainer(DateContainer.container_today, true);
        		} else {
        			dc = ph.period;
        		}
        		menu.add(new Types.OneElement(1,names[1], app.formatDC(dc), dc));
        		int termid = ph.terminal;
        		TerminalView tv = safe.getTerminal(termid);
        		menu.add(new Types.OneElement(2,names[2], tv==null ? values[2] : tv.trm_display, tv));
        	} else {
        		initMenu();
        	}
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        String[] names = getResources().getStringArray(R.array.CashoutsElements);
    	// Keeps the account row in step with the current auth count. With more than one auth and
    	// no row, one is inserted at the top using the first auth; with exactly one auth, the row
    	// is removed.
    	if (safe.getAuthCount() > 1 && menu.getItemById(0) == null){
    		Log.i("TEST","onResume");
    		Auth a = safe.getAuthByIndex(0);
    		menu.insert(new Types.OneElement(0,names[0], a.alias, a),0);
    	} else
    	if (safe.getAuthCount() == 1 && menu.getItemById(0) != null){
    		menu.del(0);
    	}
    	
    	menu.notifyDataSetChanged();
    	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hd_cshts, container, false);

        ListView lv1 = (ListView)v.findViewById(R.id.listView1);
        lv1.setOnItemClickListener(this);
        lv1.setAdapter(menu);
        
        fillRight(v);
        
        // The details screen turns the Up button on, and this screen turns it off again.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		getActivity().getActionBar().setHomeButtonEnabled(false);
        
        return v;
    }

    private void initMenu(){
    	Log.i("TEST","initMenu menu = "+menu.getCount());
    	// Rows are added only to an empty adapter, so a second call does not duplicate them.
    	if (menu.getCount() <= 0){
	    	Resources r = getResources();
	    	String[] names = r.getStringArray(R.array.CashoutsElements);
	    	String[] values = r.getStringArray(R.array.CashoutsValues);
	        
	        if (safe.getAuthCount() > 1){
	        	Auth a = safe.getAuthByIndex(0);
	        	menu.add(new Types.OneElement(0,names[0], a.alias, a));
	        }
	        DateContainer dc = new DateContainer(DateContainer.container_today, true);
	        menu.add(new Types.OneElement(1,names[1], app.formatDC(dc), dc));
	
	       	// A null tag means no terminal is chosen, and search then sends terminal 0.
	       	menu.add(new Types.OneElement(2,names[2], values[2], null));
    	}
    }
    
    /**
     * Rebuilds the rows from the auth id, period and terminal that the last search stored in
     * LastResults.
     */
    private void initMenuWithLastResults(){
    	Resources r = getResources();
    	String[] names = r.getStringArray(R.array.CashoutsElements);
    	String[] values = r.getStringArray(R.array.CashoutsValues);
    	
        if (safe.getAuthCount() > 1){
        	Auth a = App.getInstance().getSafe().getAuthById(LastResults.instance.cashoutsAuthId);
        	menu.add(new Types.OneElement(0,names[0], a.alias, a));
        }
        
        DateContainer dc;
        if (LastResults.instance.cashoutPeriod == null){
        	dc = new DateContainer(DateContainer.container_today, true);
        } else {
        	dc = LastResults.instance.cashoutPeriod;
        }
        menu.add(new Types.OneElement(1,names[1], app.formatDC(dc), dc));
        
        TerminalView tv = App.getInstance().getSafe().getTerminal(LastResults.instance.cashoutTerminal);
        menu.add(new Types.OneElement(2,names[2], tv==null ? values[2] : tv.trm_display, tv));
    }
    
    private void fillRight(View v){
    	// Rebuilt from LastResults on every call, so the right list matches the latest result.
    	Vector<Cashout> vx = LastResults.instance.cashouts();
    	
    	ca = new CashoutAdapter(getActivity());
    	for (int i = 0; i < vx.size(); i++){
    		ca.add(vx.get(i).buildForView(app));
    	}
    	
    	ListView lv2 = (ListView)v.findViewById(R.id.listView2);
        lv2.setOnItemClickListener(this);
        lv2.setAdapter(ca);
  
        
        TextView tv1 = (TextView)v.findViewById(R.id.textView1);
        tv1.setText("");
        // A non-empty result appends the count to found_cashouts, so 3 results show that text
        // followed by 3. An empty result after a search shows cashoutsnotfound, and before any
        // search the label stays blank.
        if (LastResults.instance.cashouts().size() != 0){
	        String str = getString(R.string.found_cashouts)+LastResults.instance.cashouts().size();
	        tv1.setText(str);
        } else
        if ((LastResults.instance.cashouts().size() == 0) && (LastResults.instance.cashoutsWasFound)) {
        		String str = getString(R.string.cashoutsnotfound);
        		tv1.setText(str);
        } else {
    		tv1.setText("");
        }
        
        // The field is null until onCreateOptionsMenu has run; after that, its visibility follows
        // the result count.
        if (cashoutStatistic != null){
        	cashoutStatistic.setVisible(LastResults.instance.cashouts().size() > 0);
        }
    }
    
	/**
	 * Called from the search callback: records the period and terminal, then redraws the right
	 * list in this fragment's current view.
	 */
	public void show(CashoutSearchParams csp){
		LastResults.instance.cashoutPeriod = csp.period;
		LastResults.instance.cashoutTerminal = csp.terminal;
		fillRight(getView());
	}
	
	private void fillSaveState(Bundle outState){
    	CashoutSearchParams ph = new CashoutSearchParams();
    	// With one auth there is no row 0, so the single auth is used directly; otherwise the tag
    	// of the account row is cast to Auth.
    	if (safe.getAuthCount() == 1){
    		ph.auth = safe.getAuthByIndex(0);
    	} else {
    		ph.auth = (Auth)((Types.OneElement)menu.getItemById(0)).tag;
    	}
    	ph.period = (DateContainer)((Types.OneElement)menu.getItemById(1)).tag;
    	TerminalView tv = (TerminalView)((Types.OneElement)menu.getItemById(2)).tag;
    	// The terminal is 0 when none is chosen.
    	ph.terminal = tv != null ? tv.getId() : 0;
    	outState.putSerializable(HOLDER, ph);
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // fillSaveState reads rows 1 and 2, which exist whenever menu has been built.
        if (menu != null){
        	fillSaveState(outState);
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getAdapter() == menu){
			Intent intent = null;
			// The row id becomes the request code, so onActivityResult can tell which row the
			// selector answered.
			switch ((int)id){
				case 0: {
					intent = new Intent(getActivity().getApplicationContext(), AuthSelectorActivity.class);
					break;
				}
		
				case 1: {
					intent = new Intent(getActivity().getApplicationContext(), DateTimeIntervalSelectorActivity.class);
					break;
				}
				
				case 2: {
					intent = new Intent(getActivity().getApplicationContext(), TerminalSelectorActivity.class);
					break;
				}
			}
			
			if (intent != null){
				startActivityForResult(intent, (int)id);
			}
		} else {
			// A tap in the result list opens details at the same position, which indexes the same
			// LastResults list that CashoutDetailsFragment loads.
			showDetail(position);
		}
	}
	
	private void showDetail(int position){
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentById(R.id.frameLayout1);
		// Only acts while this fragment is in frameLayout1, so nothing is replaced once another
		// fragment occupies the container.
		if (f == this){
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
			ft.replace(R.id.frameLayout1,
					CashoutDetailsFragment.newInstance(position));
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	

	private void showStat(){
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentById(R.id.frameLayout1);
		if (f == this){
			FragmentTransaction ft = fm.beginTransaction();
			// Uses the period of the last search, not the one currently shown in the criteria
			// list.
			DateContainer dc = LastResults.instance.cashoutPeriod;
			ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
			Bundle outState = new Bundle();
			fillSaveState(outState);
			ft.replace(R.id.frameLayout1,
					CshtsStat.newInstance(dc.bd + dc.bt, dc.ed + dc.et));
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	/**
	 * Builds the request from the current rows and stores it in LastResults before sending, then
	 * starts the request unless one is already running.
	 */
	private void search(){
		final CashoutSearchParams csp = new CashoutSearchParams();
    	if (safe.getAuthCount() == 1){
    		csp.auth = safe.getAuthByIndex(0);
    	} else {
    		csp.auth = (Auth)((Types.OneElement)menu.getItemById(0)).tag;
		}
		csp.period = (DateContainer)((Types.OneElement)menu.getItemById(1)).tag;
        TerminalView tv = (TerminalView)((Types.OneElement)menu.getItemById(2)).tag;
		csp.terminal = tv != null ? tv.getId() : 0;
		
		LastResults.instance.cashoutPeriod = csp.period;
		LastResults.instance.cashoutsAuthId = csp.auth.getId();
		LastResults.instance.cashoutTerminal = csp.terminal;

		synchronized (sync){
			// A second tap while the progress dialog is up finds syncFlag set and is ignored; the
			// dismiss listener clears the flag when the dialog closes.
			if (!syncFlag){
				Splash.showProgress(getFragmentManager(),new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						synchronized (sync){
							syncFlag = false;
						}
					}
					
				});
				syncFlag = true;
				// The event records only whether a terminal was chosen, with terminal 0 reported
				// as "all".
				App.trackEvent("user", "search cashouts", "period: "+csp.period.getContainer()+", terminal: "+(csp.terminal == 0 ? "all" : "present"), 0L);
				app.getCashouts(new ICallback() {
					@Override
					public void message(final int errCode, Object data) {
						final FragmentActivity fa = Splash.dismiss_splash();
						if (fa != null){
							final Fragment f = fa.getSupportFragmentManager().findFragmentById(R.id.frameLayout1);
							// Results are applied only when the activity still exists and a
							// CshtsFragment is the fragment in frameLayout1.
							if (f instanceof CshtsFragment){
								fa.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// errCode 5 shows no toast, and any other non-zero code
										// shows err_parsing with the code on its own line. Code 0
										// with an empty result shows cashoutsnotfound, and in
										// every case the list is redrawn through show.
										if (errCode != 5){
											if (errCode != 0){
												String str = fa.getString(R.string.err_parsing,
														("\n"+"error code: "+errCode+"\n"));
												MyToast.makeText(fa, str, Toast.LENGTH_LONG).show();
											} else {
												if (LastResults.instance.cashouts().size() == 0){
													MyToast.makeText(fa, R.string.cashoutsnotfound, Toast.LENGTH_LONG).show();
												}
											}
										}
										((CshtsFragment)f).show(csp);
									}
								});
							}
						}
					}
				},csp);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The item ids are string resource ids that onOptionsItemSelected matches. The references
		// are kept so fillRight can update the statistic item's visibility later.
		cashoutsSearch = menu.add(0, R.string.search_at_cashouts, 0, R.string.search_at_cashouts);
		cashoutsSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		cashoutsSearch.setIcon(R.drawable.menu_search);
		cashoutsSearch.setVisible(true);

		cashoutStatistic = menu.add(0, R.string.cashouts_statistic, 0, R.string.cashouts_statistic);
		cashoutStatistic.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		cashoutStatistic.setIcon(R.drawable.menu_stat);
		cashoutStatistic.setVisible(LastResults.instance.cashouts().size() > 0);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.string.search_at_cashouts: {
				search();
				break;
			}
			case R.string.cashouts_statistic: {
				showStat();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == Activity.RESULT_OK) && (data != null)){
			if (requestCode == 1){
		    	// Elements 0 to 3 map to DateContainer(1) to DateContainer(4); element 2, for
		    	// example, gives DateContainer(3). Element 4 starts from the current period and
		    	// opens the detailed picker with request 15.
		    	int i = data.getIntExtra("element", -1);
		    	DateContainer dc = null;
		    	switch (i){
					case 0: {
						dc = new DateContainer(DateContainer.container_today);
						break;
					}
					
					case 1: {
						dc = new DateContainer(DateContainer.container_yesterday);
						break;
					}
					
					case 2: {
						dc = new DateContainer(DateContainer.container_7);
						break;
					}
					
					case 3: {
						dc = new DateContainer(DateContainer.container_30);
						break;
					}
					
					case 4: {
						dc = (DateContainer)((Types.OneElement)menu.getItemById(1)).tag;
						break;
					}
		    	}
		    	if (i < 4){
			    	setItem(requestCode, dc, ((App)App.getInstance()).formatDC(dc));
		    	} else {
		    		// custom interval: let the user pick exact dates
		    		startActivityForResult(new Intent(getActivity(),DateTimeIntervalDetailSelectorActivity.class)
		    				.putExtra("use_time", false).putExtra("datacontainer", dc), 15);
		    	}
			} else
			if (requestCode == 2){
				// An id that safe does not know, including the -1 default, yields null, and
				// setItem then shows the default text values[2].
				TerminalView tv = safe.getTerminal(data.getIntExtra("terminal", -1));
				setItem(requestCode,tv,tv==null ? null : tv.trm_display);
			} else
			if (requestCode == 0){
	        	Auth a = safe.getAuthById(data.getIntExtra("authid", 0));
	        	// An auth id that is not found falls back to the first auth.
	        	if (a == null){
	        		a = safe.getAuthByIndex(0);
	        	}
				setItem(requestCode,a, a.alias);
			} else if (requestCode == 15){
    			// The result of the detailed interval picker replaces the period row; a null
    			// container leaves the row unchanged.
    			DateContainer dc = (DateContainer)data.getSerializableExtra("container");
    			if (dc != null){
    				setItem(1,dc,app.formatDC(dc));
    			}
    		}
		}
	}
	
	/**
	 * Row ids double as indexes into CashoutsValues, so a null value falls back to that row's
	 * default text: setItem(2, null, null) clears the terminal and shows values[2].
	 * invalidateViews then redraws the criteria list.
	 */
	private void setItem(int itemId, Object tag, String value){
		Log.i("TEST","itemId = "+itemId+", tag = "+tag+", value = "+value);
    	Resources r = getResources();
    	String[] values = r.getStringArray(R.array.CashoutsValues);
    	String s = value == null ? values[itemId] : value;
		((Types.OneElement)menu.getItemById(itemId)).tag = tag;
		((Types.OneElement)menu.getItemById(itemId)).value = s;
		((ListView)getView().findViewById(R.id.listView1)).invalidateViews();
	}
	
}
