/*
 * Shows the settings screen as a master-detail pager: a SettingsMenuAdapter on the left and a
 * SettingsPagerAdapter with the settings pages on the right. Both adapters are built in onCreate
 * and built again in each onResume, and the pager adapter reports time-zone changes back through
 * gmtChange. Clicking an entry on the pager's list opens AuthEditor to edit the auth at that
 * position, and the "add" action, shown only on page 0, opens it to add a new one.
 */
package com.valrilix.observer.fragments.sets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valrilix.observer.R;
import com.valrilix.observer.activities.AuthEditor;
import com.valrilix.observer.adapters.SettingsMenuAdapter;
import com.valrilix.observer.adapters.Types;
import com.valrilix.observer.fragments.settings.SettingsPagerAdapter;
import com.valrilix.observer.utils.MyMasterDetailPagerFragment;

import ru.valrilix.utils.TimeUtils;

public class Sets extends MyMasterDetailPagerFragment implements Types.OnGMTSetListener {

    private SettingsPagerAdapter settingsPagerAdapter;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // The auth object and its list position are both passed so the editor can edit that entry.
	    AuthEditor.showForEdit(getActivity(),
				   settingsPagerAdapter.getAuthByPosition(position),
				   position,
				   98);
	}
    };
    private MenuItem addAuth;

    public static Sets newInstance() {
	Sets as = new Sets();
	Bundle b = new Bundle();
	as.setArguments(b);
	return as;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setHasOptionsMenu(true);
	setLeftAdapter(new SettingsMenuAdapter(getActivity()));
	settingsPagerAdapter = new SettingsPagerAdapter(this, getFragmentManager(), itemClickListener);
	settingsPagerAdapter.setOnGMTChangeListener(this);
	setRightAdapter(settingsPagerAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View vx = super.onCreateView(inflater, container, savedInstanceState);
	getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
	getActivity().getActionBar().setHomeButtonEnabled(true);
	return vx;
    }

    @Override
    public void onResume() {
	super.onResume();
	setLeftAdapter(new SettingsMenuAdapter(getActivity()));
	// A fresh adapter on every resume rebuilds the pages, so changes made in AuthEditor show when
	// the user returns.
	settingsPagerAdapter = new SettingsPagerAdapter(this, getFragmentManager(), itemClickListener);
	settingsPagerAdapter.setOnGMTChangeListener(this);
	setRightAdapter(settingsPagerAdapter);
    }
    
    /** The settings menu's Time zone row shows the zone chosen on its page at once. */
    public void gmtChange(int newGMT) {
	// The new offset is passed to TimeUtils.GMTFromMillis, and notifyDataSetChanged redraws the
	// menu rows.
	SettingsMenuAdapter menu = (SettingsMenuAdapter) getLeftAdapter();
	menu.setGMT(TimeUtils.GMTFromMillis(newGMT));
	menu.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	// R.string.add serves as both the item id and its title, and onOptionsItemSelected matches on
	// that id.
	addAuth = menu.add(Menu.NONE, R.string.add, Menu.NONE, R.string.add);
	addAuth.setIcon(R.drawable.add_person);
	addAuth.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	// The add button is visible only while the first page is shown.
	addAuth.setVisible(getPos() == 0);
	super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// The add action also falls through to the parent's handler, whose result is returned.
	if (item.getItemId() == R.string.add) AuthEditor.showforAdd(getActivity());
	return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageSelected(int position) {
	super.onPageSelected(position);
	// Switching the options-menu flag off and on changes its value, which makes the platform
	// rebuild the menu so the add button follows the new page.
	setHasOptionsMenu(false);
	if (addAuth != null) addAuth.setVisible(position == 0);
	setHasOptionsMenu(true);
    }
}
