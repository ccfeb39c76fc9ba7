/*
 * Pages through the terminals of the group whose name id equals groupId, with one
 * TerminalDetailView per position. Detail views are built on first use and cached in tdv by
 * position, so instantiateItem and getElement share one instance per page. If no group matches,
 * the terminal list stays empty and the count is 0. The pager's page key is the
 * TerminalDetailView, and isViewFromObject compares its view.
 */
package com.valrilix.observer.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valrilix.observer.App;
import com.valrilix.observer.utils.groups.Group;

import java.util.Hashtable;
import java.util.Vector;

import ru.valrilix.transport.TerminalView;

public class TerminalDetailPagerAdapter extends PagerAdapter {

	private Vector<TerminalView> vt;
	private int mGroup;
	private FragmentActivity mCtx;
	
	private Hashtable<Integer, TerminalDetailView> tdv;
	
	public TerminalDetailPagerAdapter(FragmentActivity ctx, int groupId){
		super();
		
		mGroup = groupId;
		mCtx = ctx;
		
		App app = (App)App.getInstance();		
		
		Vector<Group> v = app.getGroups();
		Group g = null;
		
		vt = new Vector<TerminalView>();
		// The loop does not stop at a match, so if several groups have the same name id, the last
		// one sets vt.
		for(int i=0;i<v.size();i++)
			if(mGroup == v.get(i).getNameId())
			{
				g = v.get(i);
				vt = g.getTerminals();
			}
		
		tdv = new Hashtable<Integer, TerminalDetailView>();
		
		if(g != null)
			App.trackEvent("user", "enter to group " + mCtx.getString(g.getNameId()), "terminals count: " + g.getCount(), g.getCount());
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		
		TerminalDetailView x = tdv.get(position);
		
		if(x == null)
		{
			x = new TerminalDetailView(mCtx, vt.get(position));
			tdv.put(position, x);
		}
		
		// A cached page may still sit in the pager of a view that was since rebuilt.
		if (x.getView().getParent() != null)
			((ViewGroup) x.getView().getParent()).removeView(x.getView());
		container.addView(x.getView());
		
		return x;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is detached; the cache entry stays, so returning to the page reuses the
		// same detail view.
		container.removeView( ((TerminalDetailView)object).getView() );
	}

	@Override
	public int getCount() {
		return vt.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(((TerminalDetailView)object).getView());
	}

	public TerminalDetailView getElement(int position)
	{
		TerminalDetailView x;
		
		x = tdv.get(position);

		if(x == null)
		{
			// Positions past the end give null instead of throwing, and a view built here goes
			// into the same cache instantiateItem uses.
			TerminalView tv = position >= vt.size()? null : vt.get(position);
			if(tv!=null)
			{
				x = new TerminalDetailView(mCtx, tv);
				tdv.put(position, x);
			}
		}
		
		return x;
	}
	
}
