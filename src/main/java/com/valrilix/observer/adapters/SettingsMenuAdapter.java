/*
 * Builds the settings menu from two string arrays and a fixed icon list, one row per menu id in
 * tags. When Safe reports that balance is hidden, the entry whose tag is BALANCE_ID is removed
 * from all four arrays together, so positions, names, descriptions, icons and tags stay aligned.
 * Each row carries its menu id as a tag. The timezone row's description is refilled from Safe's
 * custom GMT value every time the row is drawn.
 */
package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrilix.observer.App;
import com.valrilix.observer.R;

import ru.valrilix.settings.Safe;
import ru.valrilix.utils.TimeUtils;

public class SettingsMenuAdapter extends BaseAdapter {

	public static final int BALANCE_ID = 4;
	public static final int TIMEZONE_ID = 5;

	/**
	 * Menu ids in position order, matching the order of menu_sett, menu_sett2 and the icon list;
	 * the constructor replaces this array when the balance entry is dropped.
	 */
	public  int[] tags = new int[]{
			0,
			1,
			2,
			3,
			4,
			5,
			6,
			7,
			8,
	};

	private Context mCtx;

	private String[] names;
	private String[] desc;
	private int[] iconId;

	private LayoutInflater inflater;

	public SettingsMenuAdapter(Context context){

		mCtx = context;

		// Both arrays are indexed up to tags.length - 1 below, so each needs at least as many
		// entries as tags.
		String[] names_temp = mCtx.getResources().getStringArray(R.array.menu_sett);
		String[] descs_temp = mCtx.getResources().getStringArray(R.array.menu_sett2);

		int[] icons_temp = new int[]
				{
				R.drawable.accounts,
				R.drawable.timeouts,
				R.drawable.groups,
				R.drawable.base,
				R.drawable.balance,
				R.drawable.timezone,
				R.drawable.secure,
				R.drawable.stat,
				R.drawable.about
				};

		Safe safe = App.getInstance().getSafe();

		if( safe.isShowBalance() )
		{
			names = names_temp;
			desc = descs_temp;
			iconId = icons_temp;
		}
		else
		{
			// drop the balance entry from the menu
			names = new String[tags.length - 1];
			desc = new String[tags.length - 1];
			iconId = new int[tags.length - 1];
			int[] newtags = new int[tags.length - 1];

			// j advances only for kept entries, so with nine tags the entries at 5 to 8 move to 4
			// to 7 and tags becomes {0,1,2,3,5,6,7,8}.
			int j = 0;
			for(int i=0;i<tags.length;i++)
			{
				if(BALANCE_ID != tags[i])
				{
					newtags[j] = tags[i];
					names[j] = names_temp[i];
					desc[j] = descs_temp[i];
					iconId[j++] = icons_temp[i];
				}
			}

			tags = newtags;
		}

		inflater = LayoutInflater.from(mCtx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call; convertView is not reused.
		View row = inflater.inflate(R.layout.rowlayout, parent, false);

		TextView label = (TextView) row.findViewById(R.id.textView1);
		label.setText(names[position]);

		TextView label1 = (TextView) row.findViewById(R.id.textView2);

		if(tags[position] == TIMEZONE_ID) {
			// The stored CUSTOM_GMT value is cast to Integer and formatted, and the result
			// overwrites the cached description for this row.
			desc[position] = TimeUtils.GMTFromMillis((Integer)ru.valrilix.settings.App.getInstance().getSafe().getValueById(Safe.CUSTOM_GMT));
		}

		label1.setText(desc[position]);

		ImageView icon = (ImageView) row.findViewById(R.id.icon);

		if (position < iconId.length)
			icon.setImageResource(iconId[position]);
		else
			icon.setImageResource(iconId[0]);

		// Click handlers can read the menu id from this tag instead of the position, which shifts
		// when the balance entry is dropped.
		row.setTag(new Integer(tags[position]));

		return row;
	}

	/**
	 * Finds the timezone row by its tag, so it works whether or not the balance entry was removed.
	 */
	public void setGMT(String gmt){
		for(int i=0;i<tags.length;i++)
		{
			if(tags[i] == TIMEZONE_ID)
				desc[i] = gmt;
		}
	}

	@Override
	public int getCount() {
		// iconId has the same length as names and tags in both constructor branches.
		return iconId.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
