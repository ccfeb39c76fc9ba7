/*
 * Builds a fixed list of group display options, each paired with a setting id, and shows them in a
 * list where position 2 is a gray header and every other row is a checkbox. Each checkbox's state
 * is read from and written back to the shared Safe store under the row's id. getView and
 * getItemViewType both pick the header by position alone, so the order of entries in the
 * constructor sets the layout.
 */
package com.valrilix.observer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrilix.observer.R;

import java.util.ArrayList;

import ru.valrilix.settings.App;
import ru.valrilix.settings.Safe;

public class GroupsSettingsAdapter extends BaseAdapter implements OnCheckedChangeListener {
	
	
	/**
	 * Pairs the key used to read and write the Safe setting with the label shown on the row.
	 */
	private static class GroupHolder	{
		private int id;
		private String name;
		public GroupHolder(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}
	
	private Context mCtx;
	private ArrayList<GroupHolder> mList;
	private Safe safe;
	
	
	
    
	/**
	 * The order of the adds is the display order; index 2 must stay the header entry, because
	 * getView and getItemViewType single it out by position rather than by id.
	 */
	public GroupsSettingsAdapter(Context ctx) {
		mCtx = ctx;	
		safe = App.getInstance().getSafe();
		
		mList = new ArrayList<GroupHolder>();
		
		mList.add(new GroupHolder(0, mCtx.getString(R.string.show_empty_groups)));
		mList.add(new GroupHolder(22, mCtx.getString(R.string.split_terminals_for_subs)));
		mList.add(new GroupHolder(1,mCtx.getString(R.string.show_groups)));
		mList.add(new GroupHolder(1,mCtx.getString(R.string.OG1)));
		mList.add(new GroupHolder(6,mCtx.getString(R.string.OG6)));
		mList.add(new GroupHolder(2,mCtx.getString(R.string.OG2)));
		mList.add(new GroupHolder(3,mCtx.getString(R.string.OG3)));
		mList.add(new GroupHolder(8,mCtx.getString(R.string.OG8)));
		mList.add(new GroupHolder(29,mCtx.getString(R.string.OG13)));
		mList.add(new GroupHolder(17,mCtx.getString(R.string.OG9)));
		mList.add(new GroupHolder(18,mCtx.getString(R.string.OG10)));
		mList.add(new GroupHolder(19,mCtx.getString(R.string.OG11)));
		mList.add(new GroupHolder(20,mCtx.getString(R.string.OG12)));
		mList.add(new GroupHolder(4,mCtx.getString(R.string.OG4)));
		mList.add(new GroupHolder(7,mCtx.getString(R.string.OG7)));
		mList.add(new GroupHolder(5,mCtx.getString(R.string.OG5)));
		
		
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
		// The item id is the Safe setting id, not the position.
		return mList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null)
			convertView = new LinearLayout(mCtx);
		
		LinearLayout v = (LinearLayout)convertView;
		
		GroupHolder gh = mList.get(position);
		// A recycled container still holds the previous row's child; clearing it lets each call
		// add a fresh TextView or CheckBox, so the LinearLayout serves only as a holder.
		v.removeAllViews();
		// position 2 is a section header, the rest are toggles
		if (position==2){
			v.setOrientation(LinearLayout.VERTICAL);
			v.setBackgroundColor(Color.TRANSPARENT);
			
			TextView nameLabel = new TextView(mCtx);
			nameLabel.setTextColor(mCtx.getResources().getColor(R.color.BLACK));
			nameLabel.setTextSize(mCtx.getResources().getDimension(R.dimen.HalfSmall));
			nameLabel.setText(gh.name);
			nameLabel.setBackgroundColor(Color.GRAY);
			nameLabel.setPadding(5, 10, 5, 10);
			v.addView(nameLabel);
		}else{
			v.setOrientation(LinearLayout.VERTICAL);
			v.setBackgroundColor(Color.TRANSPARENT);
			
			CheckBox cb = new CheckBox(mCtx);
			cb.setTag(gh);
			cb.setTextColor(mCtx.getResources().getColor(R.color.BLACK));
			cb.setTextSize(mCtx.getResources().getDimension(R.dimen.HalfSmall));
			cb.setText(gh.name);
			cb.setBackgroundColor(Color.TRANSPARENT);
			cb.setPadding(cb.getPaddingLeft(), 10, cb.getPaddingRight(), 10);
			
			// Boolean.TRUE.equals leaves the box unchecked when the stored value is null or not a
			// Boolean.
			cb.setChecked(Boolean.TRUE.equals(safe.getValueById(gh.id)));
			// The listener is attached only after setChecked, so setting the initial state does
			// not fire onCheckedChanged and write the same value back to Safe.
			cb.setOnCheckedChangeListener(this);
			
			v.addView(cb);
			
		}
		
		return convertView;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// Type 1 marks the header and type 0 a checkbox row; with getViewTypeCount returning 2,
		// the list recycles the two kinds of row separately.
		switch(position){
		case 2:
			return 1;
		default:
			return 0;
		}
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag set in getView is the row's GroupHolder, which gives the Safe key for the new
		// state.
		GroupHolder gh = (GroupHolder) buttonView.getTag();
		
		safe.putValue(gh.id, buttonView.isChecked());
		System.out.println("GroupsSettingsAdapter.onCheckedChanged() "+buttonView+ " " + gh.id + " " + gh.name + " " + isChecked);
	}

}
