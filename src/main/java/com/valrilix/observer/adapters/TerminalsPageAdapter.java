/*
 * Builds one ViewPager page per group from GroupsAdapterList, and each page is a ListView backed
 * by a compact TerminalSeparateAdapter. When the SPLIT_FOR_SUBAGENTS setting is on, a page's
 * terminals are grouped under sorted subagent headers; otherwise they are listed in group order.
 * Every row click goes to the listener passed to the constructor.
 */
package com.valrilix.observer.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrilix.observer.utils.Utils;
import com.valrilix.observer.utils.groups.Group;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.valrilix.settings.App;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.SubAgent;
import ru.valrilix.transport.TerminalView;

public class TerminalsPageAdapter extends PagerAdapter {

	private Safe safe;
	private GroupsAdapterList mGAL;
	private AdapterView.OnItemClickListener mf;
	
	/**
	 * Scratch map shared by every instantiateItem call and cleared at the start of each split
	 * build.
	 */
	private Hashtable<SubAgent, Vector<TerminalView>> bySubs = new Hashtable<SubAgent, Vector<TerminalView>>();
	
	public TerminalsPageAdapter(AdapterView.OnItemClickListener f, GroupsAdapterList gal) {
		this.mGAL = gal;
		this.mf = f;
		safe = App.getInstance().getSafe();
	}

	public void refresh() {
		notifyDataSetChanged();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ListView v = new ListView(container.getContext());
		Group g = mGAL.getItem(position);
		TerminalSeparateAdapter tsa = new TerminalSeparateAdapter(v.getContext(), true);
		// check runs before getTerminals, with the same Safe that supplies the split flag.
		g.check(safe);
		Vector<TerminalView> terminals = g.getTerminals();

		// Any exception ends filling early, and the page still shows the rows added so far.
		try {
			Vector<TerminalView> arr = terminals;
			// group by subagent
			if(safe.getBooleanById(Safe.SPLIT_FOR_SUBAGENTS)) {
				// grouping
				bySubs.clear();
				for(int i = 0; i < arr.size(); i++) {
					TerminalView tv = arr.get(i);
					if(tv != null) {
						// Terminals whose agtId maps to no subagent, and null entries, are logged
						// and left off the page.
						SubAgent sa = safe.getSubById(tv.agtId);
						if(sa != null) {
							Vector<TerminalView> vtv = bySubs.get(sa);
							if(vtv == null) {
								vtv = new Vector<TerminalView>();
								bySubs.put(sa, vtv);
							}
							vtv.add(tv);
						} else {
							System.out.println("TerminalsPageAdapter.instantiateItem() sa == null");
						}
					} else {
						System.out.println("TerminalsPageAdapter.instantiateItem() tv == null");
					}
				}
				// creating
				Vector<SubAgent> sas = new Vector<SubAgent>();
				Enumeration<SubAgent> k = bySubs.keys();
				while(k.hasMoreElements()) {
					sas.addElement(k.nextElement());
				}
				// Headers follow the order qsortc gives the subagent list, not the Hashtable's key
				// order.
				Utils.qsortc(sas);
				for(int p = 0; p < sas.size(); p++) {
					SubAgent sa = sas.elementAt(p);
					Vector<TerminalView> x = bySubs.get(sa);
					// Each non-empty group adds its header first, then its terminals in group
					// order.
					if(x != null && x.size() != 0) {
						tsa.add(sa);
						for(int i = 0; i < x.size(); i++) {
							tsa.add(x.get(i));
						}
					}
				}
			} else {
				for(int i = 0; i < arr.size(); i++) {
					tsa.add(arr.get(i));
				}
			}
		} catch(Exception e) {

		}
		v.setOnItemClickListener(mf);
		v.setAdapter(tsa);
		container.addView(v);
		return v;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is built anew on notifyDataSetChanged, so a refresh shows the groups' new
		// terminals.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mGAL.getCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the ListView itself.
		return view.equals(object);
	}

}
