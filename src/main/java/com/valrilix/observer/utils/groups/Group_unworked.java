/*
 * Filters a terminal list down to those whose isUnworkGroup() is true, collecting them in the
 * inherited dst and then calling qsortc.
 */
package com.valrilix.observer.utils.groups;

import com.valrilix.observer.R;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public class Group_unworked extends Group {

	public int getNameId() {
		return R.string.OG2;
	}
	
	public int getSafeId() {
		return Safe.SHOW_GROUP_OG2;
	}

	public void check(Vector<TerminalView> src) {
		// Cleared first so no terminal from an earlier check remains.
		dst.clear();

		for (int i = 0; i < src.size(); ++i) {
			TerminalView trm = src.elementAt(i);
			if (trm.isUnworkGroup()) {
				dst.add(trm);
			}
		}
		
		qsortc();
	}
}
