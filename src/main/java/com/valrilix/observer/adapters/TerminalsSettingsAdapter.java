/*
 * Builds the terminal display settings list from a fixed set of rows created in the constructor: a
 * cash-in block with two seek bars, grey section labels, and checkboxes. Each checkbox row's id is
 * a Safe setting id, and toggling the box writes a Boolean under that id at once. The seek bars
 * also write their values on each change. Rows are rebuilt from scratch on each getView call.
 */
package com.valrilix.observer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrilix.observer.R;

import java.util.ArrayList;

import ru.valrilix.settings.App;
import ru.valrilix.settings.Safe;

public class TerminalsSettingsAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Describes a row rather than holding views: type 0 is the seek bar block, 1 a grey section
	 * label and 2 a checkbox.
	 */
	private static class ViewHolder {
		
		private long id;
		private int type;
		private String name;
		
		public static ViewHolder newItem(long id, String name) {
			ViewHolder vh = new ViewHolder();
			vh.type = 0;
			vh.name = name;
			vh.id = id;
			return vh;
		}
		
		public static ViewHolder newLabel(long id, String name) {
			ViewHolder vh = newItem(id, name);
			vh.type = 1;
			return vh;
		}
		
		public static ViewHolder newCheckbox(long id, String name) {
			ViewHolder vh = newItem(id, name);
			vh.type = 2;
			return vh;
		}
		
	}
	
	
	private Context mCtx;
	private Safe safe;
	
	/**
	 * Row kinds are decided by position in getItemViewType, so positions 0, 1 and 4 must stay the
	 * item and the two labels.
	 */
	private ArrayList<ViewHolder> mArr;
	
	public TerminalsSettingsAdapter(Context ctx) {
		this.mCtx = ctx;
		this.mArr = new ArrayList<ViewHolder>();
		// checkbox ids are the setting ids in Safe
		mArr.add(ViewHolder.newItem(0, mCtx.getString(R.string.cashin_is_full)));
		mArr.add(ViewHolder.newLabel(1, mCtx.getString(R.string.show_errors_for)));
		mArr.add(ViewHolder.newCheckbox(27,  mCtx.getString(R.string.trm_detail_printer_empty)));
		mArr.add(ViewHolder.newCheckbox(28, mCtx.getString(R.string.trm_detail_cashin_empty)));
		mArr.add(ViewHolder.newLabel(4, mCtx.getString(R.string.show)));
		mArr.add(ViewHolder.newCheckbox(10, mCtx.getString(R.string.show_errors_for)));
		mArr.add(ViewHolder.newCheckbox(11, mCtx.getString(R.string.show_summ)));
		mArr.add(ViewHolder.newCheckbox(12, mCtx.getString(R.string.show_ncount)));
		mArr.add(ViewHolder.newCheckbox(13, mCtx.getString(R.string.show_sim_bal)));
		mArr.add(ViewHolder.newCheckbox(14, mCtx.getString(R.string.show_signal)));
		mArr.add(ViewHolder.newCheckbox(26, mCtx.getString(R.string.trm_detail_wdt)));
		
		// Read after the rows are built; getView and onCheckedChanged both use it.
		safe = App.getInstance().getSafe();
	}
	
	@Override
	public int getCount() {
		return mArr.size();
	}

	@Override
	public Object getItem(int position) {
		return mArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mArr.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Children are removed and recreated below, so a recycled container is refilled whatever
		// row kind it showed before.
		if(convertView == null) convertView = new LinearLayout(mCtx);
		LinearLayout v = (LinearLayout) convertView;
		
		ViewHolder vh = mArr.get(position);
		
		v.removeAllViews();
		
		switch(vh.type) {
		case 0 : {

			v.setOrientation(LinearLayout.VERTICAL);
			v.setBackgroundColor(Color.TRANSPARENT);
			TextView nameLabel = new TextView(mCtx);
			nameLabel.setTextColor(mCtx.getResources().getColor(R.color.BLUE));
			nameLabel.setTextSize(mCtx.getResources().getDimension(R.dimen.Large));
			nameLabel.setText(vh.name);
			nameLabel.setBackgroundColor(Color.TRANSPARENT);
			nameLabel.setPadding(5, 8, 5, 0);
			v.addView(nameLabel);

			TextView tvnc = new TextView(mCtx);
			tvnc.setPadding(5, 0, 5, 0);
			SeekBar sb1 = new SeekBar(mCtx);
			// cashbox notes count, 50..2000
			int nc = 900;
			try {
				// Falls back to 900 when the stored value is null or not an Integer, since
				// unboxing or the cast then throws.
				nc = (Integer) safe.getValueById(Safe.CASHIN_FILL_NCOUNT);
			} catch(Exception e) {
				
			}
			tvnc.setText(mCtx.getString(R.string.ci_notes_count)+" "+(nc)+" "+mCtx.getString(R.string.pts));
			sb1.setMax(1950);
			// Progress is the count minus 50, so a stored 900 becomes progress 850 on a 0..1950
			// bar.
			sb1.setProgress(nc-50);
			sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					tvnc.setText(mCtx.getString(R.string.ci_notes_count)+" "+(progress+50)+" "+mCtx.getString(R.string.pts));
					// Saves on each change, so progress 1950 stores 2000.
					safe.putValue(Safe.CASHIN_FILL_NCOUNT, progress+50);
				}
			});
			
			TextView tvnp = new TextView(mCtx);
			tvnp.setPadding(5, 0, 5, 0);
			SeekBar sb2 = new SeekBar(mCtx);
			// cashbox fill percent, 10..99
			int np = 80;
			try {
				np = (Integer) safe.getValueById(Safe.CASHIN_FILL_PERCENT);
			} catch(Exception e) {}
			
			tvnp.setText(mCtx.getString(R.string.ci_notes_percent)+" "+np+"%");
			sb2.setMax(89);
			// Progress is the percent minus 10, so the default 80 becomes 70 on a 0..89 bar and
			// progress 89 stores 99.
			sb2.setProgress(np-10);
			sb2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					tvnp.setText(mCtx.getString(R.string.ci_notes_percent)+" "+(progress+10)+"%");
					safe.putValue(Safe.CASHIN_FILL_PERCENT, progress+10);
				}
			});
			
			v.addView(tvnc);
			v.addView(sb1);
			v.addView(tvnp);
			v.addView(sb2);
			break;
		}
		case 1 : {
			v.setOrientation(LinearLayout.VERTICAL);
			v.setBackgroundColor(Color.TRANSPARENT);
			TextView nameLabel = new TextView(mCtx);
			nameLabel.setTextColor(mCtx.getResources().getColor(R.color.BLACK));
			nameLabel.setTextSize(mCtx.getResources().getDimension(R.dimen.HalfSmall));
			nameLabel.setText(vh.name);
			nameLabel.setBackgroundColor(Color.GRAY);
			nameLabel.setPadding(5, 10, 5, 10);
			v.addView(nameLabel);
			break;
		} 
		case 2 : {

			v.setOrientation(LinearLayout.VERTICAL);
			v.setBackgroundColor(Color.TRANSPARENT);
			CheckBox cb = new CheckBox(mCtx);
			// The tag lets the shared onCheckedChanged find which setting this box edits.
			cb.setTag(vh);
			cb.setTextColor(mCtx.getResources().getColor(R.color.BLACK));
			cb.setTextSize(mCtx.getResources().getDimension(R.dimen.HalfSmall));
			cb.setText(vh.name);
			cb.setBackgroundColor(Color.TRANSPARENT);
			cb.setPadding(cb.getPaddingLeft(), 10, cb.getPaddingRight(), 10);
			// Only a stored Boolean.TRUE checks the box; null or any other value shows it
			// unchecked.
			cb.setChecked(Boolean.TRUE.equals(safe.getValueById((int) vh.id)));
			// The listener is set after setChecked, so loading the stored state does not write it
			// back.
			cb.setOnCheckedChangeListener(this);
			v.addView(cb);
			break;
		} 
		}
		return convertView;
	}


	@Override
	public int getItemViewType(int position) {
		// Must match the constructor order: position 0 is the seek bar item, positions 1 and 4 are
		// labels, and all others are checkboxes.
		int type = 2;
		switch(position) {
		case 0 : {
			type = 0; break;
		}
		case 1 :
		case 4 : {
			type = 1; break;
		}
		}
		return type;
	}


	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ViewHolder vh = (ViewHolder) buttonView.getTag();
		// Writes the box's new state as a Boolean under the holder's id, cast to an int setting
		// id.
		safe.putValue((int)vh.id, buttonView.isChecked());
	}

}
