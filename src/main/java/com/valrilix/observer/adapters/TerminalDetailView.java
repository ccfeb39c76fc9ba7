/*
 * Builds and keeps current an Android view of one terminal's state. The constructors inflate a
 * detail layout and call refresh, which clears two linear containers, fills fixed text fields and
 * then appends error lines and one section per device group. onCreateOptionsMenu and
 * onOptionsItemSelected build and handle a menu. Its refresh item fetches fresh detail through the
 * application and redraws on the UI thread. Its other items either start request activities or,
 * after a confirmation, send restart or power-off requests. Results come back through ICallback
 * callbacks, which dismiss the progress splash and then redraw or show a toast.
 */
package com.valrilix.observer.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilix.observer.App;
import com.valrilix.observer.R;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.terminalsrequest.LogRequestActivity;
import com.valrilix.observer.terminalsrequest.ProcessRequestActivity;
import com.valrilix.observer.terminalsrequest.ZReportRequestActivity;
import com.valrilix.observer.utils.MyToast;
import com.valrilix.observer.utils.NotesDetails;
import com.valrilix.observer.utils.Utils;

import ru.valrilix.settings.ICallback;
import ru.valrilix.transport.Currency;
import ru.valrilix.transport.ReqParams;
import ru.valrilix.transport.SettingsTime;
import ru.valrilix.transport.TerminalView;
import ru.valrilix.transport.TerminalsCash;
import ru.valrilix.utils.MoneyParser;
import ru.valrilix.utils.TimeUtils;

/**
 * Implements Runnable so that message can post a redraw with runOnUiThread(this), and ICallback so
 * the object can itself receive request results.
 */
public class TerminalDetailView implements Runnable, ICallback{


	/**
	 * Application singleton, used for terminal lookup, time and currency formatting, the status
	 * icon and every network request made here.
	 */
	private App mApplication;
	private FragmentActivity mCtx;
	/**
	 * Root of the inflated detail layout; every lookup by id and every added row goes through it,
	 * and getView hands it out.
	 */
	private View mView;
	/**
	 * Terminal being shown; refresh reads it again on each call, so changes to this same object
	 * appear after the next refresh.
	 */
	private TerminalView mCurrentTerminal;

	/**
	 * Looks the terminal up by id in the application's store and renders it at once, so the id
	 * must name a terminal the store knows.
	 */
	public TerminalDetailView(FragmentActivity ctx, int terminal)
	{
		mCtx = ctx;
		LayoutInflater inf = LayoutInflater.from(ctx);
		mApplication = (App)App.getInstance();

		// Inflated with no parent, so the layout root's params take effect only when a caller
		// attaches the view somewhere.
		mView = inf.inflate(R.layout.a_terminal_detail, null,false);
		mCurrentTerminal = mApplication.getSafe().getTerminal(terminal);

		// Fills the view before the constructor returns, so getView is usable straight away.
		refresh();
	}

	public TerminalView getTerminal()
	{
		return mCurrentTerminal;
	}

	/**
	 * Same as the id constructor, but shows a terminal object the caller already holds, without a
	 * store lookup.
	 */
	public TerminalDetailView(FragmentActivity ctx, TerminalView terminal)
	{
		mCtx = ctx;
		LayoutInflater inf = LayoutInflater.from(ctx);
		mApplication = (App)App.getInstance();

		mView = inf.inflate(R.layout.a_terminal_detail, null,false);
		mCurrentTerminal = terminal;

		refresh();
	}

	/**
	 * Rebuilds the view from mCurrentTerminal. Both containers are emptied first because every add
	 * method appends; without that, each refresh would stack another copy of the errors and
	 * sections. Fixed text fields are overwritten only when there is new text, so a field keeps
	 * its earlier value when the new one is empty, null or a zero timestamp.
	 */
	public void refresh()
	{
		((LinearLayout)mView.findViewById(R.id.linearLayout1)).removeAllViews();
		((LinearLayout)mView.findViewById(R.id.linearLayout2)).removeAllViews();

		if(mCurrentTerminal.isPrinterError())
			addErrorText(mCurrentTerminal.getPrinterError());
		if(mCurrentTerminal.isNoteError())
			addErrorText(mCurrentTerminal.getNoteError());

		// Error lines for status bits come from a string array indexed by bit number, so bit 9
		// shows arr[9]; only the bits tested here are shown, in this order, and the array needs at
		// least 26 entries for bit 25.
		String[] arr = mCtx.getResources().getStringArray(R.array.bits);
		if(mCurrentTerminal.isBitSetted(0))
			addErrorText(arr[0]);
		if(mCurrentTerminal.isBitSetted(1))
			addErrorText(arr[1]);
		if(mCurrentTerminal.isBitSetted(3))
			addErrorText(arr[3]);
		if(mCurrentTerminal.isBitSetted(9))
			addErrorText(arr[9]);
		if(mCurrentTerminal.isBitSetted(5))
			addErrorText(arr[5]);
		if(mCurrentTerminal.isBitSetted(8))
			addErrorText(arr[8]);
		if(mCurrentTerminal.isBitSetted(13))
			addErrorText(arr[13]);
		if(mCurrentTerminal.isBitSetted(22))
			addErrorText(arr[22]);
		if(mCurrentTerminal.isBitSetted(25))
			addErrorText(arr[25]);

		// Title reads as the terminal label from resources, a colon, the display name and then the
		// id in parentheses.
		setTextForView(R.id.textView2, mCtx.getString(R.string.terminal)+": "+mCurrentTerminal.trm_display+" ("+mCurrentTerminal.getId()+")");
		setTextForView(R.id.textView3, mCurrentTerminal.address);
		// A zero timestamp means no time is known, so the field is left as it is rather than
		// showing a formatted zero.
		if(mCurrentTerminal.lastActivityTime!=0)
			setTextForView(R.id.textView5, mApplication.getTime(mCurrentTerminal.lastActivityTime));
		if(mCurrentTerminal.lastPaymentTime!=0)
			setTextForView(R.id.textView7, mApplication.getTime(mCurrentTerminal.lastPaymentTime));

		// Counts are summed over all currencies, e.g. two currencies holding 120 and 30 notes show
		// 150 with the pieces suffix; a null or empty cash list skips both fields.
		if(mCurrentTerminal.cash!=null && mCurrentTerminal.cash.currs.size()>0)
		{
			setTextForView(R.id.textView9, String.valueOf(getAllNotesCount(mCurrentTerminal.cash)), R.string.pts);

			setTextForView(R.id.textView17, String.valueOf(getAllCoinsCount(mCurrentTerminal.cash)), R.string.pts);
		}
		// Only the currency at getMaxIndex has its total shown, as the formatted sum followed by
		// its currency name; any failure here, such as null cash or an index outside the list, is
		// swallowed and leaves the field unchanged.
		try
		{
			int i = mCurrentTerminal.cash.getMaxIndex();
			setTextForView(R.id.textView11, MoneyParser.toString(mCurrentTerminal.cash.currs.get(i).getCommonSumm(),true)+" "+mApplication.getCurrNameById(mCurrentTerminal.cash.currs.get(i).id));
		}
		catch(Exception e)
		{

		}


		// Temperature and client software are read from the settings block, so they are shown only
		// once settings are present.
		if(mCurrentTerminal.isSettingSetted())
		{
			setTextForView(R.id.textView13, mCurrentTerminal.getSettings().HddTemperature);
			setTextForView(R.id.textView15, mCurrentTerminal.getSettings().ClientSoftware);
		}


		// trm_info goes first in the lower container, ahead of every section that
		// addStatisticDetail appends.
		addElement(R.string.trm_detail_info,mCurrentTerminal.trm_info);

		// Three cases pick the state label and color: OK is green, WARNING orange, and any other
		// state red.
		if(mCurrentTerminal.getTerminalState()==TerminalView.TRM_STATE_OK)
		{
			setTextForView(R.id.textView1,R.string.work);
			((TextView)mView.findViewById(R.id.textView1)).setTextColor(0xFF00B400);
		}
		else
		if(mCurrentTerminal.getTerminalState()==TerminalView.TRM_STATE_WARNING)
		{
			setTextForView(R.id.textView1,R.string.warn);
			((TextView)mView.findViewById(R.id.textView1)).setTextColor(0xFFff9900);
		}
		else
		{
			setTextForView(R.id.textView1,R.string.unwork);
			((TextView)mView.findViewById(R.id.textView1)).setTextColor(0xFFC50000);
		}


		// Runs after the state handling; the order of sections in the container follows the call
		// order inside addStatisticDetail.
		addStatisticDetail();


		((ImageView) mView.findViewById(R.id.imageView1)).setImageResource(mApplication.getImageFor(mCurrentTerminal));

	}

	/**
	 * Fetches new data only when the terminal reports it needs a refresh; update then redraws
	 * through its callback.
	 */
	public void refreshIfNeed()	{
		if(mCurrentTerminal.needRefresh())
			update();
	}

	public View getView()
	{
		return mView;
	}

	/**
	 * Writes text plus an optional resource suffix, e.g. 12 with the pieces footer becomes 12, a
	 * space and the pieces text. A footer of 0 means no suffix; null or empty text leaves the view
	 * untouched, and any failure, such as an id with no TextView, is swallowed.
	 */
	public void setTextForView(int textViewId, String text, int footer)
	{
		try {
			if(text!=null && text.length()>0)
			{
				if(footer!=0)
					text = text + " " + mCtx.getString(footer);
				((TextView) mView.findViewById(textViewId)).setText(text);
			}
		}
		catch(Exception e) {}
	}

	public void setTextForView(int textViewId, String text)
	{
		setTextForView(textViewId, text, 0);
	}

	/**
	 * Sets a string resource on the view; a failure from a missing view is swallowed, as in the
	 * text overload.
	 */
	public void setTextForView(int textViewId, int textId)
	{
		try {
			((TextView) mView.findViewById(textViewId)).setText(textId);
		} catch (Exception e) {
		}
	}

	/**
	 * Appends one plain line to the error container; null or empty messages add nothing, so
	 * callers can pass values without checking them.
	 */
	private void addErrorText(String err_text)
	{
		if(err_text!=null && err_text.length()>0)
		{
			TextView tv = new TextView(mCtx);
			tv.setText(err_text);
			((LinearLayout)mView.findViewById(R.id.linearLayout1)).addView(tv);
		}
	}


	/**
	 * Sums coinsCount over every currency; if the list is null the catch returns 0, and a failure
	 * partway returns the sum so far.
	 */
	private int getAllCoinsCount(TerminalsCash tc)
	{
		int res = 0;
		try {
			for (int i = 0; i < tc.currs.size(); i++)
				res += tc.currs.get(i).coinsCount;
		}
		catch(Exception e){}
		return res;
	}


	/**
	 * Sums notesCount over every currency, with the same handling of a null list or a failure
	 * partway as the coin count.
	 */
	private int getAllNotesCount(TerminalsCash tc)
	{
		int res = 0;
		try {
			for (int i = 0; i < tc.currs.size(); i++)
				res += tc.currs.get(i).notesCount;
		}
		catch(Exception e) {}
		return res;
	}

	/**
	 * Adds a NotesDetails block for one currency with a 10-pixel top gap; a currency holding
	 * neither coins nor notes is skipped.
	 */
	private void addCurrencyDetail(Currency cr)
	{
		if(cr.coinsCount>0 || cr.notesCount>0)
		{
			View v = (new NotesDetails(mCtx, cr, mApplication.getCurrNameById(cr.id))).getView();
			v.setPadding(0, 10, 0, 0);
			((LinearLayout)mView.findViewById(R.id.linearLayout2)).addView(v);
		}
	}

	private void addText(int nameId)
	{
		addText(nameId, true);
	}

	/**
	 * Appends a label row from a string resource; bold is used for section headings, plain for
	 * list items under them.
	 */
	private void addText(int nameId, boolean bold)
	{
		TextView v = new TextView(mCtx);
		v.setText(nameId);
		if(bold)
			v.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		((LinearLayout)mView.findViewById(R.id.linearLayout2)).addView(v);
	}

	/**
	 * Core row builder: inflates a name/value row, appends an optional footer to the value and
	 * colors it. The row is skipped when the value is null, empty, -1 or -1.0, so callers can pass
	 * raw fields that use -1 for absent; e.g. a value of -1 adds nothing, while 5 with the hours
	 * footer shows 5, a space and the hours text.
	 */
	private void addElement(int nameId, String value, int color,
			String footer)
	{
		if(value!=null && value.length()>0 && !("-1".equals(value) || "-1.0".equals(value)))
		{
			View v =  View.inflate(mCtx, R.layout.a_detail_element, null);
			((TextView)v.findViewById(R.id.textView1)).setText(nameId);
			if(footer!=null)
				value = value + " " + footer;
			((TextView)v.findViewById(R.id.textView2)).setText(value);
			((TextView)v.findViewById(R.id.textView2)).setTextColor(color);
			((LinearLayout)mView.findViewById(R.id.linearLayout2)).addView(v);
		}
	}

	/**
	 * Black value with no suffix.
	 */
	private void addElement(int nameId, String value)
	{
		addElement(nameId, value, Color.BLACK, null);
	}

	/**
	 * Black value with a suffix read from a string resource.
	 */
	private void addElement(int nameId, String value, int footerId)
	{
		addElement(nameId, value, Color.BLACK, mCtx.getString(footerId));
	}

	/**
	 * Adds a divider image above a section; an id of 0 falls back to the blank drawable.
	 */
	private void addSeparate(int imageId)
	{
		ImageView iv = new ImageView(mCtx);
		Drawable d = mCtx.getResources().getDrawable(imageId==0? R.drawable.blank : imageId);
		iv.setBackgroundDrawable(d);

		((LinearLayout)mView.findViewById(R.id.linearLayout2)).addView(iv);
	}


	/**
	 * Appends the device sections in a fixed order: cash-in, per-currency blocks, printer, card
	 * reader, disk, monitor, modem, network, updates, uptime, versions and WDT. Each helper
	 * decides whether its own section appears; an exception while listing currencies is printed
	 * and the remaining sections still render.
	 */
	private void addStatisticDetail()
	{
		addCashinInfo();
		try {
			if(mCurrentTerminal.isCashSetted())
				for (int i = 0; i < mCurrentTerminal.cash.currs.size(); i++)
					addCurrencyDetail(mCurrentTerminal.cash.currs.get(i));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		addPrinterInfo();

		addCardreaderInfo();

		addGroupHDD();

		addMonitorInfo();

		addModemInfo();

		addNetworkStatistic();

		addUpdateInfo();

		addSectionTimeUp();

		addVersionInfo();

		addWDTInfo();

	}

	/**
	 * The update section appears only when at least one update flag is set; a bold heading is
	 * followed by one plain line per active update kind, always in this order.
	 */
	private void addUpdateInfo()
	{
		boolean flagSoftware = mCurrentTerminal.isUpdateSoftware();
		boolean flagConfig = mCurrentTerminal.isUpdateConfig();
		boolean flagNumbers =  mCurrentTerminal.isUpdateNumbers();
		boolean flagProviders = mCurrentTerminal.isUpdateProviders();
		boolean flagAdvert = mCurrentTerminal.isUpdateAdvert();
		boolean flagFiles = mCurrentTerminal.isUpdateFiles();

		if(flagAdvert || flagConfig || flagFiles || flagNumbers || flagProviders || flagSoftware)
		{
			addSeparate(R.drawable.group_update);
			addText(R.string.trm_detail_upload);
			if(flagSoftware)
				addText(R.string.trm_detail_upload_software, false);
			if(flagConfig)
				addText(R.string.trm_detail_upload_config, false);
			if(flagNumbers)
				addText(R.string.trm_detail_upload_numbers, false);
			if(flagProviders)
				addText(R.string.trm_detail_upload_providers, false);
			if(flagAdvert)
				addText(R.string.trm_detail_upload_advert, false);
			if(flagFiles)
				addText(R.string.trm_detail_upload_files, false);
		}
	}

	private void addNetworkStatistic() {
		// Needs settings and at least one traffic counter; a null counter then gives no row
		// because addElement skips null values.
		final boolean flag = mCurrentTerminal.isSettingSetted() && (mCurrentTerminal.getSettings().dataReceived!=null || mCurrentTerminal.getSettings().dataSent!=null);
		if(flag)
		{
			addSeparate(R.drawable.group_network);
			addText(R.string.trm_detail_data);
			addElement(R.string.trm_detail_dataReceived, mCurrentTerminal.getSettings().dataReceived, R.string.kilobytes);
			addElement(R.string.trm_detail_dataSent, mCurrentTerminal.getSettings().dataSent, R.string.kilobytes);
		}

	}

	private void addVersionInfo() {
		// The version section appears when settings exist and any of the five version fields is
		// non-null; each null field adds no row.
		final boolean flag = mCurrentTerminal.isSettingSetted() && (mCurrentTerminal.getSettings().BrowserVersion!=null ||
				mCurrentTerminal.getSettings().ClientSoftware!=null ||
				mCurrentTerminal.getSettings().FlashVersion!=null  ||
				mCurrentTerminal.getSettings().InterfaceVersion!=null ||
				mCurrentTerminal.getSettings().OsVersion!=null);
		if(flag)
		{
			addSeparate(R.drawable.group_version);
			addText(R.string.trm_detail_version);
			addElement(R.string.trm_detail_ClientSoftware, mCurrentTerminal.getSettings().ClientSoftware);
			addElement(R.string.trm_detail_InterfaceVersion, mCurrentTerminal.getSettings().InterfaceVersion);
			addElement(R.string.trm_detail_BrowserVersion, mCurrentTerminal.getSettings().BrowserVersion);
			addElement(R.string.trm_detail_FlashVersion, mCurrentTerminal.getSettings().FlashVersion);
			addElement(R.string.trm_detail_OsVersion, mCurrentTerminal.getSettings().OsVersion);
		}
	}


	private void addPrinterInfo()
	{
		// The printer section appears whenever settings exist. Entry 0 of the on/off string and
		// color arrays is used when the printer has no error and entry 1 when it has one.
		if(mCurrentTerminal.isSettingSetted())
		{
			addSeparate(R.drawable.group_printer);
			addText(R.string.trm_detail_printer);
			boolean printerIsOk = !mCurrentTerminal.isPrinterError();

			String[] arr = mCtx.getResources().getStringArray(R.array.status_on_off);
			int[] arr_color = mCtx.getResources().getIntArray(R.array.status_on_off_color);

			addElement(R.string.trm_detail_status, arr[printerIsOk? 0 : 1], arr_color[printerIsOk? 0 : 1], null);

			addElement(R.string.trm_detail_PrinterModel, mCurrentTerminal.getSettings().PrinterModel);
			addElement(R.string.trm_detail_serial, mCurrentTerminal.getSettings().cashRegisterSerial);
			// Paper and service estimates come from the stat block and need it present; values of
			// -1 are dropped by addElement.
			if(mCurrentTerminal.isStatSetted())
			{
				addElement(R.string.trm_detail_timeToPrinterPaperOut,mCurrentTerminal.stat.timeToPrinterPaperOut, R.string.hours);
				addElement(R.string.trm_detail_timeToPrinterService, mCurrentTerminal.stat.timeToPrinterService, R.string.hours);
			}
		}
	}

	/**
	 * Status is chosen like the printer's from the note error flag, but isCashinOut replaces it
	 * with its own text in red whatever the error flag says.
	 */
	private void addCashinInfo()
	{
		if(mCurrentTerminal.isSettingSetted())
		{
			addSeparate(R.drawable.group_moneykeeper);
			addText(R.string.trm_detail_cashin);

			boolean noteIsOk = !mCurrentTerminal.isNoteError();

			String[] arr = mCtx.getResources().getStringArray(R.array.status_on_off);
			int[] arr_color = mCtx.getResources().getIntArray(R.array.status_on_off_color);

			String str = arr[noteIsOk? 0 : 1];
			int clr = arr_color[noteIsOk? 0 : 1];

			if(mCurrentTerminal.isCashinOut())
			{
				str = mCtx.getString(R.string.trm_detail_cashin_out);
				clr = Color.RED;
			}

			addElement(R.string.trm_detail_status, str, clr, null);

			addElement(R.string.trm_detail_CashInModel, mCurrentTerminal.getSettings().CashInModel);
			// Capacity is shown only when positive, so 0 or a negative value hides the row.
			if(mCurrentTerminal.getSettings().CashInCapacity>0)
				addElement(R.string.cashin_notes_max_count, String.valueOf(mCurrentTerminal.getSettings().CashInCapacity));

			if(mCurrentTerminal.isStatSetted())
			{
				// Whether these fields are integral or floating, a value of -1 becomes -1 or -1.0
				// as text, which addElement drops.
				addElement(R.string.trm_detail_paysPerHour,String.valueOf(mCurrentTerminal.stat.paysPerHour));
				addElement(R.string.trm_detail_billsPerPay,String.valueOf(mCurrentTerminal.stat.billsPerPay));
				addElement(R.string.trm_detail_timeToCashinFull,mCurrentTerminal.stat.timeToCashinFull, R.string.hours);
				addElement(R.string.trm_detail_timeToCashinService,mCurrentTerminal.stat.timeToCashinService, R.string.hours);
			}
		}
	}

	/**
	 * The section is drawn when any of these holds; the second assignment widens the test so that
	 * settings alone, a proxy link or any signal level other than 200 is enough.
	 */
	private void addModemInfo()
	{
		boolean flag = (mCurrentTerminal.isSettingSetted() && mCurrentTerminal.getSettings().ModemModel!=null) ||
				mCurrentTerminal.signalLevel!=-1 || mCurrentTerminal.simProviderBalance!=null;

		flag |= mCurrentTerminal.isSettingSetted() || mCurrentTerminal.isProxyConnection() || mCurrentTerminal.signalLevel!=200;

		if(flag)
		{
			addSeparate(R.drawable.group_network);
			addText(R.string.trm_detail_modem);

			if(mCurrentTerminal.isSettingSetted())
				addElement(R.string.trm_detail_ModemModel, mCurrentTerminal.getSettings().ModemModel);

			// 200: no modem info at all; 101 and -1: signal level unknown
			if(mCurrentTerminal.signalLevel==200)
			{}
			else
			if(mCurrentTerminal.signalLevel!=101 && mCurrentTerminal.signalLevel!=-1)
			{
				// A known level shows as a percentage, e.g. 73 gives 73%.
				addElement(R.string.trm_detail_signalLevel, String.valueOf(mCurrentTerminal.signalLevel)+"%");
				if(mCurrentTerminal.isSettingSetted())
					addElement(R.string.trm_detail_MobileOperatorId, mCurrentTerminal.getSettings().MobileOperatorId);
				addElement(R.string.trm_detail_simProviderBalance, mCurrentTerminal.simProviderBalance);
				addElement(R.string.trm_detail_sim_serial, mCurrentTerminal.simSerial);
			}
			else
			{
				// With an unknown level the same operator, balance and SIM serial rows follow;
				// addElement hides each that is null or empty.
				addElement(R.string.trm_detail_signalLevel, mCtx.getString(R.string.signalLevelUnknown));
				if(mCurrentTerminal.isSettingSetted())
					addElement(R.string.trm_detail_MobileOperatorId, mCurrentTerminal.getSettings().MobileOperatorId);
				addElement(R.string.trm_detail_simProviderBalance, mCurrentTerminal.simProviderBalance);
				addElement(R.string.trm_detail_sim_serial, mCurrentTerminal.simSerial);
			}


			// A proxy connection adds a bold line at the end of the section.
			if(mCurrentTerminal.isProxyConnection())
				addText(R.string.trm_detail_proxy_connection);
		}
	}


	private void addMonitorInfo()
	{
		// The monitor section appears whenever settings exist; a monitor that is off selects entry
		// 1 of the on/off arrays, on selects entry 0, and a second monitor adds a bold line.
		if(mCurrentTerminal.isSettingSetted())
		{
			addSeparate(R.drawable.group_monitors);
			addText(R.string.trm_detail_monitor);

			String[] arr = mCtx.getResources().getStringArray(R.array.status_on_off);
			int[] arr_color = mCtx.getResources().getIntArray(R.array.status_on_off_color);

			boolean monOff = mCurrentTerminal.isMonitorOff();

			addElement(R.string.trm_detail_status, arr[monOff? 1 : 0], arr_color[monOff? 1 : 0], null);

			addElement(R.string.trm_detail_ScreenResolution, mCurrentTerminal.getSettings().ScreenResolution);

			if(mCurrentTerminal.isSecondMonitor())
				addText(R.string.trm_detail_second_monitor);
		}
	}


	private void addSectionTimeUp()
	{
		// Uptimes use -1 for absent; the section needs the stat block and at least one known
		// uptime, and each value gets the hours suffix, e.g. 36 becomes 36, a space and the hours
		// text.
		boolean flag = mCurrentTerminal.isStatSetted() && (mCurrentTerminal.stat.progUpTime!=-1 || mCurrentTerminal.stat.systemUpTime!=-1);
		if(flag)
		{
			addSeparate(R.drawable.group_stat);
			addText(R.string.trm_detail_worktime);
			if(mCurrentTerminal.stat.systemUpTime!=-1)
				addElement(R.string.trm_detail_systemUpTime,mCurrentTerminal.stat.systemUpTime + " " + mCtx.getString(R.string.hours));
			if(mCurrentTerminal.stat.progUpTime!=-1)
				addElement(R.string.trm_detail_progUpTime,mCurrentTerminal.stat.progUpTime + " " + mCtx.getString(R.string.hours));
		}
	}


	private void addGroupHDD()
	{
		// The disk section appears when settings exist and any disk field differs from its absent
		// marker: -1 for status, 0 for the attribute id and null for the strings.
		boolean flag = mCurrentTerminal.isSettingSetted() && (mCurrentTerminal.getSettings().HddStatus!=-1 ||
				mCurrentTerminal.getSettings().HddTemperature!=null ||
				mCurrentTerminal.getSettings().HddFactoryNumber!=null ||
				mCurrentTerminal.getSettings().HddSmartAttributeId!=0 ||
				mCurrentTerminal.getSettings().HddModel!=null);

		if(flag)
		{
			addSeparate(R.drawable.group_hdd);
			addText(R.string.trm_detail_hdd);

			// Status text and color are looked up by the status code modulo 4, e.g. status 5 uses
			// entry 1 of each array.
			if(mCurrentTerminal.getSettings().HddStatus!=-1)
				addElement(R.string.trm_detail_HddStatus, getStatus(mCurrentTerminal.getSettings().HddStatus),
					getStatusColor(mCurrentTerminal.getSettings().HddStatus), null);
			addElement(R.string.trm_detail_HddModel, mCurrentTerminal.getSettings().HddModel);
			addElement(R.string.trm_detail_HddTemperature, mCurrentTerminal.getSettings().HddTemperature);
			addElement(R.string.trm_detail_serial, mCurrentTerminal.getSettings().HddFactoryNumber);

			// The attribute rows appear only when status is not 0 and an attribute id is set; the
			// value and threshold render as value then threshold in parentheses, e.g. 97 (36).
			if(mCurrentTerminal.getSettings().HddStatus!=0 && mCurrentTerminal.getSettings().HddSmartAttributeId!=0)
			{
				addElement(R.string.trm_detail_HddSmartAttributeId,
						getAttributeName(mCurrentTerminal.getSettings().HddSmartAttributeId));
				addElement(R.string.trm_detail_HddSmartAttributeValue,mCurrentTerminal.getSettings().HddSmartAttributeValue + " (" +
						mCurrentTerminal.getSettings().HddSmartAttributeThresholdValue + ")");
			}
		}
	}



	/**
	 * The WDT section is always added. When isWDT is true it shows entry 0 of the on/off strings
	 * with disk status color 0; otherwise it shows entry 1 with disk status color 2.
	 */
	private void addWDTInfo()
	{
		{
			addSeparate(R.drawable.group_info);
			addText(R.string.trm_detail_wdt);

			String[] status = mCtx.getResources().getStringArray(R.array.status_on_off);
			addElement(R.string.state, status[mCurrentTerminal.isWDT()? 0 : 1], getStatusColor(mCurrentTerminal.isWDT()? 0 : 2), null);

			// The version row needs a non-null wdtVersion; addElement also drops an empty one.
			if(mCurrentTerminal.wdtVersion!=null)
				addElement(R.string.trm_detail_version, mCurrentTerminal.wdtVersion);

		}
	}

	private void addCardreaderInfo()
	{
		// The card reader section needs settings and a model name; its status uses the same on/off
		// entries as the printer, and the usage counts also need the stat block.
		if(mCurrentTerminal.isSettingSetted() && mCurrentTerminal.getSettings().CardReaderModel!=null)
		{
			addSeparate(R.drawable.group_cardreader);
			addText(R.string.terminal_cardreader);

			boolean cardReaderStatusIsOk = !mCurrentTerminal.isCardReaderError();

			String[] arr = mCtx.getResources().getStringArray(R.array.status_on_off);
			int[] arr_color = mCtx.getResources().getIntArray(R.array.status_on_off_color);

			String str = arr[cardReaderStatusIsOk? 0 : 1];
			int clr = arr_color[cardReaderStatusIsOk? 0 : 1];

			addElement(R.string.terminal_cardreader_status, str, clr, null);
			addElement(R.string.terminal_cardreader_model, mCurrentTerminal.getSettings().CardReaderModel);

			if(mCurrentTerminal.isStatSetted())
			{
				addElement(R.string.terminal_cardreader_used_hour, String.valueOf(mCurrentTerminal.stat.cardReaderUsedHour));
				addElement(R.string.terminal_cardreader_used_day,  String.valueOf(mCurrentTerminal.stat.cardReaderUsedDay));
			}
		}
	}


	/**
	 * Maps a disk status code to text by taking it modulo 4, so larger codes wrap, e.g. 6 uses
	 * entry 2; the array needs at least four entries.
	 */
	private String getStatus(int code)
	{
		String[] status = mCtx.getResources().getStringArray(R.array.hddstatus);
		return status[code % 4];
	}

	/**
	 * Color counterpart of getStatus, using the same modulo-4 index into the color array.
	 */
	private int getStatusColor(int code)
	{
		int[] status = mCtx.getResources().getIntArray(R.array.hddstatuscolor);
		return status[code % 4];
	}


	/**
	 * Maps a S.M.A.R.T. disk attribute id to an English name, returning Unknown for any id not
	 * listed; some names repeat under two ids, such as Temperature for 194 and 231.
	 */
	private String getAttributeName(int id)
	{
		String err = "";
		switch(id)
		{
		case 1:
			err = "Raw Read Error Rate";
			break;

		case 2:
			err = "Throughput Performance";
			break;

		case 3:
			err = "Spin Up Time";
			break;

		case 4:
			err = "Start/Stop Count";
			break;

		case 5:
			err = "Reallocated Sector Count";
			break;

		case 6:
			err = "Read Channel Margin";
			break;

		case 7:
			err = "Seek Error Rate";
			break;

		case 8:
			err = "Seek Time Performance";
			break;

		case 9:
			err = "Power-On Hours Count";
			break;

		case 10:
			err = "Spin Retry Count";
			break;

		case 11:
			err = "Recalibration Retries";
			break;

		case 12:
			err = "Device Power Cycle Count";
			break;

		case 13:
			err = "Soft Read Error Rate";
			break;

		case 190:
			err = "Temperature Limit(WDC)";
			break;

		case 191:
			err = "G-Sense Error Rate";
			break;

		case 192:
			err = "Power-Off Retract Cycle";
			break;

		case 193:
			err = "Load/Unload Cycle Count";
			break;

		case 194:
			err = "Temperature";
			break;

		case 196:
			err = "Reallocation Events Count";
			break;

		case 197:
			err = "Current Pending Sector Count";
			break;

		case 198:
			err = "Uncorrectable Sector Count";
			break;

		case 199:
			err = "UltraDMA CRC Error Rate";
			break;

		case 200:
			err = "Write Error Rate (MultiZone Error Rate)";
			break;

		case 201:
			err = "TA Counter Detected";
			break;

		case 202:
			err = "TA Counter Increased";
			break;

		case 220:
			err = "Disk Shift";
			break;

		case 221:
			err = "G-Sense Error Rate (Shock Sense Error Rate)";
			break;

		case 222:
			err = "Loaded Hours";
			break;

		case 223:
			err = "Load/Unload Retry Count";
			break;

		case 224:
			err = "Load Friction";
			break;

		case 225:
			err = "Load/Unload Cycle Count";
			break;

		case 226:
			err = "Load-in Time";
			break;

		case 227:
			err = "Torque Amplification Count";
			break;

		case 228:
			err = "Power-Off Retract Count";
			break;

		case 229:
			err = "IBM DTTA";
			break;

		case 230:
			err = "GMR Head Amplitude";
			break;

		case 231:
			err = "Temperature";
			break;

		case 240:
			err = "Head Flying Hours";
			break;

		case 250:
			err = "Read Error Retry Rate";
			break;
		default:
			err = "Unknown";
		}

		return err;
	}


	/**
	 * Runnable entry used by message, so runOnUiThread(this) redraws on the UI thread.
	 */
	@Override
	public void run() {
		refresh();
	}

	/**
	 * Handles the items that onCreateOptionsMenu adds, which use string resource ids as item ids.
	 * Request items open an activity with the terminal id in the trm extra; the three command
	 * items show a confirmation whose button runs a Listener of type 0, 1 or 2; refresh runs
	 * update. Returns false for any other item so normal menu handling goes on.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId()==R.string.get_log_file) {
			mCtx.startActivity(new Intent(mCtx, LogRequestActivity.class).putExtra("trm", mCurrentTerminal.getId()));
			return true;
		}
		else if (item.getItemId()==R.string.get_process_list) {
			mCtx.startActivity(new Intent(mCtx, ProcessRequestActivity.class).putExtra("trm", mCurrentTerminal.getId()));
			return true;
		}
		else if (item.getItemId()==R.string.get_z_report) {
			mCtx.startActivity(new Intent(mCtx, ZReportRequestActivity.class).putExtra("trm", mCurrentTerminal.getId()));
			return true;
		}
		else if(item.getItemId()==R.string.soft_reload)
		{
			// The confirmation text is the resource formatted with the display name, followed by
			// the id in parentheses; no request is sent until the button is pressed.
			Utils.acceptingMessage(mCtx.getSupportFragmentManager(), mCtx.getString(R.string.restart_software, mCurrentTerminal.trm_display)+" ("+mCurrentTerminal.getId()+")", R.string.restart_software_button, new Listener(0));
			return true;
		}
		else if(item.getItemId()==R.string.terminal_reload)
		{
			Utils.acceptingMessage(mCtx.getSupportFragmentManager(),mCtx.getString(R.string.restart_terminal, mCurrentTerminal.trm_display)+" ("+mCurrentTerminal.getId()+")", R.string.restart_terminal_button, new Listener(1));
			return true;
		}
		else if(item.getItemId()==R.string.terminal_off)
		{
			Utils.acceptingMessage(mCtx.getSupportFragmentManager(), mCtx.getString(R.string.disable_terminal, mCurrentTerminal.trm_display)+" ("+mCurrentTerminal.getId()+")", R.string.disable_terminal_button, new Listener(2));
			return true;
		}
		else if (item.getItemId()==R.string.refresh)
		{
			update();
			return true;
		}
		else
			return false;
	}

	/**
	 * Shows the progress splash and asks the application for this terminal's detail; whatever the
	 * error code, the callback dismisses the splash and redraws, posting the redraw with
	 * runOnUiThread because views must be changed on the UI thread.
	 */
	private void update() {
		Splash.showProgress(mCtx.getSupportFragmentManager());
		mApplication.getDetail(new ICallback() {
			@Override
			public void message(final int errCode, Object obj) {
				Splash.dismiss_splash();
				mCtx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});

			}
		},mCurrentTerminal.getId());
	}

	/**
	 * Always adds refresh, shown as an action when there is room, and adds the terminal commands
	 * only within the no-signal timeout. For example, a timeout of 15 gives 15*60*1000 = 900000
	 * ms, so a terminal last active 10 minutes ago gets the commands and one last active 20
	 * minutes ago does not.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		MenuItem mi = menu.add(0,R.string.refresh,0,R.string.refresh);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		mi.setIcon(R.drawable.menu_refresh);


		SettingsTime st = mApplication.getSafe().getTimeoutSetting(SettingsTime.SETTINGS_NO_SIGNAL_TIMEOUT);
		// terminal commands are offered only while the terminal was active within the timeout (minutes)
		if(TimeUtils.now()-mCurrentTerminal.lastActivityTime<st.getVal()*60*1000)
		{
			menu.add(0,R.string.get_log_file,0,R.string.get_log_file);
			menu.add(0,R.string.get_process_list,0,R.string.get_process_list);
			menu.add(0,R.string.get_z_report,0,R.string.get_z_report);

			menu.add(0,R.string.soft_reload,0,R.string.soft_reload);
			menu.add(0,R.string.terminal_reload,0,R.string.terminal_reload);
			menu.add(0,R.string.terminal_off,0,R.string.terminal_off);
			// Removing any existing settings item and adding it again places it after the terminal
			// commands.
			menu.removeItem(R.string.settings);
			menu.add(0,R.string.settings,0,R.string.settings);

		}
	}

	/**
	 * Button handler for the confirmation dialog; type 0 restarts the software, 1 restarts the
	 * terminal and 2 turns it off, each through the application with cb as the result callback.
	 */
	private class Listener implements View.OnClickListener
	{
		private int type = 0;
		public Listener(int type)
		{
			this.type = type;
		}
		@Override
		public void onClick(View v) {
			// When the network check fails, nothing is sent and no splash is shown.
			if(Utils.checkNetwork(mCtx))
			{
				ReqParams rp = new ReqParams();
				// The request carries the auth found for the terminal's alias and the terminal id.
				rp.auth = mApplication.getSafe().getAuthById(mCurrentTerminal.alias);
				rp.terminal = mCurrentTerminal.getId();
				Splash.showProgress(mCtx.getSupportFragmentManager());
				if(type==0)
				mApplication.restartSoftware(cb, rp);
				else if(type==1)
					mApplication.restartTerminal(cb, rp);
				else if(type==2)
					mApplication.offTerminal(cb, rp);
			}
		}

	}

	/**
	 * Handles results passed to this object: codes 15 and 5 post a redraw without dismissing the
	 * splash, 0 dismisses the splash and shows the success toast, and any other code is ignored.
	 */
	@Override
	public void message(int errCode, Object obj) {
		if(errCode==15 || errCode==5)
			mCtx.runOnUiThread(this);
		else if(errCode==0)
		{
			Splash.dismiss_splash();
			mCtx.runOnUiThread(new Runnable() {
				public void run() {
					MyToast.makeText(mCtx.getApplicationContext(), R.string.request_complited, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Any result dismisses the splash; code 0 confirms with a toast and any other code tells of
	 * the error.
	 */
	private ICallback cb = new ICallback() {
		@Override
		public void message(final int errCode, Object obj) {
			Splash.dismiss_splash();
			mCtx.runOnUiThread(new Runnable() {
				public void run() {
					MyToast.makeText(mCtx.getApplicationContext(), errCode == 0 ? R.string.request_complited : R.string.error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
}
