/*
 * Shows the terminals of one group as a master-detail pair: a list of terminal rows on the left
 * and a pager of terminal detail views on the right. newInstance stores the group and terminal
 * ids. onCreate reads them, taking the terminal only on first creation, and onCreateView fills the
 * list from the matching group and selects that terminal. While resumed the fragment is registered
 * with App, and messages with code 5 or 15 refresh the visible detail page. The options menu is
 * delegated to the current detail view.
 */
package com.valrilix.observer.fragments.observe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.valrilix.observer.App;
import com.valrilix.observer.R;
import com.valrilix.observer.adapters.TerminalDetailPagerAdapter;
import com.valrilix.observer.adapters.TerminalDetailView;
import com.valrilix.observer.adapters.TerminalSeparateAdapter;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.utils.MyMasterDetailPagerFragment;
import com.valrilix.observer.utils.groups.Group;

import java.util.Vector;

import ru.valrilix.settings.ICallback;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public class GroupDetailsFragment extends MyMasterDetailPagerFragment implements ICallback
{

	private TerminalSeparateAdapter terminalAdapter; 
	private TerminalDetailPagerAdapter terminalDetailPagerAdapter;
	private TerminalDetailView terminalDetailView;
	
	/**
	 * Compared with Group.getNameId() to find the group whose terminals are listed.
	 */
	private int mGrp;
	/**
	 * Values of zero or below mean no terminal was requested, and the position from getPos() is
	 * kept.
	 */
	private int mTrm=-1; 
	
	public static GroupDetailsFragment newInstance(int group, int terminal)
	{
		GroupDetailsFragment gdf = new GroupDetailsFragment();
		Bundle b = new Bundle();
		b.putInt("grp", group);
		b.putInt("trm", terminal);
		gdf.setArguments(b);
		return gdf;
	}

	@Override
	public void onStart() 
	{
		 super.onStart();
	     if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC))
	     {
	    	 EasyTracker.getInstance().setContext(getActivity());
	    	 EasyTracker.getTracker().trackView(getString(R.string.com_valrilix_observer_fragments_observe_GroupDetailsFragment));
	     }
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b!=null)
		{
			mGrp = b.getInt("grp");
			// Read only on first creation; after a restore mTrm stays -1, so the position from
			// getPos() is used instead.
			if (savedInstanceState==null)
				mTrm = b.getInt("trm");
		}
		
		terminalAdapter = new TerminalSeparateAdapter(getActivity(), false);
		terminalDetailPagerAdapter = new TerminalDetailPagerAdapter(getActivity(), mGrp);
		setHasOptionsMenu(true);
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View vx = super.onCreateView(inflater, container, savedInstanceState);
		int pos = getPos();
		terminalAdapter.clear();
		Vector<Group> v = app.getGroups();
		for (int i=0;i<v.size();i++)
		{
			Group g = v.get(i); 
			if (g.getNameId() == mGrp)
			{
				Vector<TerminalView> tvs = g.getTerminals();
				for (int k=0;k<tvs.size(); k++)
				{
					TerminalView tv = tvs.get(k);
					// pos becomes the terminal's index within the group. For example, a requested
					// id found at index 3 selects page 3.
					if (mTrm > 0 && tv.getId() == mTrm) pos = k;
					terminalAdapter.add(tv);
				}
			}
		}
		
		setLeftAdapter(terminalAdapter);
		setRightAdapter(terminalDetailPagerAdapter);
		// The menu is switched off around select and switched back on. terminalDetailView is then
		// taken from the selected position, so onCreateOptionsMenu delegates to that page.
		setHasOptionsMenu(false);
		select(pos, true);
		setHasOptionsMenu(true);
		terminalDetailView = terminalDetailPagerAdapter.getElement(getPos());
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setHomeButtonEnabled(true);
		return vx;
	}
	
	
	@Override
	public void onResume() 
	{
		super.onResume();
	    // Registration is paired with unregme in onPause, so messages arrive only while resumed.
	    App.getInstance().regme(this);
	    // Reselects the current position so the right pager matches the list after returning.
	    select(getPos(), true);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		App.getInstance().unregme(this);
	}
	
	@Override
	public void message(int action, Object param) 
	{
		if (action == App.ACTION_REFRESH || action == App.ACTION_LIST)
		{
			// dismiss_splash may return null, so the fragment's own activity is used. The refresh
			// touches views and is therefore posted to the UI thread.
			FragmentActivity fa = Splash.dismiss_splash();
			if (fa == null) fa = getActivity();
			fa.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					// Refreshes only the page currently shown in the right pager; the other pages
					// are untouched.
					TerminalDetailView td = terminalDetailPagerAdapter.getElement(getRightPager().getCurrentItem());
					if (td != null)
					td.refresh();
				}
			});
		}
	}
	

	@Override
	public void onPageSelected(int position) 
	{
		super.onPageSelected(position);
		// Same menu toggle as in onCreateView, so the menu is rebuilt against the newly selected
		// detail view.
		setHasOptionsMenu(false);
		terminalDetailView = terminalDetailPagerAdapter.getElement(position);
		if (terminalDetailView != null)
			terminalDetailView.refreshIfNeed();
		setHasOptionsMenu(true);
		setMenuVisibility(true);
	}
	
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
    	super.onCreateOptionsMenu(menu, inflater);
    	if (terminalDetailView != null)
    	{
    		terminalDetailView.onCreateOptionsMenu(menu, inflater);
    	}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// With no detail view selected, nothing handles the item and false is returned.
		if (terminalDetailView != null)
			return terminalDetailView.onOptionsItemSelected(item);
		else
			return false;
	}

}
