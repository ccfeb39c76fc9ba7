/*
 * Shows a list that mixes terminal rows with subagent header rows. Callers fill it with add and
 * clear, and each entry is either a TerminalView or the name taken from a SubAgent.
 * getItemViewType tells the two apart by Java type, so the list keeps one inflated layout per row
 * kind. Terminal rows show an icon, a display name and an id, then a column of extra lines chosen
 * by boolean flags read from the application's Safe on each bind. Only terminal rows are enabled,
 * so headers cannot be clicked.
 */
package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrilix.observer.App;
import com.valrilix.observer.R;

import java.util.ArrayList;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.SubAgent;
import ru.valrilix.transport.TerminalView;

public class TerminalSeparateAdapter extends BaseAdapter
{

	
	/**
	 * Used for the inflater and for the strings and TextViews created for detail lines.
	 */
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Holds TerminalView objects and subagent names in display order, so list order is row order.
	 */
	private ArrayList<Object> mArr;
	/**
	 * When true, the compact terminal layout is inflated.
	 */
	private boolean mSmall;
	
	private final static int TYPES_COUNT = 2;
	
	private final static int TYPE_TERMINAL = 0;
	private final static int TYPE_SUBAGENT = 1;
	
	public TerminalSeparateAdapter(Context c, boolean bSmall)
	{
		this.mArr = new ArrayList<Object>();
		this.mContext = c;
		this.mSmall = bSmall;
		this.mInflater = LayoutInflater.from(this.mContext);
	}
	
	public void add(TerminalView v)
	{
		mArr.add(v);
	}
	
	/**
	 * Stores only the name, so a header row keeps no link to the SubAgent object.
	 */
	public void add(SubAgent sa)
	{
		mArr.add(sa.name);
	}
	
	/**
	 * Expects at least one entry; on an empty list remove(-1) throws IndexOutOfBoundsException.
	 */
	public void delLast()
	{
		mArr.remove(mArr.size()-1);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Any entry that is not a TerminalView, such as a subagent name, counts as a header.
		return mArr.get(position) instanceof TerminalView ? TYPE_TERMINAL : TYPE_SUBAGENT;
	}
		
	@Override
	public int getViewTypeCount() {
		return TYPES_COUNT;
	}
	
	@Override
	public int getCount()
	{
		return mArr.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows return false, so the list ignores clicks and selection on them.
		return getItemViewType(position) ==  TYPE_TERMINAL;
	}
	@Override
	public Object getItem(int position) {
		return mArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		Object o =  mArr.get(position);
		// Every header reports id 0; only terminal rows carry the terminal's own id.
		return (o instanceof TerminalView) ? ((TerminalView)o).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list recycles views per view type, so a non-null convertView already has the layout
		// for this row kind and only needs refilling.
		switch(getItemViewType(position)) {
		case TYPE_TERMINAL : {
			if(convertView == null) convertView = createTerminalView(position);
			fillTerminal(position, convertView);
			break;
		}
		case TYPE_SUBAGENT : {
			if(convertView == null) convertView = createSubagentView(position);
			fillSubagent(position, convertView);
			break;
		}
		}
		return convertView;
	}

	
	private View createTerminalView(int position)
	{
		return mInflater.inflate(mSmall ? R.layout.a_terminalview_smallitem : R.layout.a_terminalview_item, null);
	}
	
	private View createSubagentView(int position) {
		return mInflater.inflate(R.layout.a_subagentview_item, null);
	}
	
	private void fillTerminal(int position, View v)
	{
		try {
			// The application object supplies the Safe flags, icons, strings and time formatting
			// used below.
			App app = (App) v.getContext().getApplicationContext();
			Safe sf = app.getSafe();
			TerminalView tv = (TerminalView)this.getItem(position);
			ImageView iv = ((ImageView)v.findViewById(R.id.imageView1));

			iv.setImageResource(app.getImageFor(tv));

			((TextView)v.findViewById(R.id.textView1)).setText(tv.trm_display == null ? "" : tv.trm_display);
			((TextView)v.findViewById(R.id.textView2)).setText(String.valueOf(tv.getId()));

			LinearLayout ll = ((LinearLayout)v.findViewById(R.id.linearLayout1));
			// A recycled view still holds the previous terminal's detail lines, so they are
			// dropped before new ones are added.
			ll.removeAllViews();
			
			// show errors
			if(sf.getBooleanById(Safe.SHOW_ERRORS)) showErrors(tv, ll, app);
			
			// show sums
			if(sf.getBooleanById(Safe.SHOW_SUMM)) {
				String[] sm = tv.getSumm(app);
				if(sm != null) {
					// Adds one line per string from getSumm; a null array adds nothing.
					for(int i = 0; i < sm.length; i++) ll.addView(getText(sm[i]));
				}
			}
			
			// show notes count
			if(sf.getBooleanById(Safe.SHOW_NCOUNT)) {

				int i = tv.getNotesCount();
				String str = app.getString(R.string.notes) + " " + i;
				int cp = tv.getCashinInPercent();
				// For example, 430 notes at 75 percent gives "<notes> 430 75%"; at 0 percent the
				// percent part is left off.
				if(cp > 0) str += " " + cp + "%";

				ll.addView(getText(str));
			}
			
			// show SIM balance
			if(sf.getBooleanById(Safe.SHOW_SIMBALANCE)) {
				String value = tv.simProviderBalance;
				// The balance line is skipped when the value is null, empty, or the text "-1" or
				// "-1.0".
				if(value != null && value.length() > 0 && !"-1".equals(value) && !"-1.0".equals(value))  {
					ll.addView(getText(app.getString(R.string.trm_detail_simProviderBalance)+" "+value));
				}
			}
			// show signal level
			if(sf.getBooleanById(Safe.SHOW_SIGNAL)) {
				int signal = tv.signalLevel;
				// A value of 200 shows the local network label, 101 and -1 show nothing, and any
				// other value shows as a percent, so 57 gives "<label> 57%".
				if(signal == 200) {
					ll.addView(getText(app.getString(R.string.localNetwork)));
				} else if(signal != 101 && signal != -1) {
					ll.addView(getText(app.getString(R.string.trm_detail_signalLevel)+" "+tv.signalLevel+"%"));
				}
			}
			// show watchdog state
			if(sf.getBooleanById(Safe.SHOW_WDT)) {
				// Uses index 0 of status_on_off when the watchdog is on and index 1 when it is
				// off.
				ll.addView(getText(app.getString(R.string.trm_detail_wdt) + ": " + app.getResources().getStringArray(R.array.status_on_off)[tv.isWDT() ? 0: 1]));
				if(tv.wdtVersion != null) ll.addView(getText(app.getString(R.string.trm_detail_version) + ": " + tv.wdtVersion));
			}
			
		} catch(Exception e) {
			// A failure is only printed, so the row keeps whatever lines were added before it.
			e.printStackTrace();
		}
		
	}
	
	private TextView getText(int textId) {
		return getText(mContext.getString(textId));
	}
	
	private TextView getText(String text)
	{
		// Returns null for null text, so callers that can pass null check the result before
		// addView.
		TextView tw = null;
		if(text != null) {
			tw = new TextView(mContext); tw.setText(text);
		}
		return tw;
	}
	
	public void clear()
	{
		mArr.clear();
	}
	
	private void showErrors(TerminalView tv, LinearLayout ll, App context)
	{
		int state = tv.getTerminalStateDetail();

		// The unworked and stopped states both list bits 0, 1, 3 and 9 of the terminal, each with
		// the entry at the same index of the bits string array.
		if((state & TerminalView.TRM_STATE_MASK)==TerminalView.TRM_STATE_UNWORKED || (state & TerminalView.TRM_STATE_MASK)==TerminalView.TRM_STATE_STOPPED)
		{
			ll.addView(getText(R.string.OG2));
			String[] arr = mContext.getResources().getStringArray(R.array.bits);
			if(tv.isBitSetted(0)) ll.addView(getText(arr[0]));
			if(tv.isBitSetted(1)) ll.addView(getText(arr[1]));
			if(tv.isBitSetted(3)) ll.addView(getText(arr[3]));
			if(tv.isBitSetted(9)) ll.addView(getText(arr[9]));
		}

		if((state & TerminalView.TRM_STATE_MASK) == TerminalView.TRM_STATE_NO_SIGNAL)
		{
			ll.addView(getText(mContext.getString(R.string.OG1)+": "+context.getTime(tv.lastActivityTime)));
		}

		if((state & TerminalView.TRM_STATE_MASK) == TerminalView.TRM_STATE_NO_PAYMENTS)
		{
			ll.addView(getText(mContext.getString(R.string.OG6)+": "+context.getTime(tv.lastPaymentTime)));
		}

		// The long no-signal state combines the last-activity line, the last-payment line when the
		// terminal is in the no-payments group, the bit lines, and the note and printer errors.
		if((state & TerminalView.TRM_STATE_MASK) == TerminalView.TRM_STATE_NO_SIGNAL_LONGTIME)
		{
			ll.addView(getText(mContext.getString(R.string.OG1)+": "+context.getTime(tv.lastActivityTime)));
			if(tv.isNoPaymentsGroup()) ll.addView(getText(mContext.getString(R.string.OG6)+": "+context.getTime(tv.lastPaymentTime)));
			String[] arr = mContext.getResources().getStringArray(R.array.bits);
			if(tv.isBitSetted(0)) ll.addView(getText(arr[0]));
			if(tv.isBitSetted(1)) ll.addView(getText(arr[1]));
			if(tv.isBitSetted(3)) ll.addView(getText(arr[3]));
			if(tv.isBitSetted(9)) ll.addView(getText(arr[9]));
			if(tv.isNoteError()) {
				TextView txt = getText(tv.getNoteError());
				if(txt != null) ll.addView(txt);
			}
			if(tv.isPrinterError()) {
				TextView txt = getText(tv.getPrinterError());
				if(txt != null) ll.addView(txt);
			}
		}			
		// These two bits are tested on the raw state, not the masked one, so they apply whichever
		// state branch ran above.
		if((state & 0x10) > 0) {
			TextView txt = getText(tv.getNoteError());
			if(txt != null) ll.addView(txt);
		}
		if((state & 0x08) > 0) {
			TextView txt = getText(tv.getPrinterError());
			if(txt != null) ll.addView(txt);
		}		
	}

	/**
	 * The whole row view is cast to TextView, so the subagent layout's root must be a TextView; it
	 * shows the stored name.
	 */
	private void fillSubagent(int position, View v) {
		((TextView)v).setText(mArr.get(position).toString());	
	}	
	
}
