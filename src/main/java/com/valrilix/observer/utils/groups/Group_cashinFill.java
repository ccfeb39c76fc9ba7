/*
 * Group of terminals for which isCashinFillGroup holds, ordered by the inherited lastActivityTime
 * sort.
 */
package com.valrilix.observer.utils.groups;

import com.valrilix.observer.R;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public class Group_cashinFill extends Group
{
	@Override
	public int getNameId()
	{
		return R.string.OG11;
	}
	
	@Override
	public int getSafeId()
	{
		return Safe.SHOW_GROUP_OG11;
	}
	
	@Override
	protected void check(Vector<TerminalView> src)
	{
		// dst is emptied before refilling, so the group reflects only this src.
		dst.clear();
		for (int i=0;i<src.size();i++)
		{
			TerminalView trm = src.elementAt(i);
			if (trm.isCashinFillGroup())
				dst.add(trm);
		}
		qsortc();
	}
}
