/*
 * Keeps a monitoring view of one payment terminal and turns its raw status into state codes and
 * group membership. Setters take status, detail, cash, settings, statistics and info objects, and
 * accept each only if it carries this view's id; setStatus or setDetail adopts the id while it is
 * still 0. getTerminalStateDetail compares the last activity and payment times with timeouts from
 * the App's Safe, and adds the machineStatus character mask and the printer and note error codes.
 * getTerminalState and the is...Group predicates reduce that value for display and filtering,
 * while needRefresh records whether cash or settings must be reloaded.
 */
package ru.valrilix.transport;

import java.io.Serializable;
import java.util.Vector;

import ru.valrilix.settings.App;
import ru.valrilix.settings.Safe;
import ru.valrilix.utils.MoneyParser;
import ru.valrilix.utils.TimeUtils;

public class TerminalView
implements Serializable, Comparable<TerminalView> {

	private static final long serialVersionUID = 45L;
	private static final int[] asos = new int[]{4, 19};  // типы терминалов (ttp_id), считающиеся АСО

	/**
	 * Two code scales share these constants: getTerminalState returns OK, WARNING or ERROR, while
	 * getTerminalStateDetail keeps one of the other codes in its low three bits, so STOPPED and
	 * WARNING (both 1) or NO_SIGNAL and ERROR (both 2) are read by which method produced them.
	 */
	public static final int  TRM_STATE_OK                 = 0;
	public static final int  TRM_STATE_WARNING            = 1;
	public static final int  TRM_STATE_ERROR              = 2;
	public static final int  TRM_STATE_NO_SIGNAL          = 2;
	public static final int  TRM_STATE_NO_PAYMENTS        = 3;
	public static final int  TRM_STATE_NO_SIGNAL_LONGTIME = 4;
	public static final int  TRM_STATE_UNWORKED           = 5;
	public static final int  TRM_STATE_STOPPED            = 1;
	public static final int  TRM_STATE_WORK               = 0;

	/**
	 * Error flags sit above the low three state bits, e.g. 0x10 | TRM_STATE_UNWORKED gives 21, and
	 * masking with 0x07 recovers 5.
	 */
	public static final int  TRM_STATE_MASK               = 0x07;
	public static final int  TRM_STATE_MASK_PRINTER_ERROR = 0x08;
	public static final int  TRM_STATE_MASK_NOTE_ERROR    = 0x10;

	public static final int  BIT_STOP_AT_DEVICE_ERRORS = 0;
	public static final int  BIT_STOP_AT_INTERFACE_CONFIG = 1;
	public static final int  BIT_UPLOAD_NEW_VERSION    = 2;
	public static final int  BIT_STOP_AT_DEVICE_NOT_FOUND = 3;
	public static final int  BIT_WDT_IS_ON             = 4;
	public static final int  BIT_PAPER_OUT             = 5;
	public static final int  BIT_CASHIN_IS_OUT         = 6;
	public static final int  BIT_REQUISITES_IS_ERROR_OR_NOT_FOUND = 7;

	public static final int  BIT_HDD_PROBLEMS          = 8;
	public static final int  BIT_STOP_AT_AGENT_OR_MONEY_OUT = 9;
	public static final int  BIT_SECOND_MONITOR_IS_PRESENT = 10;
	public static final int  BIT_LOCAL_NETWORK         = 11;
	public static final int  BIT_OTHER_SOFTWARE_DETECTED = 12;
	public static final int  BIT_PROXY_IS_PRESENT      = 13;
	public static final int  BIT_RESERVED14            = 14;
	public static final int  BIT_UPDATE_CONFIG         = 15;

	public static final int  BIT_UPDATE_PHONE_NUMBERS  = 16;
	public static final int  BIT_UPDATE_PROVIDERS      = 17;
	public static final int  BIT_UPDATE_PLAYLIST       = 18;
	public static final int  BIT_UPDATE_FILES          = 19;
	public static final int  BIT_RESERVED20            = 20;
	public static final int  BIT_SOFTWARE_IS_MODIFIED  = 21;
	public static final int  BIT_INTERFACE_IS_MODIFIED = 22;
	public static final int  BIT_MONITOR_IS_OFF        = 23;

	/**
	 * Only the exact value "1" counts as working in isCardReaderError; null is reported as an
	 * error.
	 */
	public String cardReaderStatus;  // "1" - все ок
	public String machineStatus;  // 24-битная маска состояния автомата
	public String printerErrorId;  // код ошибки принтера ("OK" - нет ошибки)
	public String noteErrorId;     // код ошибки купюроприемника ("OK" - нет ошибки)
	public int signalLevel = -1;    // уровень сигнала 
	public String simSerial;      	// серийный номер SIM-карты
	public String simProviderBalance; // баланс на счету сим карты

	public String wdtVersion;
	/**
	 * Set to true by the first setStatus call whose trmId matches this view.
	 */
	public boolean isObserved = false;

	private int id;
	public int agtId; // id агента
	public int alias; // агентский алиас

	private int ttp_id;  // тип терминала
	public String address;  // адрес терминала
	public String trm_info;  // детальное расположение 
	public String trm_display;      // отображение в списке (короткое название)

	public String union_code; // код объединения адресов
	public long lastActivityTime;   // время предыдущей совершенной операции
	public long lastPaymentTime;   // время последнего платежа на терминале

	public TerminalsCash cash;
	public TerminalInfo info;
	public TerminalStatisticalData stat;
	private TerminalsSettings settings;

	/**
	 * Transient, so after deserialization it is false rather than true, because field initializers
	 * are not rerun; needRefresh() then rests only on cash and settings being present.
	 */
	private transient boolean needRefresh = true;
	public boolean detailIsSetted = false; // флаг того что детальная информация по терминалу уже подгружена


	//---------------------------------------------------------------------------------------------------
	// получение бита из маски
	public boolean isBitSetted(int bitNum){
		// Bit numbers are character indexes from the start of the string; e.g. with mask "000001",
		// bit 5 (BIT_PAPER_OUT) is set, and bit 8 reads false because the string is shorter.
		if(machineStatus != null && machineStatus.length()>bitNum)
			return (machineStatus.charAt(bitNum) == '1');
		else
			return false;
	}

	public boolean isPrinterError(){
		// null and "OK" both mean no error; any other value, including an unknown code, counts as
		// a printer error.
		if( "OK".equals(printerErrorId)) 
			return false;
		if(printerErrorId !=null)
			return true;
		return false;
	}

	public boolean isNoteError(){
		if("OK".equals(noteErrorId)) 
			return false;
		if(noteErrorId !=null)
			return true;
		return false;
	}

	public boolean isCardReaderError(){
		if(cardReaderStatus != null 
				&& "1".equals(cardReaderStatus)){
			return false;
		}
		return true;
	}

	public String getPrinterError(){
		// Unlike isPrinterError, an empty code yields null here, so display callers get no code
		// text.
		if(printerErrorId != null && printerErrorId.length()!=0)
			return printerErrorId;
		return null;
	}

	public String getNoteError(){
		if(noteErrorId != null && noteErrorId.length()!=0)
			return noteErrorId;
		return null;
	}

	//---------------------------------------------------------------------------------------------------
	public int getTerminalState(){
		// The checks run in priority order, so the note-error flag wins over everything; e.g.
		// detail 0x08 | 3 = 11 has low bits 3 (no payments) and gives WARNING, while 0x10 | 3 = 19
		// gives ERROR.
		int res = getTerminalStateDetail(); 
		if( (res & TRM_STATE_MASK_NOTE_ERROR)==TRM_STATE_MASK_NOTE_ERROR )
			return TRM_STATE_ERROR;
		else if( (res & TRM_STATE_MASK)==TRM_STATE_NO_SIGNAL_LONGTIME )
			return TRM_STATE_ERROR;
		else if( (res & TRM_STATE_MASK)==TRM_STATE_STOPPED )
			return TRM_STATE_ERROR;
		else if( (res & TRM_STATE_MASK)==TRM_STATE_NO_SIGNAL)
			return TRM_STATE_ERROR;
		else if( (res & TRM_STATE_MASK)==TRM_STATE_UNWORKED)
			return TRM_STATE_ERROR;
		else if(isBitSetted(BIT_PAPER_OUT) || isBitSetted(BIT_HDD_PROBLEMS) 
				|| isBitSetted(BIT_OTHER_SOFTWARE_DETECTED) || isBitSetted(BIT_SOFTWARE_IS_MODIFIED)
				|| isPrinterError()
				|| (res & TRM_STATE_MASK)== TRM_STATE_NO_PAYMENTS
		){
			return TRM_STATE_WARNING;
		} else
			return TRM_STATE_OK;
	}

	public int _getTerminalState(){
		// Any nonzero low state, no payments included, yields ERROR here; the warning flags matter
		// only when the detail state is WORK.
		int res = getTerminalStateDetail();
		boolean warning = (
				isBitSetted(BIT_PAPER_OUT) 
				|| isBitSetted(BIT_HDD_PROBLEMS) 
				|| isBitSetted(BIT_OTHER_SOFTWARE_DETECTED) 
				|| isBitSetted(BIT_SOFTWARE_IS_MODIFIED)
				|| isPrinterError()
				|| (res & TRM_STATE_MASK)== TRM_STATE_NO_PAYMENTS);
		if((res & TRM_STATE_MASK)== TRM_STATE_OK){
			if(warning)
				return TRM_STATE_WARNING;
			else 
				return TRM_STATE_OK;
		} else 
			return TRM_STATE_ERROR;
	}

	//---------------------------------------------------------------------------------------------------
	public boolean isNoConnectLongTimeGroup(){
		// Uses the same day-based threshold as the first branch of getTerminalStateDetail.
		return !isSignal();
	}

	public boolean isNoConnectGroup(){
		int res = getTerminalStateDetail();
		// The long-lost case returns plain 4 and stop bits take priority, so only terminals silent
		// past the minute timeout, but not past the day timeout, and not stopped, match.
		if( (res & TRM_STATE_MASK)==TRM_STATE_NO_SIGNAL)
			return true;
		return false;
	}

	public boolean isWorkGroup(){
		if((getTerminalStateDetail() & TRM_STATE_MASK) == TRM_STATE_WORK)
			return true;
		return false;
	}

	public boolean isUnworkGroup(){
		int res = getTerminalStateDetail() & TRM_STATE_MASK;
		// Covers stop bits and the case where only the note acceptor failed while the terminal is
		// otherwise active.
		if( res == TRM_STATE_UNWORKED || res == TRM_STATE_STOPPED)
			return true;
		return false;
	}

	public boolean isWarningGroup(){
		int res = getTerminalState();
		if( res == TRM_STATE_WARNING )
			return true;
		return false;
	}

	public boolean isPrinterErrorGroup(){
		// Device groups require isSignal, so terminals lost past the long timeout are excluded
		// even if their last mask still shows the problem.
		return isSignal() && isPrinterError();
	}


	public boolean isNoteErrorGroup(){
		return isSignal() && (isNoteError() || isCashinOut());
	}

	public boolean isNoPaymentsGroup(){
		if((getTerminalStateDetail() & TRM_STATE_MASK) == TRM_STATE_NO_PAYMENTS)
			return true;
		return false;
	}

	public boolean isHDDErrorGroup(){
		return isSignal()
		&& isBitSetted(BIT_HDD_PROBLEMS);
	}

	public boolean isPaperOutGroup(){
		return isSignal()
		&& isBitSetted(BIT_PAPER_OUT);
	}

	public boolean isCashinFillGroup(){
		final App app = App.getInstance();

		// Needs a signal within the long timeout, plus a note count at or above CASHIN_FILL_NCOUNT
		// or a fill percentage at or above CASHIN_FILL_PERCENT; e.g. 450 notes with capacity 600
		// gives 75, which meets a threshold of 70. Missing settings or capacity 0 skip the
		// percentage test, avoiding division by zero.
		return (getTerminalStateDetail() & TRM_STATE_MASK) != TRM_STATE_NO_SIGNAL_LONGTIME
		&&      (getNotesCount() >= ((Integer)app.getSafe().getValueById(Safe.CASHIN_FILL_NCOUNT)).intValue()
				|| settings != null && settings.CashInCapacity > 0 && getNotesCount() * 100 / settings.CashInCapacity >= ((Integer)app.getSafe().getValueById(Safe.CASHIN_FILL_PERCENT)).intValue());
	}

	public int getCashinInPercent(){
		// Integer division truncates, so 599 notes of 600 reports 99.
		if(settings != null && settings.CashInCapacity > 0)
			return getNotesCount() * 100 / settings.CashInCapacity;
		else
			return 0;
	}

	public int getTerminalStateDetail(){
		final App app = App.getInstance();
		final long now = TimeUtils.now();
		final SettingsTime st = app.getSafe().getTimeoutSetting(SettingsTime.SETTINGS_NO_SIGNAL_TIMEOUT);
		final SettingsTime st_longtime = app.getSafe().getTimeoutSetting(SettingsTime.SETTINGS_NO_SIGNAL_LONGTIME);
		final SettingsTime stnp = app.getSafe().getTimeoutSetting(SettingsTime.SETTINGS_NO_PAYMENTS_TIMEOUT);
		// This timeout value is in days, and the long multipliers keep the millisecond product in
		// long range; e.g. 3 gives 259200000 ms. This branch returns 4 with no error flags.
		if(now - lastActivityTime > st_longtime.getVal() * 24L * 60L * 60L * 1000L)
			return TRM_STATE_NO_SIGNAL_LONGTIME;
		else {
			int res = 0;
			if(isPrinterError())
				res |= TRM_STATE_MASK_PRINTER_ERROR;
			if(isNoteError())
				res |= TRM_STATE_MASK_NOTE_ERROR;

			// Stop bits 0, 1, 3 and 9 win over the timeouts, which follow in minutes: a value of
			// 15 gives 900000 ms, so 20 minutes without activity with a printer error returns 0x08
			// | 2 = 10. A note error gives UNWORKED only when activity and payment are both
			// recent; a silent terminal with one reports NO_SIGNAL with 0x10.
			if(isBitSetted(BIT_STOP_AT_DEVICE_ERRORS)
					|| isBitSetted(BIT_STOP_AT_INTERFACE_CONFIG)
					|| isBitSetted(BIT_STOP_AT_DEVICE_NOT_FOUND)
					|| isBitSetted(BIT_STOP_AT_AGENT_OR_MONEY_OUT))
				return (res | TRM_STATE_STOPPED);
			else if(now - lastActivityTime > st.getVal() * 60 * 1000)
				return (res | TRM_STATE_NO_SIGNAL);
			else if(now - lastPaymentTime > stnp.getVal() * 60 * 1000 )
				return (res | TRM_STATE_NO_PAYMENTS);
			else if((res & TRM_STATE_MASK_NOTE_ERROR) > 0 ) // купюроприемник не работает, но неполадка не должна останавливать терминал
				return (res | TRM_STATE_UNWORKED);
			else
				return (res | TRM_STATE_WORK);
		}
	}

	public boolean isWDT(){
		return isBitSetted(BIT_WDT_IS_ON);
	}

	public boolean isSignal(){
		final App app = App.getInstance();
		final SettingsTime st = app.getSafe().getTimeoutSetting(SettingsTime.SETTINGS_NO_SIGNAL_LONGTIME);
		final long now = TimeUtils.now();
		return !(now - lastActivityTime > st.getVal() * 24L * 60L * 60L * 1000L);
	}

	public boolean isMonitorOff(){
		return isBitSetted(BIT_MONITOR_IS_OFF);
	}
	public boolean isSecondMonitor(){
		return isBitSetted(BIT_SECOND_MONITOR_IS_PRESENT);
	}
	public boolean isProxyConnection(){
		return isBitSetted(BIT_PROXY_IS_PRESENT);
	}

	public boolean isCashinOut(){
		return isBitSetted(BIT_CASHIN_IS_OUT);
	}


	//---------------------------------------------------------------------------------------------------
	public boolean isUpdateSoftware(){
		return isBitSetted(BIT_UPLOAD_NEW_VERSION);
	}

	public boolean isUpdateConfig(){ return isBitSetted(BIT_UPDATE_CONFIG);}
	public boolean isUpdateNumbers(){ return isBitSetted(BIT_UPDATE_PHONE_NUMBERS);}
	public boolean isUpdateProviders(){ return isBitSetted(BIT_UPDATE_PROVIDERS);}
	public boolean isUpdateAdvert(){ return isBitSetted(BIT_UPDATE_PLAYLIST);}
	public boolean isUpdateFiles(){ return isBitSetted(BIT_UPDATE_FILES);}

	public boolean isASO(){ 
		// ttp_id stays 0 until setDetail stores the type, so a view without detail is never ASO.
		for(int i = 0; i < asos.length; i++)
			if(ttp_id == asos[i])
				return true;

		return false;
	}

	//---------------------------------------------------------------------------------------------------
	public int getNotesCount(){
		// Returns 0 before setCash, so the cash-in fill checks work on a partly loaded view.
		return cash == null ? 0 : cash.getNotesCount();
	}

	/**
	 * Builds one string per currency with a positive total, the amount formatted by MoneyParser
	 * followed by the currency name from app; zero totals are skipped, and missing cash gives an
	 * empty array, not null.
	 */
	public String[] getSumm(App app){
		String res[];
		if(cash == null){
			res = new String[0];
		} else {
			final Vector<String> v = new Vector<String>();
			for(int i=0; i<cash.currs.size(); ++i){
				final Currency c = cash.currs.elementAt(i);
				long sm = c.getCommonSumm();
				if(sm > 0)
					v.add(MoneyParser.toString(sm)+" "+app.getCurrNameById(c.id));
			}
			res = new String[v.size()];
			v.copyInto(res);
		}

		return res;
	}

	//---------------------------------------------------------------------------------------------------
	public TerminalsSettings getSettings(){
		return settings;
	}

	//---------------------------------------------------------------------------------------------------
	public boolean needRefresh(){
		// Stays true until both cash and settings are loaded, even when the flag is clear.
		return needRefresh 
		|| !isCashSetted() 
		|| !isSettingSetted();
	}

	//---------------------------------------------------------------------------------------------------
	public boolean isTerminalSetted(){
		return detailIsSetted;
	}

	public boolean isSettingSetted(){
		return settings != null;
	}

	public boolean isCashSetted(){
		return cash != null;
	}

	public boolean isInfoSetted(){
		return info != null;
	}

	public boolean isStatSetted(){
		return stat != null;
	}

	public int getId(){
		return id;
	}

	//---------------------------------------------------------------------------------------------------
	public TerminalView(){
		// Пустой
	}

	//---------------------------------------------------------------------------------------------------
	public void setStat(TerminalStatisticalData stat){
		// The argument must be non-null; data for another terminal is ignored and leaves
		// needRefresh unchanged, as in the other setters.
		if(id == stat.trmId){
			needRefresh = false;
			this.stat = stat;
		}
	}

	public void setInfo(TerminalInfo info){
		if(id == info.id){
			needRefresh = false;
			this.info = info;
		}
	}

	public void setCash(TerminalsCash cash){
		if(id == cash.id){
			needRefresh = false;
			this.cash = cash;
		}
	}

	public void setSettings(TerminalsSettings settings){
		if(id == settings.trmId){
			this.settings = settings;

			wdtVersion = settings.wdtVersion;

			needRefresh = false;
		}
	}

	public void setStatus(TerminalStatus status){
		// A fresh view has id 0, so the first status adopts its terminal id, and later statuses
		// apply only when they match.
		if(id == 0)
			id = status.trmId;

		if(id == status.trmId){
			isObserved = true;
			agtId = status.agtId;

			// A changed last-activity time marks the view stale; setCash, setSettings, setInfo and
			// setStat clear the flag again.
			if(lastActivityTime != status.lastActivityTime)
				needRefresh = true;

			lastActivityTime = status.lastActivityTime;  // время предыдущей совершенной операции
			lastPaymentTime = status.lastPaymentTime;   // время последнего платежа на терминале

			cardReaderStatus  = status.cardReaderStatus;
			// status.machineStatus must be non-null because trim() is called; trimming keeps
			// character indexes aligned with bit numbers.
			machineStatus = status.machineStatus.trim(); // 24-битная маска состояния автомата

			noteErrorId      = status.noteErrorId;      // код ошибки купюроприемника
			printerErrorId   = status.printerErrorId;   // код ошибки принтера
			simProviderBalance = status.simProviderBalance; // остаток на счету сим карты
			simSerial        = status.simSerial;        // серийный номер сим-карты
			signalLevel      = status.signalLevel;
		}
	}

	public void setDetail(Terminal trm){
		if(id == 0)
			id = trm.trm_id;

		if(trm.trm_id == id){
			// New detail always marks the view stale, unlike the data setters, which clear the
			// flag.
			needRefresh = true;
			detailIsSetted = true;

			address       = trm.address; // адрес терминала
			trm_display   = trm.trm_display;
			trm_info      = trm.trm_info; 
			ttp_id        = trm.ttp_id;

			union_code    = trm.union_code;
		}
	}

	/**
	 * Subtraction gives descending agent order: a view with agtId 9 against one with 5 yields -4,
	 * so agent 9 sorts first.
	 */
	@Override
	public int compareTo(TerminalView o) {
		// сравнение по id агента, в обратном порядке
		return o.agtId-agtId;
	}
}
