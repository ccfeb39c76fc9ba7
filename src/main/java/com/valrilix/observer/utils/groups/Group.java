/*
 * Base class for terminal groups. Each subclass filters the observed terminals with its own rule
 * into dst, then orders them. check(Safe) fetches the terminals from Safe, reruns the filter and
 * reports whether the set of terminal ids changed. The sorting methods can be overridden: qsortc()
 * copies dst into an array and calls the recursive qsortc on it, so subclasses can replace either
 * step.
 */
package com.valrilix.observer.utils.groups;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public abstract class Group
{
	/**
	 * Members of the group, rebuilt by each subclass's check(Vector), which clears it first.
	 */
	protected Vector<TerminalView> dst = new Vector<TerminalView>();
	
	abstract public int getSafeId();
	abstract public int getNameId();
	abstract protected void check(Vector<TerminalView> src);
	
	public Vector<TerminalView> getTerminals()
	{
		// Returns a copy, so callers can't change dst, and a snapshot taken before check keeps the
		// old members.
		Vector<TerminalView> res = new Vector<TerminalView>();
		res.addAll(dst);
		return res;
	}
		
	public int getCount()
	{
		return dst.size();
	}
	
	public boolean check(Safe sf)
	{
		Vector<TerminalView> newVector = sf.getObservedTerminals();
		// The snapshot must be taken before the filter runs, because the filter clears dst in
		// place.
		Vector<TerminalView> old = getTerminals();
		check(newVector);
		return changed(old,dst);
	}
	
	/**
	 * Compares by getId only, ignoring order and object identity. Ids found on both sides are
	 * removed, and anything left means a change. Example: old ids {1,2} and new ids {2,3} leave 1
	 * and 3, so the result is true.
	 */
	private boolean changed(Vector<TerminalView> oldVector,Vector<TerminalView> newVector)
	{
		Vector<TerminalView> localOld = new Vector<TerminalView>(oldVector);
		Vector<TerminalView> localNew = new Vector<TerminalView>(newVector);
		
		for (int i=localOld.size()-1;i>=0;i--)
		{
			TerminalView oldTerminal = localOld.elementAt(i);
			for (int k=localNew.size()-1;k>=0;k--)
			{
				TerminalView newTerminal = localNew.elementAt(k);
				if (oldTerminal.getId() == newTerminal.getId())
				{
					localOld.remove(i);
					localNew.remove(k);
				}
			}
		}

		boolean z = (localOld.size() > 0) || (localNew.size() > 0);
		localNew.removeAllElements();
		localOld.removeAllElements();
		return z;
	}
	
	/**
	 * An empty group passes end = -1 and returns at once. The sorted array is written back into
	 * the same Vector.
	 */
	public void qsortc()
	{
		TerminalView[] mas = new TerminalView[dst.size()];
		dst.copyInto(mas);
		qsortc(mas,0,dst.size()-1);
		for (int i=dst.size()-1;i>=0;i--)
			dst.setElementAt(mas[i],i);
	}

	/**
	 * Recursive partition around orig[start]. Entries whose lastActivityTime is greater than the
	 * pivot's are moved toward the front. Then the pivot is swapped into slot j, and each side is
	 * sorted.
	 */
	public void qsortc(TerminalView[] orig,int start, int end) 
	{
		if (end <= start) return;

		TerminalView dt = orig[start];
		int i = start; int j = end + 1;
		while (true) 
		{
			while (++i < end && (orig[i].lastActivityTime > dt.lastActivityTime)) ;
			while (--j > start && (orig[j].lastActivityTime < dt.lastActivityTime)) ;
			if (j <= i) break;
			TerminalView tmp = orig[i];
			orig[i] = orig[j];
			orig[j] = tmp;
		}
		TerminalView tmpObj = orig[start];
		orig[start] = orig[j];
		orig[j] = tmpObj;
		qsortc(orig,start,j - 1);
		qsortc(orig,j + 1,end);
	}

}
