/*
 * Keeps the terminals whose isWorkGroup() is true in the inherited dst, rebuilding it from scratch
 * on each check and then calling qsortc.
 */
package com.valrilix.observer.utils.groups;

import com.valrilix.observer.R;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public class Group_worked extends Group {
	/*
	 * Работающие 
	 */

	public int getNameId() {
		return R.string.OG4;
	}
	
	public int getSafeId() {
		return Safe.SHOW_GROUP_OG4;
	}
	
	@Override
	public void check(Vector<TerminalView> src) {
		dst.clear();

		for (int i = 0; i < src.size(); ++i) {
			TerminalView trm = src.elementAt(i);
			// Terminals failing this test are skipped and never reach dst.
			if (trm.isWorkGroup()) {
				dst.add(trm);
			}

		}

		qsortc();
		
	}
}
