/*
 * Builds the settings pager's pages, one view for each tag in the left menu adapter's tags array,
 * so the menu decides which pages exist and in what order. instantiateItem maps each tag to an
 * init method. That method creates a fresh list or inflated form, which reads or writes settings
 * through the app's Safe store. Since getItemPosition reports every page as changed,
 * notifyDataSetChanged rebuilds every page, and the balance page relies on this while a data
 * refresh is running. The security page keeps its switch and a guard flag in static fields shared
 * by every instance.
 */
package com.valrilix.observer.fragments.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.valrilix.observer.R;
import com.valrilix.observer.activities.SecurityDialog;
import com.valrilix.observer.adapters.AuthsSimpleAdapter;
import com.valrilix.observer.adapters.GMTAdapter;
import com.valrilix.observer.adapters.GroupsSettingsAdapter;
import com.valrilix.observer.adapters.SettingsBalanceAdapter;
import com.valrilix.observer.adapters.SettingsMenuAdapter;
import com.valrilix.observer.adapters.TerminalsSettingsAdapter;
import com.valrilix.observer.adapters.TimeoutsAdapter;
import com.valrilix.observer.adapters.Types;
import com.valrilix.observer.utils.MyMasterDetailPagerFragment;

import java.util.Vector;

import ru.valrilix.settings.App;
import ru.valrilix.settings.ICallback;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.Auth;
import ru.valrilix.transport.SubAgent;
import ru.valrilix.utils.SABLogic;
import ru.valrilix.utils.TimeUtils;

public class SettingsPagerAdapter extends PagerAdapter {

	/**
	 * Page tags, matched against the values in the menu adapter's tags array; the tag's value
	 * picks the page, not the page's position.
	 */
	public final static int AUTH_ID			= 0;
	public final static int TIMEOUTS_ID		= 1;
	public final static int GROUPS_ID		= 2;
	public final static int TERMINALS_ID	= 3;
	public final static int BALANCE_ID		= 4;
	public final static int TIMEZONE_ID		= 5;
	public final static int SECURITY_ID		= 6;
	public final static int STATISTIC_ID	= 7;
	public final static int ABOUT_ID		= 8;

	private AuthsSimpleAdapter 	authsAdapter;
	private FragmentManager		mFm;
	private AdapterView.OnItemClickListener	mIcl;
	private Activity			mCtx;
	private MyMasterDetailPagerFragment mfd;
	private SettingsMenuAdapter menuAdapter;

	public SettingsPagerAdapter(MyMasterDetailPagerFragment ctx, FragmentManager fm, AdapterView.OnItemClickListener icl) {
		mFm = fm;
		mIcl = icl;
		mCtx = ctx.getActivity();
		mfd = ctx;
		// The cast expects the fragment's left adapter to be a SettingsMenuAdapter; its tags array
		// drives getCount and instantiateItem.
		menuAdapter = (SettingsMenuAdapter) ctx.getLeftAdapter();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
		// rather than keep the existing views.
		return PagerAdapter.POSITION_NONE;
	}

	public Auth getAuthByPosition(int position) {
		// authsAdapter is assigned only when the auth page is instantiated, so this works only
		// after that page has been built.
		return authsAdapter.getItem(position);
	}

	// ############################################################
	// AUTH
	// ############################################################
	private View initAuth() {
		authsAdapter = new AuthsSimpleAdapter(mCtx);
		ListView lv = new ListView(mCtx);
		lv.setAdapter(authsAdapter);
		// Clicks go to the listener passed in by the owning fragment, which can map a position
		// back to an Auth via getAuthByPosition.
		lv.setOnItemClickListener(mIcl);
		return lv;
	}

	// ############################################################
	// TIMEOUTS
	// ############################################################
	private View initTimeouts() {
		TimeoutsAdapter timeoutsAdapter = new TimeoutsAdapter(
				mCtx);
		ListView lv = new ListView(mCtx);
		lv.setAdapter(timeoutsAdapter);
		return lv;
	}

	// ############################################################
	// GROUPS
	// ############################################################
	private View initGroups() {
		GroupsSettingsAdapter groupsAdapter = new GroupsSettingsAdapter(
				mCtx);
		ListView lv = new ListView(mCtx);
		lv.setAdapter(groupsAdapter);
		return lv;
	}

	// ############################################################
	// TERMINALS
	// ############################################################
	private View initTerminals() {
		TerminalsSettingsAdapter terminalsAdapter = new TerminalsSettingsAdapter(
				mCtx);
		ListView lv = new ListView(mCtx);
		lv.setAdapter(terminalsAdapter);
		return lv;
	}

	// ############################################################
	// BALANCE
	// ############################################################
	private SettingsBalanceAdapter balanceAdapter;
	private Vector<SubAgent> subagents;

	private View initSubagentList() {
		App app = App.getInstance();
		Safe safe = app.getSafe();

		if (app.isRefresh()) {
			// data is still loading: show an empty page and rebuild once the refresh completes
			app.regme(new ICallback() {
				@Override
				public void message(int erCode, Object data) {
					// After the first code 5 the callback unregisters itself, so it triggers a
					// single rebuild. The notify is posted to the UI thread because pager adapters
					// must be changed there.
					if (erCode == 5) {
						mCtx.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SettingsPagerAdapter.this.notifyDataSetChanged();
							}
						});
						app.unregme(this);
					}
				}
			});
			// This placeholder is replaced when the rebuild re-instantiates the page.
			return new View(mCtx);
		} else {
			balanceAdapter = new SettingsBalanceAdapter(mCtx);
			subagents = safe.getAllSubagents();
			Vector<SubAgent> roots = SABLogic.getInstance().findRoots();

			// Links each subagent under the one checkSub returns for its parent_id. A subagent
			// whose parent is not found is linked nowhere, and it can be listed only if it is
			// itself a root.
			for (int i = 0; i < subagents.size(); i++) {
				SubAgent sa = subagents.elementAt(i);
				SubAgent tmp;
				if ((tmp = SABLogic.getInstance().checkSub(sa.parent_id)) != null) {
					tmp.add(sa);
				}
			}
			// Each root's walk is reset first. Every SubAgent its next() yields is then appended,
			// so the list follows that walk order.
			for (int i = 0; i < roots.size(); i++) {
				SubAgent sa = roots.elementAt(i);
				sa.reset();
				for (SubAgent tmp; (tmp = sa.next()) != null; balanceAdapter
						.add(tmp))
					;
			}
			ListView lv = new ListView(mCtx);
			lv.setAdapter(balanceAdapter);
			return lv;
		}
	}

	// ############################################################
	// GMT
	// ############################################################
	private GMTAdapter gmtAdapter;
	private Types.OnGMTSetListener mGMTLst;

	private View initGMT() {
		gmtAdapter = new GMTAdapter(mCtx);
		int gmtMillis = (Integer) App.getInstance().getSafe().getValueById(Safe.CUSTOM_GMT);
		// cnt ends as the index of the first entry at or above the stored offset.
		int cnt = 0;
		// Gives 49 entries from -24 to +24 half hours, in steps of 1,800,000 ms. For example, a
		// stored 10,800,000 ms (+3h) has 30 smaller entries (i = -24..5), so cnt = 30, the +3h
		// row.
		for (int i = -24; i < 25; i++) {
			int time = i * 1000 * 60 * 30;
			gmtAdapter.add(TimeUtils.GMTFromMillis(time));
			if (time < gmtMillis)
				cnt++;
		}
		gmtAdapter.setSel(cnt);

		final ListView lv = new ListView(mCtx);
		lv.setAdapter(gmtAdapter);
		lv.smoothScrollToPosition(cnt);
		// Scrolls so the selected row sits near the middle of the screen, 80 px above half the
		// display height.
		lv.smoothScrollToPositionFromTop(cnt, mCtx.getResources()
				.getDisplayMetrics().heightPixels / 2 - 80);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// The position maps back by inverting the list formula: position 30 gives (30 -
				// 24) * 1,800,000 = 10,800,000 ms. The value is stored before the listener is
				// told.
				App.getInstance().getSafe()
						.putValue(Safe.CUSTOM_GMT, (position - 24) * 1000 * 60 * 30);
				gmtAdapter.setSel(position);
				// invalidateViews redraws the visible rows so the new selection shows.
				lv.invalidateViews();

				lv.smoothScrollToPosition(position);
				lv.smoothScrollToPositionFromTop(position, mCtx.getResources()
						.getDisplayMetrics().heightPixels / 2 - 80);
				if (mGMTLst != null)
					mGMTLst.gmtChange((position - 24) * 1000 * 60 * 30);
			}
		});
		return lv;
	}

	public void setOnGMTChangeListener(Types.OnGMTSetListener lst) {
		mGMTLst = lst;
	}

	// ############################################################
	// SECURITY
	// ############################################################
	private static Switch cb;
	/**
	 * listBlock stays false while the code itself sets the switch, so those changes do not open
	 * the dialog. Like cb, it is static, so every instance shares the values of the security page
	 * built last.
	 */
	private static boolean listBlock;

	private View initSecurity() {
		final App app = App.getInstance();

		View v = LayoutInflater.from(mCtx).inflate(R.layout.lock_set_screen,
				null, false);

		cb = (Switch) v.findViewById(R.id.switch1);
		// Cleared before the stored state is restored, so the initial setChecked does not open the
		// security dialog; it is re-armed at the end.
		listBlock = false;
		cb.setChecked(app.getSafe().getBooleanById(Safe.ID_BLOCKED));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				System.out
						.println("SettingsPagerAdapter.initSecurity().new OnCheckedChangeListener() {...}.onCheckedChanged()");
				if (listBlock) {
					// Only user toggles reach here; SecurityDialog receives the state the user
					// asked for.
					SecurityDialog.show(mFm, isChecked,
							new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									// On cancel, the guard is dropped while the switch is reset
									// from the store, so the reset does not reopen the dialog, and
									// is then re-armed. The tracked event reports the restored
									// state.
									listBlock = false;
									cb.setChecked(app.getSafe().getBooleanById(
											24));
									App.trackEvent(
											"user",
											"switch lock enabled",
											cb.isChecked() ? "lock is switched on"
													: "lock is switched off",
											cb.isChecked() ? 1L : 0L);

									cb.invalidate();
									listBlock = true;
								}
							});
				}

			}
		});
		listBlock = true;
		return v;
	}

	// ############################################################
	// STATISTICS
	// ############################################################
	private View initStatistic() {
		View v = LayoutInflater.from(mCtx).inflate(R.layout.settings_ga, null,
				false);
		CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox1);
		final TextView tv = (TextView) v.findViewById(R.id.textView1);

		// Each change is saved at once. The listener is attached before setChecked, so restoring a
		// stored value that differs from the checkbox's inflated state runs it once, writing the
		// same value back and logging an event.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Safe sf = App.getInstance().getSafe();
				sf.putValue(Safe.SEND_GA_STATISTIC, isChecked);
				App.trackEvent(
						"user",
						"switch statistic enabled",
						isChecked ? "statistic is switched on"
								: "statistic is switched off", isChecked ? 1L
								: 0L);
				sf.saveSettings();
				tv.setText(isChecked ? R.string.ga_send_statistic_yes
						: R.string.ga_send_statistic_no);
			}
		});

		boolean b = App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC);
		cb.setChecked(b);
		tv.setText(b ? R.string.ga_send_statistic_yes
				: R.string.ga_send_statistic_no);

		return v;
	}

	// ############################################################
	// ABOUT
	// ############################################################
	private View initAboutForm() {
		View v = LayoutInflater.from(mCtx).inflate(R.layout.aboutform, null,
				false);

		// If the package info is not found, the version text stays as inflated.
		try {
			PackageInfo pinfo = mCtx.getPackageManager().getPackageInfo(
					mCtx.getPackageName(), 0);
			((TextView) v.findViewById(R.id.textView2)).setText("ver. "
					+ pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}

	// ############################################################
	// SYSTEM METHODS
	// ############################################################

	@Override
	public int getCount() {
		// One page per menu tag.
		return menuAdapter.tags.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = null;
		// The tag, not the position, chooses the page, so reordering the menu's tags reorders the
		// pages.
		int tag = menuAdapter.tags[position];
		switch (tag) {
		case AUTH_ID:
			v = initAuth();
			break;
		case TIMEOUTS_ID:
			v = initTimeouts();
			break;
		case GROUPS_ID:
			v = initGroups();
			break;
		case TERMINALS_ID:
			v = initTerminals();
			break;
		case BALANCE_ID:
			v = initSubagentList();
			break;
		case TIMEZONE_ID:
			v = initGMT();
			break;
		case SECURITY_ID:
			v = initSecurity();
			break;
		case STATISTIC_ID:
			v = initStatistic();
			break;
		case ABOUT_ID:
			v = initAboutForm();
			break;
		default:
			break;
		}
		// The view itself is returned as the page key, which isViewFromObject and destroyItem rely
		// on.
		container.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are not cached; a removed page is rebuilt from scratch by instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
