/*
 * Top-level monitoring screen with a list of groups on the left and a pager of terminals on the
 * right. onCreateView creates the adapters. onResume registers with App and forces a full rebuild
 * through refreshScreen. App messages 5 or 15 dismiss the splash and rerun refreshScreen on the UI
 * thread via run(). The refresh menu item starts app.refresh when the network is available.
 * Tapping a terminal opens GroupDetailsFragment for the selected group.
 */
package com.valrilix.observer.fragments.observe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.EasyTracker;
import com.valrilix.observer.App;
import com.valrilix.observer.R;
import com.valrilix.observer.adapters.GroupsAdapterList;
import com.valrilix.observer.adapters.TerminalsPageAdapter;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.utils.MyMasterDetailPagerFragment;
import com.valrilix.observer.utils.Utils;
import com.valrilix.observer.utils.groups.Group;

import java.util.Vector;

import ru.valrilix.settings.ICallback;
import ru.valrilix.settings.Safe;

public class MyObserver extends MyMasterDetailPagerFragment implements ICallback, Runnable
{
	private TerminalsPageAdapter terminalsPageAdapter;
	private GroupsAdapterList groupsAdapter;
	
	/**
	 * When true, the next refreshScreen recreates and installs the pager adapter and reselects the
	 * position. onResume and the refresh action set it, and every successful refreshScreen clears
	 * it.
	 */
	private boolean mForce = false;

	public static MyObserver newInstance()
	{
		MyObserver mo = new MyObserver();
		mo.setArguments(new Bundle());
		return mo;
	}
	
	@Override
	public void onStart() 
	{
		 super.onStart();
	     if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC))
	     {
	    	 EasyTracker.getInstance().setContext(getActivity());
	    	 EasyTracker.getTracker().trackView(getString(R.string.com_valrilix_observer_fragments_observe_MyObserver));
	     }
	}

	@Override
	public void onStop() 
	{
		 super.onStop();
	     if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC))
	     {
	    	 EasyTracker.getInstance().activityStop(getActivity());
	     }
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		System.out.println("MyObserver.onCreate() " + getArguments());
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v =  super.onCreateView(inflater, container, savedInstanceState);
		groupsAdapter = new GroupsAdapterList(getActivity());
		// Not installed as the right adapter here; onResume sets mForce, so refreshScreen installs
		// a fresh one.
		terminalsPageAdapter = new TerminalsPageAdapter(this, groupsAdapter);
		setLeftAdapter(groupsAdapter);
		System.out.println("MyObserver.onCreateView() checkpoint 1 " + getPos());
		select(getPos(), true);
		System.out.println("MyObserver.onCreateView() checkpoint 2 " + getPos());
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		getActivity().getActionBar().setHomeButtonEnabled(false);
		return v;
	}

	
	@Override
	public void onResume() 
	{
		super.onResume();
	    App.getInstance().regme(this);
		mForce = true;
		System.out.println("MyObserver.onResume() " + getArguments());
		refreshScreen();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		System.out.println("MyObserver.onPause() " + getArguments());
		App.getInstance().unregme(this);
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
    	// The item id is the string resource id used when the item was added in
    	// onCreateOptionsMenu.
    	if (item.getItemId() == R.string.refresh)
    	{
    		if (Utils.checkNetwork(getActivity()))
    		{
    			// The progress shown here is dismissed in message once code 5 or 15 arrives.
    			Splash.showProgress(getFragmentManager());
    			mForce = true;
    			app.refresh(null);
    		}
    		else
    			return super.onOptionsItemSelected(item);
    	}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void run() 
	{
		refreshScreen();
	}
	
	@Override
	public void message(int action, Object param) 
	{
		if (action == App.ACTION_REFRESH || action == App.ACTION_LIST)
		{
			FragmentActivity fa = Splash.dismiss_splash();
			if (fa == null) fa = getActivity();
			// This fragment is the Runnable, and run() simply calls refreshScreen.
			fa.runOnUiThread(this);
		}
	}	
	
	public void refreshScreen()
	{
		try
		{ 
			Vector<Group> groups = app.getGroups();
			// The position is read before the adapter is cleared so the same group can be
			// reselected afterward.
			int mPos = getPos();
			System.out.println("MyObserver.refreshScreen() pos = " + mPos);
			groupsAdapter.clear();
			for (int i=0; i<groups.size(); i++)
			{
				Group g = groups.elementAt(i);
				// check(safe) runs before getCount is read. A group is skipped when it has a zero
				// count and setting 0 is on, or when its own setting is off, since && binds
				// tighter than ||.
				g.check(safe);
				if (g.getCount()==0 && safe.getBooleanById(Safe.HIDE_EMPTY_GROUPS) || !safe.getBooleanById(g.getSafeId())) continue;
				// Keyed by the group's index in app.getGroups(), not by how many groups are
				// visible.
				groupsAdapter.set(i, g);
			}
			groupsAdapter.notifyDataSetChanged();
			if (mForce)
			{
				terminalsPageAdapter = new TerminalsPageAdapter(this, groupsAdapter);
				setRightAdapter(terminalsPageAdapter);
				System.out.println("MyObserver.refreshScreen() select pos = " + mPos);
				// Only on a forced refresh does the new pager get installed and the saved position
				// reselected.
				select(mPos,true);
			}
			terminalsPageAdapter.notifyDataSetChanged();
			mForce = false;
		}
		catch (Exception e)
		{
			// Failures are only logged. mForce is then not reset, so the next refresh rebuilds
			// again.
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		// The resource id serves as both the item id and its title, which is what
		// onOptionsItemSelected compares against.
		MenuItem mi = menu.add(0, R.string.refresh, 0, R.string.refresh);
		mi.setIcon(R.drawable.menu_refresh);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		super.onItemClick(parent, view, position, id);
		// Clicks in the left list are left to the superclass; other clicks open the group's
		// details. id is cast to int and passed as the terminal id, and the transaction goes on
		// the back stack so Back returns here.
		if (parent != getLeftList())
		{
			Group g = groupsAdapter.getItem(getPos());
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.frameLayout1, GroupDetailsFragment.newInstance(g.getNameId(), (int)id));
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	

}
