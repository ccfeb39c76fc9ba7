/*
 * Lists five timeout settings read from Safe, and each row is a label with the value and unit
 * above a seek bar. Each holder keeps its SettingsTime. Dragging the bar sets the new value on
 * that object and saves it through Safe at once, under the holder's row index.
 */
package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrilix.observer.R;

import java.util.ArrayList;

import ru.valrilix.settings.App;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.SettingsTime;

public class TimeoutsAdapter extends BaseAdapter {

	/**
	 * Snapshots the value, unit type and bounds when built; getView reads the bounds from here and
	 * the current value from st.
	 */
	private static class TimeoutHolder {

		public TimeoutHolder(SettingsTime st, int id, String name) {
			super();
			this.st = st;
			this.name = name;
			this.value = st.getVal();
			this.type = st.getType();
			this.defmin = st.getMin();
			this.defmax = st.getMax();
			// The row index 0..4, which is passed to putTimeoutSetting.
			this.id = id;
		}

		SettingsTime st;
		String name;
		int value;
		int type;
		int defmin;
		int defmax;
		int id;
	}

	public final static int DAYS = 0;
	public final static int HOURS = 1;
	public final static int MINUTES = 2;
	public final static int SECONDS = 3;

	private Context mCtx;
	private Safe safe;
	private ArrayList<TimeoutHolder> mList;

	public TimeoutsAdapter(Context ctx) {
		this.mCtx = ctx;
		this.safe = App.getInstance().getSafe();
		this.mList = new ArrayList<TimeoutHolder>();
		// The string array needs at least five entries; labels pair with settings by index.
		String[] arr = mCtx.getResources().getStringArray(R.array.settings_timeouts_form_items);
		SettingsTime st1 = safe.getTimeoutSetting(SettingsTime.SETTINGS_REQUEST_INTERVAL);
		SettingsTime st2 = safe.getTimeoutSetting(SettingsTime.SETTINGS_NO_SIGNAL_TIMEOUT);
		SettingsTime st3 = safe.getTimeoutSetting(SettingsTime.SETTINGS_NO_PAYMENTS_TIMEOUT);
		SettingsTime st4 = safe.getTimeoutSetting(SettingsTime.SETTINGS_REQUEST_TIMEOUT);
		SettingsTime st5 = safe.getTimeoutSetting(SettingsTime.SETTINGS_NO_SIGNAL_LONGTIME);
		mList.add(new TimeoutHolder(st1, 0, arr[0]));
		mList.add(new TimeoutHolder(st2, 1, arr[1]));
		mList.add(new TimeoutHolder(st3, 2, arr[2]));
		mList.add(new TimeoutHolder(st4, 3, arr[3]));
		mList.add(new TimeoutHolder(st5, 4, arr[4]));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) convertView = new LinearLayout(mCtx);
		LinearLayout lv = (LinearLayout) convertView;
		// Old children are removed because each bind creates a fresh label and seek bar.
		lv.removeAllViews();
		TimeoutHolder th = mList.get(position);
		lv.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(mCtx);
		tv.setText(th.name+": "+th.value+getTimeName(th.type));
		tv.setPadding(10, 10, 10, 10);
		tv.setTextSize(mCtx.getResources().getDimension(R.dimen.Medium));
		lv.addView(tv);
		final TextView TV = tv;
		SeekBar sb1 = new SeekBar(mCtx);
		sb1.setPadding(30, 0, 30, 10);

		int value = th.st.getVal();
		// Resets the label from the live SettingsTime, so a value changed by an earlier drag
		// replaces the snapshot in th.value.
		TV.setText(th.name+": "+th.st.getVal()+getTimeName(th.st.getType()));
		final int vmin = th.defmin;
		final int vmax = th.defmax; 
		// The bar spans the bounds offset by the minimum; with min 1, max 60 and value 15 it gets
		// max 59 and progress 14, and a later progress of 29 stores 30.
		sb1.setMax(vmax-vmin);
		sb1.setProgress(value-vmin);
		sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				th.st.setValue(vmin+progress);
				TV.setText(th.name+": "+th.st.getVal()+getTimeName(th.st.getType()));
				// Saves on each progress change, not only when dragging stops.
				safe.putTimeoutSetting(th.id, th.st);
			}
		});
		
		lv.addView(sb1);
		
		return convertView;
	}

	private String getTimeName(int type) {
		// Unit names map 0 to seconds, 1 to minutes, 2 to hours, and any other value to days; a
		// space stands between the value and its unit.
		switch(type) {
		case 0 : return " " + mCtx.getString(R.string.sec);
		case 1 : return " " + mCtx.getString(R.string.mins);
		case 2 : return " " + mCtx.getString(R.string.hours);
		default : return " " + mCtx.getString(R.string.days);
		}
	}
}
