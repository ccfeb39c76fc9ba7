/*
 * Same filtering as the other group classes, keeping terminals whose isWarningGroup() is true; the
 * name and the visibility setting come from the OG12 constants.
 */
package com.valrilix.observer.utils.groups;

import com.valrilix.observer.R;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public class Group_warning extends Group {

	public int getNameId() {
		return R.string.OG12;
	}
	
	public int getSafeId() {
		return Safe.SHOW_GROUP_OG12;
	}
	
	@Override
	protected void check(Vector<TerminalView> src) {
		// Emptied on each call so dst holds only the result of this pass.
		dst.clear();

		for (int i = 0; i < src.size(); ++i) {
			TerminalView trm = src.elementAt(i);
			if (trm.isWarningGroup()) {
				dst.add(trm);
			}

		}
		qsortc();		
	}

}
