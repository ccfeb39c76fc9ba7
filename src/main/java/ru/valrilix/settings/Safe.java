/*
 * Keeps the app's persistent state: accounts, common settings, timeouts, subagents per account,
 * terminals, balances, result texts and providers. Each is held as a Vector or Hashtable and
 * serialized with Java object streams into an app file named by one of the NAME_ constants. Each
 * collection is loaded lazily by its private accessor through initVector or initHashtable, and an
 * empty collection takes its place when the file is missing or unreadable. Some mutators write
 * their file at once; others change only memory until save() or the matching save method runs.
 * Subagent edits are gathered in a temporary buffer that copySubagentsToWork moves into the live
 * table.
 */
package ru.valrilix.settings;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ru.valrilix.transport.Auth;
import ru.valrilix.transport.Balance;
import ru.valrilix.transport.Cashout;
import ru.valrilix.transport.FoundPayment;
import ru.valrilix.transport.SettingsTime;
import ru.valrilix.transport.SubAgent;
import ru.valrilix.transport.TerminalView;
import ru.valrilix.utils.SABLogic;

public class Safe {

	/**
	 * All int ids below share one key space in the common settings table, which is why the group
	 * ids skip 9 to 16 and 21 to 28. Any new id must not reuse a number already taken here.
	 */
	public static final int SHOW_GROUP_OG1 = 1;
	public static final int SHOW_GROUP_OG2 = 2;
	public static final int SHOW_GROUP_OG3 = 3;
	public static final int SHOW_GROUP_OG4 = 4;
	public static final int SHOW_GROUP_OG5 = 5;
	public static final int SHOW_GROUP_OG6 = 6;
	public static final int SHOW_GROUP_OG7 = 7;
	public static final int SHOW_GROUP_OG8 = 8;
	public static final int SHOW_GROUP_OG9 = 17;
	public static final int SHOW_GROUP_OG10 = 18;
	public static final int SHOW_GROUP_OG11 = 19;
	public static final int SHOW_GROUP_OG12 = 20;
	public static final int SHOW_GROUP_OG13 = 29;
	
	public static final int CUSTOM_GMT = 9;
	public static final int SHOW_ERRORS = 10;
	public static final int SHOW_SUMM = 11;
	public static final int SHOW_NCOUNT = 12;
	public static final int SHOW_SIMBALANCE = 13;
	public static final int SHOW_SIGNAL = 14;
	public static final int CASHIN_FILL_NCOUNT = 15;
	public static final int CASHIN_FILL_PERCENT = 16;
	public static final int IS_ALREADY_STARTED = 21;	
	public static final int SPLIT_FOR_SUBAGENTS = 22;	
	/**
	 * ID_VERSION and ID_PASSWORD have no case in initCommon, so getValueById returns null for them
	 * until putValue stores a value.
	 */
	public static final int ID_VERSION = 23;
	public static final int ID_BLOCKED = 24;
	public static final int ID_PASSWORD = 25;
	public static final int SHOW_WDT = 26;
	public static final int SHOW_PRINTER_ERRORS = 27;
	public static final int SHOW_NOTES_ERRORS = 28;
	
	public static final int SEND_GA_STATISTIC = 30;

	public static final int HIDE_EMPTY_GROUPS = 0;

	/**
	 * Each NAME_ value is the file name passed to openFileOutput or openFileInput. NAME_AUTHS is
	 * also the lock object for account access; it is one interned literal, so every synchronized
	 * block on it shares the same monitor.
	 */
	public static final String NAME_AUTHS = "accounts";
	public static final String NAME_PROVIDERS = "providers";
	public static final String NAME_RESULTS = "results";
	public static final String NAME_BALANCE = "bals";
	public static final String NAME_TERMINALS = "terminals";
	public static final String NAME_AUTHSUBS = "authsubs";
	public static final String NAME_TIMEOUTS = "settings";
	public static final String NAME_COMMON_SETTINGS = "common_settings";

	/**
	 * No field caches these two files; getCashouts and getPayments read them again on every call.
	 */
	public static final String NAME_TEMP_PAYMENTS = "temp_payments";
	public static final String NAME_TEMP_CASHOUTS = "temp_cashouts";

	private App app;

	/**
	 * Each of these fields stays null until its accessor first runs, so code should always read
	 * them through that accessor.
	 */
	private Hashtable<Integer, String> htErrs;
	private Hashtable<Integer, String> htPrvs;
	private Hashtable<Integer, Balance> htBals;
	private Vector<Auth> vAuth;
	private Hashtable<Object, Vector<SubAgent>> htSubs;
	private Hashtable<Integer, SettingsTime> htTimeouts;
	private Hashtable<Integer, Object> htSettings;
	private Vector<TerminalView> vTrms;

	// Временно поставил здесь список всех субагентов
	private HashMap<String, Vector<SubAgent>> tempSubagents;

	/**
	 * Holds the ids of subagents whose showBalance was set at the last saveChecked, with each id
	 * as both key and value. It is kept in memory only and is never written to a file.
	 */
	private Hashtable<Integer, Integer> checkedSubs;

	/**
	 * reSyncAuths runs during construction, so the accounts file is read, and possibly rewritten,
	 * before the constructor returns.
	 */
	public Safe(App app) {
		this.tempSubagents = new HashMap<String, Vector<SubAgent>>();
		this.checkedSubs = new Hashtable<Integer, Integer>();
		this.app = app;
		reSyncAuths();
	}

	/**
	 * The id is the low 32 bits of the current time in milliseconds, so it can be negative: a
	 * clock value of 6442450944 gives -2147483648. While an account already has that id, the loop
	 * re-reads the clock until it gets a free value.
	 */
	public int getNextAuthId() {

		int id = (int) System.currentTimeMillis();

		while ((getAuthById(id)) != null) {
			id = (int) System.currentTimeMillis();
		}

		return id;
	}

	/**
	 * Writes all eight collections in turn. A collection not yet loaded is loaded first, so this
	 * can create files. One failed write does not stop the rest, because save(String, Object)
	 * reports failure by returning false.
	 */
	public void save() {
		saveAuth();
		saveSettings();
		saveTimeouts();
		saveSubs();
		saveTerminals();
		saveBalances();
		saveResultCodes();
		saveProviders();
	}

	/**
	 * Returns true only when both writeObject and close succeed. If the stream cannot be opened,
	 * it prints the trace and returns false. If an Exception occurs while writing, the stream is
	 * closed and false is returned. An Error thrown while writing reaches the caller after close
	 * has run without failing.
	 */
	private synchronized boolean save(String name, Object obj) {
		boolean b = false;
		ObjectOutputStream dos;
		try {
			dos = new ObjectOutputStream(app.openFileOutput(name,
					App.MODE_PRIVATE));
		} catch (Exception e) {
			e.printStackTrace();
			return b;
		}

		try {
			dos.writeObject(obj);
		} catch (Throwable e) {
			try {
				dos.close();
				throw e;
			} catch (Exception e2) {
				e2.printStackTrace();
				return b;
			}
		}

		try {
			dos.close();
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return b;
	}

	/**
	 * Returns the deserialized object. On any failure, such as a missing file or unreadable data,
	 * it prints the trace and returns null. The stream is closed in the finally block after the
	 * read.
	 */
	private Object load(String name) {
		try {
			ObjectInputStream dis = new ObjectInputStream(app.openFileInput(name));
			try {
				return dis.readObject();
			} finally {
				dis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The cast fails if the file holds another type, and tmp.size() throws if load returned null.
	 * Either failure replaces the data with an empty Vector and writes it. A vector that loads
	 * successfully is also written back at once, which initHashtable does not do.
	 */
	@SuppressWarnings("unchecked")
	private synchronized Vector initVector(String name) {
		Vector tmp;
		try {
			tmp = (Vector) load(name);
			tmp.size();
			save(name, tmp);
		} catch (Exception e) {
			tmp = new Vector();
			save(name, tmp);
		}
		return tmp;
	}

	/**
	 * Uses the same null and type check as initVector, but writes the file only when it falls back
	 * to an empty table.
	 */
	@SuppressWarnings("unchecked")
	private Hashtable initHashtable(String name) {
		Hashtable tmp;
		try {
			tmp = (Hashtable<Object, Object>) load(name);
			tmp.size();
		} catch (Exception e) {
			tmp = new Hashtable();
			save(name, tmp);
		}
		return tmp;
	}

	// FIXME: такие реинициализации алиасов в интерфейсе будут не
	// прозрачными. Лучшее уменьшение этих событий.
	// То есть при вводе аккаунта ругаться, что он есть уже, а не заменять.
	private void reSyncAuths() {
		// For each account whose alias differs from agentName, the alias is set to agentName and
		// reservedInt2 gets a fresh value from getNextAuthId. The flag b records whether any
		// account changed.
		boolean b = false;
		auths();
		Auth a;
		for (int i = 0; i < this.vAuth.size(); i++) {
			a = vAuth.elementAt(i);
			if (!a.alias.equals(a.agentName)) {
				a.alias = a.agentName;
				System.out.println("Safe.reSyncAuths() auth id before = "
						+ a.reservedInt2);
				a.reservedInt2 = getNextAuthId();
				System.out.println("Safe.reSyncAuths() auth id after = "
						+ a.reservedInt2);
				b = true;
			}
		}
		// When anything changed, the accounts file is written and the whole subagent table is
		// emptied and saved, not just the entries of the changed accounts. The app is then told to
		// refresh agents.
		if (b == true) {
			save(Safe.NAME_AUTHS, vAuth);
			htsb().clear();
			saveSubs();
			app.refreshAgents(null);
		}
	}

	@SuppressWarnings("unchecked")
	private Vector<Auth> auths() {
		// The lock order here is NAME_AUTHS first, then this, because initVector is synchronized
		// on the instance.
		synchronized (NAME_AUTHS) {
			if (vAuth == null) {
				vAuth = (Vector<Auth>) initVector(NAME_AUTHS);
			}
			return vAuth;
		}
	}

	void saveAuth() {
		save(NAME_AUTHS, auths());
	}

	/**
	 * Appends without checking for an existing id, writes the accounts file, and then notifies
	 * SABLogic.
	 */
	public void addAuth(Auth a) {
		auths().addElement(a);
		saveAuth();
		SABLogic.getInstance().authIsChanged();
	}

	/**
	 * The stored account is updated in place with copyFrom, so references held elsewhere see the
	 * new fields. The subagent table is cleared in memory only. SABLogic is notified whenever a is
	 * non-null, even when no match is found, but the method returns true only if a match was
	 * found.
	 */
	public boolean editAuthById(Auth a) {
		synchronized (NAME_AUTHS) {
			boolean b = false;
			if (a != null) {
				Auth s = getAuthById(a.getId());
				if (s != null) {
					s.copyFrom(a);
					saveAuth();
					htsb().clear();
				}
				SABLogic.getInstance().authIsChanged();
				if (s != null) {
					b = true;
				}
			}
			return b;
		}
	}

	/**
	 * Returns false as soon as any account has the bit with value 4 set in reservedInt1. For
	 * example, values 1 and 6 give false, because 6 & 4 is 4. With no accounts it returns true.
	 */
	public boolean isShowBalance() {
		boolean r = true;
		boolean b = false;
		auths();
		Auth a;
		for (int i = 0; i < this.vAuth.size(); i++) {
			a = vAuth.elementAt(i);
			int reserved = a.reservedInt1;
			b = b | ((reserved & 4) != 0);
		}
		if ((b)) {
			r = false;
		}
		return r;
	}

	/**
	 * An out-of-range index gives null instead of an exception.
	 */
	public Auth getAuthByIndex(int i) {
		Auth a = null;
		try {
			a = auths().elementAt(i);
		} catch (Exception e) {

		}
		return a;
	}

	public int getAuthCount() {
		return auths().size();
	}

	public Auth getAuthById(int id) {
		synchronized (Safe.NAME_AUTHS) {
			auths();
			for (int i = 0; i < vAuth.size(); i++) {
				if (id == vAuth.elementAt(i).getId()) {
					return (vAuth.elementAt(i));
				}
			}

			return null;
		}
	}

	/**
	 * Removal uses equals. Nothing is written here: both the account removal and the cleared
	 * subagent table reach their files only through a later save call.
	 */
	public void delAuth(Auth a) {
		auths().remove(a);
		htsb().clear();
		SABLogic.getInstance().authIsChanged();
	}

	@SuppressWarnings("unchecked")
	private Hashtable<Integer, Object> hts() {
		if (htSettings == null) {
			htSettings = (Hashtable<Integer, Object>) initHashtable(Safe.NAME_COMMON_SETTINGS);
		}
		return htSettings;
	}

	public void saveSettings() {
		save(NAME_COMMON_SETTINGS, hts());
	}

	/**
	 * A missing setting is first filled with its default from initCommon, which also saves it. An
	 * id with no default stores nothing and gives null.
	 */
	public Object getValueById(int id) {
		if (hts().get(id) == null) {
			initCommon(id);
		}
		return hts().get(id);
	}

	/**
	 * Returns false when the value is missing, has no default, or is not a Boolean. For example,
	 * CASHIN_FILL_NCOUNT holds 900, and the failed cast is swallowed.
	 */
	public boolean getBooleanById(int id) {
		boolean b = false;
		try {
			b = (Boolean) getValueById(id);
		} catch(Exception e) {
			
		}
		return b;
	}

	/**
	 * Every call rewrites the whole settings file. A null value makes Hashtable.put throw
	 * NullPointerException.
	 */
	public void putValue(int id, Object ob) {
		hts().put(id, ob);
		saveSettings();
	}

	/**
	 * Записывает значение по умолчанию для настройки.
	 * 
	 * @param id
	 *            - номер настройки
	 */
	private void initCommon(int id) {
		Object value = null;
		// The CUSTOM_GMT default is the device zone's raw offset in milliseconds, without daylight
		// saving, stored as an Integer; a zone of UTC+3 gives 10800000. The two CASHIN defaults
		// are also stored as Integers.
		switch (id) {
		case HIDE_EMPTY_GROUPS:
			value = Boolean.FALSE;
			break;
		case SHOW_GROUP_OG1:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG2:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG3:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG4:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG5:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG6:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG7:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG8:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG9:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG10:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG11:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG12:
			value = Boolean.TRUE;
			break;
		case SHOW_GROUP_OG13:
			value = Boolean.TRUE;
			break;
		case CUSTOM_GMT:
			value = Calendar.getInstance().getTimeZone().getRawOffset();
			break;
		case SHOW_ERRORS:
			value = Boolean.TRUE;
			break;
		case SHOW_SUMM:
			value = Boolean.FALSE;
			break;
		case SHOW_NCOUNT:
			value = Boolean.FALSE;
			break;
		case SHOW_SIMBALANCE:
			value = Boolean.FALSE;
			break;
		case SHOW_SIGNAL:
			value = Boolean.FALSE;
			break;
		case SHOW_WDT:
			value = Boolean.FALSE;
			break;
		case SHOW_PRINTER_ERRORS:
			value = Boolean.FALSE;
			break;
		case SHOW_NOTES_ERRORS:
			value = Boolean.FALSE;
			break;
		case CASHIN_FILL_NCOUNT:
			value = 900;
			break;
		case CASHIN_FILL_PERCENT:
			value = 80;
			break;
		case SPLIT_FOR_SUBAGENTS:
			value = Boolean.FALSE;
			break;
		case IS_ALREADY_STARTED:
			value = Boolean.FALSE;
			break;
		case ID_BLOCKED:
			value = Boolean.FALSE;
			break;
		case SEND_GA_STATISTIC:
			value = Boolean.TRUE;
			break;
		default:
			break;
		}
		if (value != null) putValue(id, value);
	}

	// Таймауты
	@SuppressWarnings("unchecked")
	private Hashtable<Integer, SettingsTime> htto() {
		if (htTimeouts == null) {
			htTimeouts = (Hashtable<Integer, SettingsTime>) initHashtable(NAME_TIMEOUTS);
		}
		return htTimeouts;
	}

	void saveTimeouts() {
		save(NAME_TIMEOUTS, htto());
	}

	/**
	 * With lookupOnly true this only looks up the timeout. With lookupOnly false a missing entry is created from the
	 * defaults in init.
	 */
	private SettingsTime _getTimeout(int id, boolean lookupOnly) {
		SettingsTime st = htto().get(id);

		if (lookupOnly == false && st == null) {
			st = init(id);
		}
		return st;
	}

	public SettingsTime getTimeoutSetting(int id) {
		return _getTimeout(id, false);
	}

	/**
	 * If an entry exists, its fields are copied from st, so anyone holding that object sees the
	 * change. Otherwise st itself is stored. Nothing is written to the file here.
	 */
	public void putTimeoutSetting(int id, SettingsTime st) {
		SettingsTime stmp = _getTimeout(id, true);
		if (stmp != null) {
			stmp.copyFrom(st);
		} else {
			htto().put(id, st);
		}
	}

	// Значения таймаутов по умолчанию
	private SettingsTime init(int id) {
		SettingsTime st = null;
		// Only these five ids have defaults. For any other id st stays null, and the put inside
		// putTimeoutSetting throws NullPointerException, so getTimeoutSetting needs one of these
		// ids.
		switch (id) {
		case SettingsTime.SETTINGS_REQUEST_INTERVAL:
			st = new SettingsTime(5, 60, 6, SettingsTime.TYPE_MINUTES);
			break;
		case SettingsTime.SETTINGS_NO_SIGNAL_TIMEOUT:
			st = new SettingsTime(5, 30, 15, SettingsTime.TYPE_MINUTES);
			break;
		case SettingsTime.SETTINGS_NO_PAYMENTS_TIMEOUT:
			st = new SettingsTime(1, 120, 30, SettingsTime.TYPE_MINUTES);
			break;
		case SettingsTime.SETTINGS_REQUEST_TIMEOUT:
			st = new SettingsTime(10, 300, 30, SettingsTime.TYPE_SECONDS);
			break;
		case SettingsTime.SETTINGS_NO_SIGNAL_LONGTIME:
			st = new SettingsTime(2, 30, 5, SettingsTime.TYPE_DAYS);
			break;
		}
		putTimeoutSetting(id, st);
		return st;
	}

	/**
	 * Добавление субагента, в результате добавленный сейчас не меняет данных
	 * работающей системы, а работает через буфер, который потом можно либо
	 * скопирировать, либо очистить. Последнее означает отмену добавления.
	 * 
	 * @param a
	 * @param sa
	 */
	public void addSubAgent(Auth a, SubAgent sa) {
		// The buffer uses the same String form of the account id as the live table, so
		// copySubagentsToWork can copy it with putAll. Duplicate subagents are not checked.
		Vector<SubAgent> vsa = this.tempSubagents.get(String.valueOf(a.getId()));
		if (vsa == null) {
			vsa = new Vector<SubAgent>();
			this.tempSubagents.put(String.valueOf(a.getId()), vsa);
		}
		vsa.add(sa);
	}
	
	/**
	 * Этим методом мы должны удалить накопившиев список субагентов в темпе
	 */
	public void clearTempSubagents() {
		this.tempSubagents.clear();
	}
	
	/**
	 * Этим методом мы пытаемя перенести данные, лежащие в темпе, на
	 * место рабочих данных
	 */
	public void copySubagentsToWork() {
		// Replaces the whole live table, so any account missing from the buffer loses its
		// subagents. putAll shares the buffer's Vector objects instead of copying them. Until
		// clearTempSubagents runs, further addSubAgent calls change the live lists too.
		htsb().clear();
		htsb().putAll(tempSubagents);
		saveSubs();
	}

	@SuppressWarnings("unchecked")
	private Hashtable<Object, Vector<SubAgent>> htsb() {
		// On first load, entries keyed by Auth objects are re-keyed by the String form of their
		// id. Each key and value pair is read by advancing both enumerations together.
		if (htSubs == null) {
			htSubs = (Hashtable<Object, Vector<SubAgent>>) initHashtable(Safe.NAME_AUTHSUBS);
			// ключи-Auth из старого формата переводим в строковые id
			final Hashtable<String, Vector<SubAgent>> tmp = new Hashtable<String, Vector<SubAgent>>();
			boolean bIsPastVersion = false;

			Enumeration<Object> e = htSubs.keys();
			Enumeration<Vector<SubAgent>> v = htSubs.elements();
			Object elm;
			Vector<SubAgent> tmpv;
			while (e.hasMoreElements()) {
				elm = e.nextElement();
				tmpv = v.nextElement();
				if (tmpv == null) {
					tmpv = new Vector<SubAgent>();
				}

				if (elm instanceof Auth) {
					try {
						tmp.put(String.valueOf(((Auth) elm).getId()), tmpv);
						bIsPastVersion = true;
					} catch (Exception e1) {
					}
				}
			}
			// удаляем записи старого формата и пишем в новом
			if (bIsPastVersion) {
				// The table is rebuilt only from tmp, so when any Auth key was found, entries that
				// already had other keys are dropped. The converted table is not saved here.
				htSubs.clear();
				Enumeration<String> ks = tmp.keys();
				Enumeration<Vector<SubAgent>> elms = tmp.elements();
				String elm1;
				Vector<SubAgent> tmpv1;
				while (ks.hasMoreElements()) {
					elm1 = ks.nextElement();
					tmpv1 = elms.nextElement();
					try {
						htSubs.put(elm1, tmpv1);
					} catch (Exception e1) {
						// не смогли сохранить новый объект
					}
				}
			}
		}
		return htSubs;
	}

	public void saveSubs() {
		save(NAME_AUTHSUBS, htsb());
	}

	/**
	 * For an unknown account, an empty vector is created and stored in memory. The returned vector
	 * is the live one, so changes the caller makes go straight into the table.
	 */
	public Vector<SubAgent> getSubsForAuth(Auth a) {
		Vector<SubAgent> sb = htsb().get(
				String.valueOf(a.getId()));
		if (sb == null) {
			sb = new Vector<SubAgent>();
			htsb().put(String.valueOf(a.getId()), sb);
		}
		return sb;
	}

	/**
	 * Joins every account's list into a new vector; the SubAgent objects are shared with the
	 * table. Duplicates by id are then removed.
	 */
	public Vector<SubAgent> getAllSubagents() {
		Vector<SubAgent> res = new Vector<SubAgent>();
		Vector<SubAgent> tmp;
		Enumeration<Vector<SubAgent>> e = htsb().elements();
		while (e.hasMoreElements()) {

			tmp = e.nextElement();
			res.addAll(tmp);
		}

		deleteCopies(res);
		return res;
	}

	/**
	 * Walks from the end and keeps the last occurrence of each id. For example, ids [5, 7, 5]
	 * become [7, 5], because the 5 at index 0 is removed.
	 */
	private void deleteCopies(Vector<SubAgent> subs) {
		Hashtable<Integer, SubAgent> hash = new Hashtable<Integer, SubAgent>();
		SubAgent sa;
		for (int i = subs.size() - 1; i >= 0; i--) {
			sa = subs.elementAt(i);
			if ((hash.containsKey(sa.id))) {
				subs.removeElementAt(i);
			} else {
				hash.put(sa.id, sa);
			}
		}

	}

	/**
	 * Rebuilds the deduplicated list on every call and searches it from the end.
	 */
	public SubAgent getSubById(int id) {
		Vector<SubAgent> tmp = getAllSubagents();

		for (int i = tmp.size() - 1; i >= 0; i--) {
			if ((tmp.elementAt(i).id) == id) {
				return tmp.elementAt(i);
			}
		}
		return null;
	}

	// Запомнить какие субагенты отмечены для показа баланса
	public void saveChecked() {
		// getAllSubagents returns the live SubAgent objects, so this records their current
		// showBalance flags.
		Vector<SubAgent> v = getAllSubagents();
		SubAgent tmp;
		checkedSubs.clear();
		for (int i = 0; i < v.size(); i++) {
			tmp = v.elementAt(i);
			if (tmp.showBalance == true) {
				checkedSubs.put(tmp.id, tmp.id);
			}
		}
	}

	// Установить новые, теоретически появившиеся, субагенты
	public void loadChecked() {
		// This only sets flags to true and never clears them. Carrying flags over to a newly
		// loaded list therefore needs saveChecked to have run on the old list first.
		Vector<SubAgent> v = getAllSubagents();
		SubAgent tmp;
		for (int i = 0; i < v.size(); i++) {
			tmp = v.elementAt(i);
			if (checkedSubs.containsKey(tmp.id)) {
				tmp.showBalance = true;
			}
		}
	}

	// Терминалы
	@SuppressWarnings("unchecked")
	private Vector<TerminalView> trms() {
		if (vTrms == null) {
			vTrms = (Vector<TerminalView>) initVector(Safe.NAME_TERMINALS);
		}
		return vTrms;
	}

	void saveTerminals() {
		save(Safe.NAME_TERMINALS, trms());
	}

	/**
	 * The Vector is new but holds the same TerminalView objects. Removing an entry from it leaves
	 * storage untouched, but changing a view's fields does not.
	 */
	public Vector<TerminalView> getCopyTerminals() {
		Vector<TerminalView> res = new Vector<TerminalView>();
		res.addAll(trms());
		return res;
	}

	public synchronized Vector<TerminalView> getObservedTerminals() {
		Vector<TerminalView> res = new Vector<TerminalView>();
		Vector<TerminalView> trms = getCopyTerminals();
		for (int i = 0; i < trms.size(); i++) {
			if (trms.elementAt(i).isObserved) {
				res.add(trms.elementAt(i));
			}
		}
		return res;
	}

	/**
	 * Returns the first view with a matching id and skips null entries.
	 */
	public TerminalView getTerminal(int id) {
		Vector<TerminalView> tvs = getCopyTerminals();
		TerminalView view;
		if (tvs != null) {
			for (int i = 0; i < tvs.size(); i++) {
				view = tvs.elementAt(i);
				if (view != null) {
					if (view.getId() == id) {
						return view;
					}
				}
			}
		}
		return null;
	}

	/**
	 * There is no duplicate check, and nothing is saved until saveTerminals or save() runs.
	 */
	public void addTerminal(TerminalView tv) {
		trms().addElement(tv);
	}

	/**
	 * Removes every entry with that id. Walking backward keeps removals from shifting entries not
	 * yet visited.
	 */
	public void removeTerminal(int terminalId) {
		Vector<TerminalView> v = trms();
		for (int i = v.size() - 1; i >= 0; i--) {
			if ((v.elementAt(i).getId()) == terminalId) {
				v.removeElementAt(i);
			}
		}
	}

	public void removeTerminals(Vector<TerminalView> tv) {
		for (int i = tv.size() - 1; i >= 0; i--) {
			removeTerminal(tv.elementAt(i).getId());
		}
	}

	@SuppressWarnings("unchecked")
	private Hashtable<Integer, Balance> bals() {
		if (htBals == null) {
			htBals = (Hashtable<Integer, Balance>) initHashtable(NAME_BALANCE);
		}
		return htBals;
	}

	void saveBalances() {
		save(NAME_BALANCE, bals());
	}

	/**
	 * Keeps one Balance object per agent id and updates an existing one in place. Nothing is
	 * written to the file here.
	 */
	public void addBalance(Balance b) {
		Balance tmp = getBalance(b.getAgentId());
		if (tmp == null)
			tmp = b;
		else
			tmp.copyFrom(b);
		bals().put(tmp.getAgentId(), tmp);
	}

	public Balance getBalance(int id) {
		return bals().get(id);
	}

	@SuppressWarnings("unchecked")
	private Hashtable<Integer, String> errs() {
		if (htErrs == null) {
			htErrs = (Hashtable<Integer, String>) initHashtable(NAME_RESULTS);
		}
		return htErrs;
	}

	void saveResultCodes() {
		save(NAME_RESULTS, errs());
	}

	public String getResult(int r) {
		return errs().get(r);
	}

	public void addResult(int id, String r) {
		errs().put(id, r);
	}

	@SuppressWarnings("unchecked")
	private Hashtable<Integer, String> prvs() {
		if (htPrvs == null) {
			htPrvs = (Hashtable<Integer, String>) initHashtable(NAME_PROVIDERS);
		}
		return htPrvs;
	}

	void saveProviders() {
		save(Safe.NAME_PROVIDERS, prvs());
	}

	public String getProvider(int id) {
		return prvs().get(id);
	}

	public void addProvider(int id, String s) {
		prvs().put(id, s);
	}

	/**
	 * Returns a separate table, so the caller's changes do not reach the stored providers.
	 */
	public Hashtable<Integer, String> getProviders() {
		final Hashtable<Integer, String> ht = new Hashtable<Integer, String>();
		ht.putAll(prvs());
		return ht;
	}

	/**
	 * Unlike addProvider, this writes the emptied table at once.
	 */
	public void clearProviders() {
		prvs().clear();
		saveProviders();
	}

	/**
	 * Each call reads the file, writes it back, and returns a newly deserialized vector, so
	 * changes to the returned vector are not stored.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Cashout> getCashouts() {
		return (Vector<Cashout>) initVector(NAME_TEMP_CASHOUTS);
	}

	@SuppressWarnings("unchecked")
	public Vector<FoundPayment> getPayments() {
		return (Vector<FoundPayment>) initVector(NAME_TEMP_PAYMENTS);
	}

	public void setGMT(int savedGMT) {
		putValue(Safe.CUSTOM_GMT, savedGMT);
	}

	/**
	 * If the stored value is a Long, the failed cast leads to the catch block, which stores it as
	 * an Integer. For example, Long 10800000 becomes Integer 10800000.
	 */
	public int getGMT() {
		int i;
		try {
			Integer gmt = (Integer) getValueById(Safe.CUSTOM_GMT);
			if (gmt == null) {
				Calendar c = Calendar.getInstance();
				gmt = c.getTimeZone().getRawOffset();
				putValue(Safe.CUSTOM_GMT, gmt);
			}
			i = gmt;
		} catch (Exception e) {
			// значение могло быть сохранено как Long - переводим в Integer
			Long gmt = (Long) getValueById(Safe.CUSTOM_GMT);
			Integer converted = gmt.intValue();
			putValue(Safe.CUSTOM_GMT, converted);
			i = converted;
		}
		return i;
	}



}
