/*
 * Runs one background worker thread that takes queued actions and turns each into an XML request
 * built by NodeFactory and sent through SimpleSocket. Each reply is parsed by XMLParser, which is
 * given this App as its NetworkListener, so the on* methods write results into Safe and
 * LastResults while the parse runs. mapError turns socket and parser codes into the RESULT_*
 * constants, and processMessage passes that code, with errDesc or the found lists, to the caller's
 * ICallback. errDesc, isCanceled, async and forsubs are shared between the enqueueing threads, the
 * worker and the listener callbacks. setHosts must be called before any queued action runs,
 * because every request uses mSocket.
 */
package ru.valrilix.settings;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import ru.valrilix.network.Node;
import ru.valrilix.network.NodeFactory;
import ru.valrilix.network.SimpleSocket;
import ru.valrilix.network.XMLInputStream;
import ru.valrilix.transport.AgentInfo;
import ru.valrilix.transport.AsyncQuery;
import ru.valrilix.transport.Auth;
import ru.valrilix.transport.Balance;
import ru.valrilix.transport.Cashout;
import ru.valrilix.transport.CashoutSearchParams;
import ru.valrilix.transport.DateContainer;
import ru.valrilix.transport.FoundPayment;
import ru.valrilix.transport.PaymentSearchParams;
import ru.valrilix.transport.PersonInfo;
import ru.valrilix.transport.ProviderInfo;
import ru.valrilix.transport.ReqLog;
import ru.valrilix.transport.ReqParams;
import ru.valrilix.transport.ReqProcess;
import ru.valrilix.transport.ResultCode;
import ru.valrilix.transport.SettingsTime;
import ru.valrilix.transport.SubAgent;
import ru.valrilix.transport.Terminal;
import ru.valrilix.transport.TerminalInfo;
import ru.valrilix.transport.TerminalStatisticalData;
import ru.valrilix.transport.TerminalStatus;
import ru.valrilix.transport.TerminalView;
import ru.valrilix.transport.TerminalsCash;
import ru.valrilix.transport.TerminalsSettings;
import ru.valrilix.transport.ZReportParams;
import ru.valrilix.utils.SABLogic;
import ru.valrilix.utils.TimeUtils;

/**
 * Abstract: a subclass supplies trackingEnabled and getCurrNameById. The single instance is
 * published through getInstance once onCreate has run.
 */
public abstract class App extends Application
	implements Runnable, NetworkListener {

	/**
	 * Result codes passed as the first argument of ICallback.message. 0 means success, and the
	 * codes from 2 to 7 come out of mapError.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_ASYNC = 1;

	public static final int RESULT_ERROR_PROTOCOL_ACTION = 2;
	public static final int RESULT_ERROR_PROTOCOL_REQUEST = 3;
	public static final int RESULT_ERROR_SOCKET = 4;
	public static final int RESULT_ERROR_CANCELED = 5;
	public static final int RESULT_ERROR_USER_DESCRIPTION = 6;
	public static final int RESULT_ERROR_UNKNOWN = 7;

	public static final String ERROR_INPUT_STREAM_IS_NULL = "InputStream is null";
	public static final String ERROR_NOT_OBSERVER = "Not observer";
	public static final String ERROR_TERMINAL_DETAIL_NOT_FOUND =
		"Detail not found";

	/**
	 * Action codes stored with each queued message and dispatched by processMessage.
	 * ACTION_REFRESH and ACTION_LIST are also broadcast to every registered listener.
	 */
	public static final int ACTION_EDIT_AUTH = 1;
	public static final int ACTION_ADD_AUTH = 2;
	public static final int ACTION_GET_CASHOUTS = 3;
	public static final int ACTION_GET_PAYMENTS = 4;
	public static final int ACTION_REFRESH = 5;
	public static final int ACTION_UPDATE_PROVIDERS = 6;
	public static final int ACTION_RESTART_SOFTWARE = 7;
	public static final int ACTION_RESTART_TERMINAL = 8;
	public static final int ACTION_OFF_TERMINAL = 9;
	public static final int ACTION_REQUEST_ZREPORT = 10;
	public static final int ACTION_REQUEST_PROCESS = 11;
	public static final int ACTION_REQUEST_LOG = 12;
	public static final int ACTION_DETAIL = 13;
	public static final int ACTION_UPDATE_AGENTS = 14;
	public static final int ACTION_LIST = 15;

	public DateFormat dateFormat;
	public DateFormat timeFormat;

	/**
	 * Set in onCreate. The static track* methods dereference it, so they fail if they are called
	 * before onCreate.
	 */
	private static App instance;
	static final Object rootSync = new Object();

	private NodeFactory nodeFactory;
	private SimpleSocket mSocket;
	private XMLParser mParser;
	private Queue messageQueue = new Queue();
	private Thread thread;
	private boolean run;
	/**
	 * Registered listeners. regme and the run loop hold this vector's monitor, so registering
	 * cannot race with the worker deciding to stop.
	 */
	private Vector<ICallback> vicb = new Vector<ICallback>();
	private String version;
	private boolean isCanceled = false;
	/**
	 * Refresh interval in milliseconds, converted from the minutes setting once each time the
	 * worker thread starts.
	 */
	private int timeouts_refresh_interval;
	/**
	 * Per-request socket timeout in milliseconds. It is re-read on every loop pass, so a changed
	 * setting applies to the next request.
	 */
	private int timeouts_network_request;
	/**
	 * Last error text. It is cleared before each action and filled by onError, by parse exceptions
	 * or by mapError, then handed to callbacks.
	 */
	private String errDesc = null;
	private Safe safe;
    /**
     * When true, the next refresh pass asks for getAgents and rebuilds the subagent list instead
     * of asking each subagent's balance. It is reset at the end of _refresh.
     */
    private boolean forsubs = false;

    // refresh blocker
	private boolean mRefresh = false;

	private Action refreshAction;
	private Action listAction;

	private LastResults lastResults;
	/**
	 * Continuation query set by onAsync during a parse. sendAsync keeps sending follow-ups while
	 * it is non-null.
	 */
	private AsyncQuery async = null;

	public Safe getSafe() {
		return safe;
	}

	public static App getInstance() {
		return instance;
	}

	public LastResults getLastResults() { return lastResults; }

	/**
	 * Вызывается перед созданием Activity
	 */
	public void onCreate() {
		// The order matters: instance and safe must exist before LastResults and the worker use
		// them, and version must be known before NodeFactory is built. The thread starts last,
		// once every field is ready.
		super.onCreate();
        dateFormat = android.text.format.DateFormat.getDateFormat(this);
        timeFormat = android.text.format.DateFormat.getTimeFormat(this);
		run = true;
		instance = this;
		safe = new Safe(this);
		lastResults = new LastResults(safe);

		try {
			PackageInfo pinfo =
				getPackageManager().getPackageInfo(getPackageName(), 0);
			version = "QOM android v" + pinfo.versionName;
		}
		catch (Exception e) {
			// Any failure reading package info falls back to a fixed version string, so
			// NodeFactory always receives one.
			version = "QOM android v0.0";
		}

		nodeFactory = new NodeFactory(this, version);
		mParser = new XMLParser(this);

		start();
	}

	private void start() {
		run = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Устанавливает список хостов
	 */
	public void setHosts(String[] hosts) {
		// Replaces the socket. A request already in progress keeps the old socket only until it
		// next reads mSocket.
		mSocket = new SimpleSocket(hosts);
	}

	/**
	 * Регистрация классов, которые можно информировать
	 */
	public void regme(ICallback value) {
		// Adding under the vicb lock and restarting when run is false revives a worker that
		// stopped itself for lack of listeners.
		synchronized (vicb) {
			vicb.addElement(value);

			if (run == false) start();
		}
	}

	/**
	 * Отрегистрация класса от обработки событий
	 */
	public void unregme(ICallback value) {
		// No lock is taken here. Vector.remove is synchronized on the same vector, so it still
		// waits for the run loop's block.
		vicb.remove(value);
	}

	/**
	 * Runs on the worker thread. Listeners are called in registration order, and an exception from
	 * one skips the rest and is caught by run.
	 */
	private void callback(int message, Object params) {
		for (int i = 0; i < vicb.size(); i++)
			vicb.elementAt(i).message(message, params);
	}

	public String getCurrentGMT() {
		// Formats the GMT offset stored in Safe. ISOTime appends this text as the time zone
		// suffix.
		return TimeUtils.GMTFromMillis(safe.getGMT());
	}

	public String smartDateTime(long time) {

        // Integer division truncates now() down to a multiple of ONE_DAY_MILLIS. For example, now
        // = 2.5 days gives day = 2 days, so any later time shows only the clock time and any
        // earlier one shows the date.
        long day = TimeUtils.now()/DateContainer.ONE_DAY_MILLIS*DateContainer.ONE_DAY_MILLIS;
        return (time > day) ? TimeUtils.timeFromMillis(time, true) : TimeUtils.dateFromMillis(time);
    }

	/**
	 * Поток андроида
	 */
	@Override
	public void run() {
		// Minutes to milliseconds, e.g. a setting of 5 gives 5*1000*60 = 300000.
		timeouts_refresh_interval =
			safe.getTimeoutSetting(SettingsTime.SETTINGS_REQUEST_INTERVAL).getVal() * 1000 * 60;
		// The automatic refresh is queued with a null callback, so processMessage takes the branch
		// that saves Safe instead of answering a caller.
		refreshAction = new Action(timeouts_refresh_interval) {
			@Override
			protected void action() {
				messageQueue.addMessage(ACTION_REFRESH, null, null);
			}
		};
		// Does no network work. It only broadcasts ACTION_LIST to the listeners, directly on the
		// worker thread.
		listAction = new Action(10000) {
			@Override
			protected void action() {
				callback(ACTION_LIST, null);
			}
		};

		long pause = System.currentTimeMillis();

		while (run) {
			// The worker stops itself at once when no callback has been registered for more than
			// 5 seconds. The pause mark is refreshed on every pass while at least one listener
			// exists. regme() restarts the thread when run is false; holding vicb keeps it from
			// registering between the check and the stop.
			synchronized (vicb) {
				if (vicb.size() > 0)
					pause = System.currentTimeMillis();

				if (System.currentTimeMillis()-pause > 5000) {
					run = false;
					break;
				}
			}

			timeouts_network_request =
				safe.getTimeoutSetting(SettingsTime.SETTINGS_REQUEST_TIMEOUT).getVal() * 1000;

			try {
				// Both actions are polled on every pass. The 1000 passed to waitMessage keeps the
				// passes going even when no message arrives.
				refreshAction.check();
				listAction.check();

				Queue.Message m = messageQueue.waitMessage(1000);

				if (m != null)
					processMessage(m.getAction(), m.getCallback(), m.getParams());
			}
			catch (Throwable e) {
				// Any Throwable from a single action is only printed, so the worker keeps serving
				// the queue.
				e.printStackTrace();
			}
		}
		System.out.println("App.run() exit");
		// Persists Safe once the worker has stopped for lack of listeners.
		safe.save();
	}

    /**
	 * Разбирает и выполняет поставленную в очередь задачу
	 */
	private void processMessage(int action, ICallback intf, Object params) {
		// errDesc and isCanceled are reset per action, so a cancel or an error from an earlier
		// action does not leak into this one. An unknown action code does nothing.
		int i = 0;
		errDesc = null;
		isCanceled = false;

		switch (action) {
			case ACTION_EDIT_AUTH:
				i = _checkAuth((Auth)params);

				// The authorization is stored only when the server check returned 0. On failure
				// the caller gets the code plus errDesc.
				if (i == 0) safe.editAuthById((Auth)params);
				if (intf != null) intf.message(i, errDesc);
				break;

			case ACTION_ADD_AUTH:
				i = _checkAuth((Auth)params);

				if (i == 0)
					safe.addAuth((Auth)params);

				if (intf != null) intf.message(i, errDesc);
				break;

			case ACTION_GET_CASHOUTS:
				i = _getCashouts((CashoutSearchParams)params);

				// Cashout and payment searches answer with the list LastResults collected during
				// the parse, not with errDesc.
				if (intf != null) intf.message(i,
					lastResults.cashouts());
				break;

			case ACTION_GET_PAYMENTS:
				i = _getPayments((PaymentSearchParams)params);

				if (intf != null) intf.message(i,
					lastResults.payments());
				break;

			case ACTION_REFRESH:
				try {
					// A refresh with a callback counts as user-started, which clears the observed
					// flags in _refresh. Every refresh that does not throw is then broadcast to
					// all listeners, whatever its result.
					i = _refresh(intf != null);

					if (intf != null) intf.message(i, null); else safe.save();

					callback(ACTION_REFRESH, null);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case ACTION_UPDATE_PROVIDERS:
				i = _refreshProviders();

				if (intf != null) intf.message(i, errDesc);
				break;

			case ACTION_RESTART_SOFTWARE:
				i = _restartSoftware((ReqParams)params);

				if (intf != null) intf.message(i, errDesc);
				break;

			case ACTION_RESTART_TERMINAL:
				i = _restartTerminal((ReqParams)params);

				if (intf != null) intf.message(i, errDesc);
				break;

			case ACTION_OFF_TERMINAL:
				i = _offTerminal((ReqParams)params);

				if (intf != null) intf.message(i, errDesc);
				break;

			case ACTION_REQUEST_ZREPORT:
				i = _requestZReport((ZReportParams)params);

				if (intf != null) intf.message(i, errDesc);
				break;

			case ACTION_REQUEST_PROCESS:
				i = _requestProcess((ReqProcess)params);

				if (intf != null) intf.message(i, errDesc);
				break;

			case ACTION_REQUEST_LOG:
				i = _requestLog((ReqLog)params);

				if (intf != null) intf.message(i, errDesc);
				break;

			case ACTION_DETAIL:
				i = _getDetail((Integer)params);

				if (intf != null) intf.message(i, errDesc);
				break;

			case ACTION_UPDATE_AGENTS:
				i = _refreshAgents();

				if (intf != null) intf.message(i, errDesc);
				break;
		}
	}

	/**
	 * Отмена операции
	 */
	public void cancelNetworkOperation() {
		// Called from another thread. isCanceled is read by mapError and sendAsync, and clearing
		// async lets sendAsync's loop end. The interrupt breaks the worker out of a blocking wait.
		System.out.println("App.cancelNetworkOperation()");
		isCanceled = true;
		if (mSocket != null) mSocket.cancel();

		thread.interrupt();
		async = null;
	}

	/**
	 * Преобразование кода из SimpleSocket
	 * в константы класса
	 */
	private int mapError(int i) {

		// A nonzero socket code never reaches the parser. RESULT_OTHER_EXCEPTION maps to
		// RESULT_ERROR_UNKNOWN and every other nonzero code maps to RESULT_ERROR_SOCKET.
		if (i == SimpleSocket.RESULT_CANCEL)
            return RESULT_ERROR_CANCELED;

        System.out.println("App.mapError() before " + i);

		if (i != 0) {
			if (i == SimpleSocket.RESULT_OTHER_EXCEPTION) return RESULT_ERROR_UNKNOWN;
			return RESULT_ERROR_SOCKET;
		}

		// On socket success the reply is parsed, and the parser's code is mapped: 0 to OK, -1 to a
		// user description, -2 to a protocol-request error and -3 to unknown. Any other value,
		// including a parse exception's RESULT_ERROR_UNKNOWN when not canceled, becomes
		// RESULT_ERROR_SOCKET.
		i = parse(mSocket.getInputStream());
		System.out.println("App.mapError() after " + i);

		// A parse failure during a cancel is reported as a cancel rather than as a failure.
		if (i == RESULT_ERROR_UNKNOWN && isCanceled)
			return RESULT_ERROR_CANCELED;
		if (i == RESULT_OK) return RESULT_OK;
		if (i == -1) {
			errDesc = ERROR_INPUT_STREAM_IS_NULL;
			return RESULT_ERROR_USER_DESCRIPTION;
		}
		if (i == -2) return RESULT_ERROR_PROTOCOL_REQUEST;
		if (i == -3) return RESULT_ERROR_UNKNOWN;
		return RESULT_ERROR_SOCKET;
	}

	public String ISOTime(long millis) {
		// The fields are taken in UTC and zero-padded, then the Safe GMT suffix is appended. For
		// example, millis 0 gives "1970-01-01T00:00:00" followed by getCurrentGMT().
		Calendar c =
			Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(new Date(millis));
		StringBuffer sb = new StringBuffer();
		sb.append(format(String.valueOf(c.get(Calendar.YEAR)), 4)).append('-');
		sb.append(
			format(String.valueOf(c.get(Calendar.MONTH) + 1), 2)).append('-');
		sb.append(format(String.valueOf(c.get(Calendar.DATE)), 2)).append('T');
		sb.append(
			format(String.valueOf(c.get(Calendar.HOUR_OF_DAY)), 2)).append(':');
		sb.append(format(String.valueOf(c.get(Calendar.MINUTE)), 2)).append(
			':');
		sb.append(format(String.valueOf(c.get(Calendar.SECOND)), 2));
		sb.append(getCurrentGMT());
		return sb.toString();
	}

	/**
	 * Left-pads with zeros to the given length, e.g. ("7", 2) gives "07". A string already at or
	 * over the length is returned unchanged, e.g. ("12345", 4).
	 */
	private static String format(String src, int length) {
		if (src.length() != length) {
			StringBuffer sb = new StringBuffer(length);

			while (sb.length() < length - src.length())
				sb.append('0');

			sb.append(src);
			src = sb.toString();
		}

		return src;
	}

	
	
	/**
	* Проверяет и сохраняет авторизацию
	*/
	public void editAuth(ICallback intf, Auth a) {
		messageQueue.addMessage(ACTION_EDIT_AUTH, intf, a);
	}

	/**
	* Проверяет и добавляет авторизацию
	*/
	public void addAuth(ICallback intf, Auth a) {
		messageQueue.addMessage(ACTION_ADD_AUTH, intf, a);
	}

	private int _checkAuth(Auth a) {
		// The agent id is reset so the getAgentInfo answer, handled by onAgentInfo, fills it anew.
		// One request checks balance, person info and agent info together.
		a.agentId = 0;
		Node request = nodeFactory.getRequestTemplate(a);

		request.addNode(nodeFactory.getBalanceRequest());
		request.addNode("persons").addNode("getPersonInfo");
		request.addNode("agents").addNode("getAgentInfo");

		int i = mSocket.send(nodeFactory.compileNode(request),
			timeouts_network_request);
		i = mapError(i);

		// The check reads bit 1 of a.reservedInt1, which onPersonInfo sets on
		// nodeFactory.current() for role 9. For example, a value of 3 passes and a value of 2 is
		// rejected with ERROR_NOT_OBSERVER, unless the server already supplied an error text.
		if (i == 0 && (a.reservedInt1 & 1) == 1)
			return 0;
		else
        if (i == 0) {
			if (errDesc == null) errDesc = ERROR_NOT_OBSERVER;
			i = RESULT_ERROR_USER_DESCRIPTION;
		}

		return i;
	}

	/**
	* Удаляет авторизацию, а так же все найденные активности
	*/
	public void delAuth(int num) {
		// Runs on the caller's thread, not through the queue. After deleting the authorization it
		// removes every terminal in the copy Safe returns, not just this authorization's.
		Auth a = safe.getAuthById(num);

		if (a != null) {
			safe.delAuth(a);
			safe.removeTerminals(safe.getCopyTerminals());
		}
	}

	/**
	* Возвращает список найденных инкассаций
	*/
	public Vector<Cashout> getFoundCashouts() {
		return lastResults.cashouts();
	}

	/**
	* ищет инкассации
	*/
	public void getCashouts(ICallback intf, CashoutSearchParams csp) {
		messageQueue.addMessage(ACTION_GET_CASHOUTS, intf, csp);
	}

	private int _getCashouts(CashoutSearchParams csp) {
		Node request = nodeFactory.getRequestTemplate(csp.auth);
		Node reports = new Node("reports");
		request.addNode(reports);
		Node cashouts = new Node("getCashouts");
		reports.addNode(cashouts);
		// The period start is the date part plus the time part (bd + bt), and the end likewise (ed
		// + et), each sent as ISOTime.
		cashouts.addNode("date-from", ISOTime(csp.period.bd + csp.period.bt));
		cashouts.addNode("date-to", ISOTime(csp.period.ed + csp.period.et));

		// A terminal filter is added only for a positive id. 0 means all terminals, which the
		// tracking label also reports.
		if (csp.terminal > 0)
			cashouts.addNode("terminal-id", csp.terminal);

		// Results are reset before sending because onCashouts appends to them while the reply is
		// parsed.
		lastResults.cashoutsAuthId = csp.auth.getId();
		lastResults.startCashouts();

		long time = System.currentTimeMillis();
		int code = mSocket.send(nodeFactory.compileNode(request),
			timeouts_network_request);
		code = mapError(code);
		long delta = System.currentTimeMillis() - time;
        // The tracked label carries "0" on success or the error text. Timing covers only this one
        // request.
        String result = code == RESULT_OK ? "0" : errDesc;
        trackTiming("network request", delta, "get cashouts", "cashouts: " + lastResults.cashouts().size() + ", result: " + result +
                ", period: " + csp.period.getContainer() + ", terminal: " + (csp.terminal == 0 ? "all" : "present"));

		return code;
	}

	/**
	* Возвращает список найденных платежей
	*/
	public Vector<FoundPayment> getFoundPayments() {
		return lastResults.payments();
	}

	/**
	* ищет платежи
	*/
	public void getPayments(ICallback intf, PaymentSearchParams psp) {
		messageQueue.addMessage(ACTION_GET_PAYMENTS, intf, psp);
	}

	private int _getPayments(PaymentSearchParams psp) {
		Node request = nodeFactory.getRequestTemplate(psp.auth);
		Node reports = new Node("reports");
		request.addNode(reports);
		Node payments = new Node("getPayments");
		reports.addNode(payments);
		// The payment search runs in async mode. A reply may carry a continuation that onAsync
		// stores for sendAsync to follow.
		payments.addAttribute("mode", "async");
		payments.addNode("date-from", ISOTime(psp.period.bd + psp.period.bt));
		payments.addNode("date-to", ISOTime(psp.period.ed + psp.period.et));

		// Each filter is sent only when it is set: a positive id, or an account that is neither
		// null nor empty.
		if (psp.terminal > 0)
			payments.addNode("terminal", psp.terminal);

		if (psp.account != null && psp.account.length() > 0)
			payments.addNode("account-number", psp.account);

		if (psp.provider > 0)
			payments.addNode("provider", psp.provider);

		if (psp.txn > 0)
			payments.addNode("trm-txn-id", psp.txn);

		lastResults.paymentsAuthId = psp.auth.getId();
		lastResults.startPayments();

		long time = System.currentTimeMillis();
		int code = mSocket.send(nodeFactory.compileNode(request),
			timeouts_network_request);
		code = mapError(code);

		// Follow-ups are sent only after a successful first reply, and the tracked delta covers
		// the whole chain.
		if (code == 0) code = sendAsync(psp.auth);

        long delta = System.currentTimeMillis() - time;
        String result = code == RESULT_OK ? "0" : errDesc;
        trackTiming("network request", delta, "get payments", "payments: " + lastResults.payments().size() + ", result: " + result +
                ", period: " + psp.period.getContainer() + ", terminal: " + (psp.terminal == 0 ? "all" : "present") +
                ", account: " + ((psp.account == null || psp.account.length() == 0) ? "all" : "present") + ", provider: " +
                (psp.provider == 0 ? "all" : "present") + ", txn: " + (psp.txn == 0 ? "all" : "present"));

		return code;
	}

	private int sendAsync(Auth a) {
		// Each loop sends the stored continuation, clearing async first so the loop goes on only
		// if the new reply sets it again through onAsync. A cancel is checked before and after
		// every send.
		while (async != null) {
			if (isCanceled) {
                errDesc = "-5: canceled request";
                return RESULT_ERROR_CANCELED;
            }

			Node request = nodeFactory.getRequestTemplate(a);
			Node reports = new Node("reports");
			request.addNode(reports);
			reports.addNode(async.getNode());

			async = null;
			int i = mSocket.send(nodeFactory.compileNode(request),
				timeouts_network_request);
			i = mapError(i);

			if (isCanceled) {
				errDesc = "-5: canceled request";
				return RESULT_ERROR_CANCELED;
			}
			// The first failing follow-up ends the chain with its mapped code. Payments already
			// collected stay in LastResults.
			if (i != 0) return i;
		}

        // A cancel clears async and so ends the loop, and this check then turns that exit into a
        // cancel result.
        if (isCanceled) {
            errDesc = "-5: canceled request";
            return RESULT_ERROR_CANCELED;
        }

		return RESULT_OK;
	}

	/**
	* функция обновления активных терминалов
	*/
	public void refresh(ICallback intf) {
		System.out.println("App.refresh()");
		messageQueue.addMessage(ACTION_REFRESH, intf, null);
	}

    /**
     * функция обновления списка активных Subagents
     */
    public void refreshForSubagents(ICallback intf) {
        // Set on the caller's thread and read by the worker when the queued refresh runs.
        forsubs = true;
        messageQueue.addMessage(ACTION_REFRESH, intf, null);
    }

    public boolean isRefresh() {
		return mRefresh;
	}

	private int _refresh(boolean isUser) {
		// A pass started from inside another one is the retry below: it fetches no subagent lists.
		boolean retry = mRefresh;
		mRefresh = true;
		int res = 0;

		try {
            int authCount = safe.getAuthCount();

            // When SABLogic finds more roots than there are authorizations, the temporary subagent
            // list is cleared and copied to the working list before the pass.
            if (SABLogic.getInstance().findRoots().size() > authCount) {
                safe.clearTempSubagents();
                safe.copySubagentsToWork();
                safe.saveChecked();
            }

			Vector<TerminalView> trms = safe.getObservedTerminals();

			// Only a user refresh clears the observed flags, before any request is sent.
			if (isUser)
				for (int i = 0; i < trms.size(); i ++)
					trms.elementAt(i).isObserved = false;

			// Paired with the loadChecked in the inner finally, so the checked state is restored
			// after the pass even if a request throws.
			safe.saveChecked();
			try {
                System.out.println("App._refresh() checkpoint 1 ");
                // Outside a retry, any active authorization with no subagents forces a subagent
                // fetch. For example, two active authorizations, one with none, set forsubs.
                if (forsubs == false && !retry) {
                    System.out.println("App._refresh() checkpoint 2 ");
                    for (int i = 0; i < authCount; i++) {
                        Auth a = safe.getAuthByIndex(i);

                        if (a.active)
                            forsubs |= (safe.getSubsForAuth(a).size() == 0);
                    }
                }

                if (forsubs) {
                    System.out.println("App._refresh() checkpoint 3 ");
                    // The temporary list is emptied so that onSubagent fills it from this pass's
                    // getAgents replies.
                    safe.clearTempSubagents();
                }

				for (int i = 0; i < authCount; i++) {
					Auth a = safe.getAuthByIndex(i);
		
					if (a.active) {
                        System.out.println("App._refresh() checkpoint *4 ");
						Node request = nodeFactory.getRequestTemplate(a);
						Node agents = new Node("agents");

						// Agent info is fetched only while the authorization has no agent id, so
						// the first refresh fills it through onAgentInfo.
						if (a.agentId < 1) agents.addNode("getAgentInfo");

						agents.addNode("getBalance");

                        if (forsubs) {
                            System.out.println("App._refresh() checkpoint *5 ");
                            agents.addNode("getAgents");
                        } else {
                            System.out.println("App._refresh() checkpoint *6 ");
                            Vector<SubAgent> subs = safe.getSubsForAuth(a);

                            // Without a subagent fetch, a target-agent balance request is added
                            // for each subagent flagged showBalance.
                            for (int z = 0; z < subs.size(); z++)
                                if (subs.elementAt(z).showBalance) {
                                    Node sub = new Node("getBalance");
                                    sub.addNode("target-agent", subs.elementAt(z).id);
                                    agents.addNode(sub);
                                }
                        }

						request.addNode(agents);
						Node reports = new Node("reports");
						reports.addNode("getTerminalsStatus");

						// Terminal cash is requested only when either the count or the sum display
						// setting is on.
						if (safe.getBooleanById(Safe.SHOW_NCOUNT) ||
							safe.getBooleanById(Safe.SHOW_SUMM))
							reports.addNode("getTerminalsCash");

						request.addNode(reports);

                        System.out.println("App._refresh() checkpoint *7 ");
						// Result-code texts are fetched while Safe has no text stored for 202.
						// onError needs them to describe positive error ids.
						if (safe.getResult(202) == null)
							request.addNode("system").addNode("getResultCodes");

                        long time = System.currentTimeMillis();
						int z = mSocket.send(nodeFactory.compileNode(request),
							timeouts_network_request);
                        long delta = System.currentTimeMillis() - time;
                        int xtrms = safe.getObservedTerminals().size();
						z = mapError(z);
						// Mapped codes are summed, so any failing authorization makes res nonzero,
						// e.g. 0 + 4 = 4.
						res += z;

                        String result = z == RESULT_OK ? "0" : errDesc;
                        trackTiming("network request", delta, "refresh balance and terminals status", (isUser ? "user, " : "auto, ") +
                                "terminals: " + xtrms + ", result: " + result);

						if (z == 0) {
                            safe.saveTerminals();
                            System.out.println("App._refresh() checkpoint *8 ");
                        }

                        // Запрашиваем детальную информацию
						request = nodeFactory.getRequestTemplate(a);
						Vector<TerminalView> trms1 = safe.getObservedTerminals();
						Node terminals = new Node("terminals");
						reports = new Node("reports");

						for (int z1 = 0; z1 < trms1.size(); z1 ++) {
							if (trms1.elementAt(z1).detailIsSetted == false)
								terminals.addNode("getTerminals").addNode(
									"target-terminal",
									String.valueOf(trms1.elementAt(z1).getId()));
							if (trms1.elementAt(z1).isSettingSetted() == false)
								reports.addNode("getTerminalsSettings").addNode(
									"target-terminal",
									String.valueOf(trms1.elementAt(z1).getId()));
						}

                        boolean xr = false;
						// The request is sent only if at least one section got a child, so nothing
						// is sent when every terminal is complete.
						if (terminals.size() > 0) {
							request.addNode(terminals);
                            xr = true;
                        }
						if (reports.size() > 0) {
							request.addNode(reports);
                            xr = true;
                        }

                        System.out.println("App._refresh() checkpoint *8 ");
						if (xr) {
                            System.out.println("App._refresh() checkpoint *9 ");
							z = mSocket.send(nodeFactory.compileNode(request),
								timeouts_network_request);
							if (mapError(z) == 0) safe.saveTerminals();
						}
					} //endif (a.active)
				}

                System.out.println("App._refresh() checkpoint *10 ");
                if (forsubs) {
                    System.out.println("App._refresh() checkpoint *11 res = " + res);
                    // The temporary subagent list replaces the working one only when every
                    // authorization succeeded. Otherwise one retry runs with forsubs off.
                    if (res == 0)
                        safe.copySubagentsToWork();
                    else { // loop
                        System.out.println("App._refresh() !!!!!!!!!!!!!!!!!!!!!!!!!!!! loop");
                        forsubs = false;
                        // The nested call sees mRefresh true, so it skips the subagent check. Its
                        // own result is discarded, and this pass's nonzero sum is returned.
                        _refresh(false);
                    }

                    SABLogic.getInstance().subAgentsIsChanged();
                }

                System.out.println("App._refresh() checkpoint *12 ");

			} finally { safe.loadChecked(); }
		}
		finally {
            mRefresh = false;
        }

        // Reached only when no exception escaped the pass, so a throwing pass leaves forsubs as it
        // was.
        forsubs = false;
		return res;
	}

	/**
	 * Вызывает функцию подробной информации для указанного терминала
	 */
	public void getDetail(ICallback intf, int trmId) {
		messageQueue.addMessage(ACTION_DETAIL, intf, trmId);
	}

	/**
	 * Выполняет подробный запрос по терминалу
	 */
	private int _getDetail(int trm) {

		// Each authorization is tried in turn until one yields a fully set terminal view. With no
		// authorizations it goes straight to not found.
		for (int i = 0; i < safe.getAuthCount(); i ++)

			try {
				Node request = nodeFactory.getRequestTemplate(safe.getAuthByIndex(i));
				Node reports = request.addNode("reports");
				Node terminals = request.addNode("terminals");
				// One request asks for status, terminal record, info, settings, statistics and
				// cash of the same terminal.
				reports.addNode("getTerminalsStatus").addNode("target-terminal", String.valueOf(trm));
				terminals.addNode("getTerminals").addNode("target-terminal", String.valueOf(trm));
				terminals.addNode("getTerminalInfo").addNode("target-terminal", String.valueOf(trm));
				reports.addNode("getTerminalsSettings").addNode("target-terminal", String.valueOf(trm));
				reports.addNode("getTerminalsStatisticalData").addNode("target-terminal", String.valueOf(trm));
				reports.addNode("getTerminalsCash").addNode("target-terminal", String.valueOf(trm));

				int res = mSocket.send(nodeFactory.compileNode(request), timeouts_network_request);
				// Cleared after the send, so only errors reported while parsing this reply count
				// against this authorization.
				errDesc = null;
				res = mapError(res);

				// on error the next authorization is tried
				if (res == 0 && (errDesc == null || "".equals(errDesc))) {
					TerminalView tv = safe.getTerminal(trm);

					// On success, a terminal still not fully set makes Safe save what arrived, and
					// the next authorization is tried.
					if (tv != null && tv.isTerminalSetted()) {
						return res;
					} else safe.saveTerminals();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		errDesc = ERROR_TERMINAL_DETAIL_NOT_FOUND;

		return RESULT_ERROR_USER_DESCRIPTION;
	}

	/**
	* вызывает обновление поставщиков услуг
	* это нужно делать хотя бы один раз
	*/
	public void refreshProviders(ICallback intf) {
		messageQueue.addMessage(ACTION_UPDATE_PROVIDERS, intf, null);
	}

	private int _refreshProviders() {
		// Providers are fetched with the first stored authorization only.
		Auth a = safe.getAuthByIndex(0);
		Node request = nodeFactory.getRequestTemplate(a);
		Node providers = new Node("providers");
		request.addNode(providers);
		providers.addNode("getProviders");

		long time =  System.currentTimeMillis();
		int z = mSocket.send(
			nodeFactory.compileNode(request), timeouts_network_request);
		long delta = System.currentTimeMillis() - time;
		z = mapError(z);
		trackTiming("network request", delta, "get providers",
			"user, result: " + (z == 0 ? "0" : errDesc));

		return z;
	}

	/**
	 * Вызывает обновление списка агентов
	 */
	public void refreshAgents(ICallback intf) {
		messageQueue.addMessage(ACTION_UPDATE_AGENTS, intf, null);
	}

	/**
	 * Запрашивает список субагентов по всем авторизациям
	 */
	private int _refreshAgents() {
		int res = 0;
		boolean done = false;

		// saveChecked is paired with loadChecked in the outer finally, restoring that state even
		// when a request throws.
		safe.saveChecked();
		try {
			safe.clearTempSubagents();

			try {
				// Every authorization is queried, active or not, and the mapped codes are summed
				// as in _refresh.
				for (int i = 0; i < safe.getAuthCount(); i++) {
					Auth a = safe.getAuthByIndex(i);
					Node request = nodeFactory.getRequestTemplate(a);
					Node agents = new Node("agents");
					request.addNode(agents);

					if (a.agentId < 1) agents.addNode("getAgentInfo");

					agents.addNode("getAgents");

					long time =  System.currentTimeMillis();
					int z = mSocket.send(nodeFactory.compileNode(request), timeouts_network_request);
					long delta = System.currentTimeMillis() - time;
					z = mapError(z);
					String result = z == RESULT_OK ? "0" : errDesc;
					trackTiming("network request", delta, "get subagents", "user, subagents: " + safe.getAllSubagents().size() +
							", result: " + result);
					res += z;
				}
				done = true;
			} finally {
				// The temporary subagent list replaces the working one only when every
				// authorization succeeded and the loop was not ended early by an exception.
				if (res == 0 && done) {
					safe.copySubagentsToWork();
				}
			}

			// The change notice runs after both success and failure. An exception skips it and
			// propagates to run, which leaves the caller's callback uncalled.
			SABLogic.getInstance().subAgentsIsChanged();
		} finally { safe.loadChecked(); }

		return res;
	}

	/**
	 * попросить терминал перезагрузить qom
	 */
	public void restartSoftware(ICallback intf, ReqParams rp) {
		messageQueue.addMessage(ACTION_RESTART_SOFTWARE, intf, rp);
	}

	private int _restartSoftware(ReqParams rp) {
		// Terminal commands send one request naming the target terminal and return the mapped
		// code, with errDesc for the caller.
		Node request = nodeFactory.getRequestTemplate(rp.auth);

		Node log = request.addNode("terminals").addNode(
			"restartClientSoftware");

		log.addNode("target-terminal", rp.terminal);

		int i = mSocket.send(nodeFactory.compileNode(request),
			timeouts_network_request);

		return mapError(i);
	}

	/**
	* перезагрузит компьютер в терминале
	*/
	public void restartTerminal(ICallback intf, ReqParams rp) {
		messageQueue.addMessage(ACTION_RESTART_TERMINAL, intf, rp);
	}

	private int _restartTerminal(ReqParams rp) {
		Node request = nodeFactory.getRequestTemplate(rp.auth);
		Node log = request.addNode("terminals").addNode("rebootTerminal");
		log.addNode("target-terminal", rp.terminal);

		int i = mSocket.send(nodeFactory.compileNode(request),
			timeouts_network_request);

		return mapError(i);
	}

	/**
	* передает команду выключения компьютера терминалу
	*/
	public void offTerminal(ICallback intf, ReqParams rp) {
		messageQueue.addMessage(ACTION_OFF_TERMINAL, intf, rp);
	}

	private int _offTerminal(ReqParams rp) {
		Node request = nodeFactory.getRequestTemplate(rp.auth);
		Node log = request.addNode("terminals").addNode("disableTerminal");
		log.addNode("target-terminal", rp.terminal);

		int i = mSocket.send(nodeFactory.compileNode(request),
			timeouts_network_request);

		return mapError(i);
	}

	/**
	* просит прислать отчет
	*/
	public void requestZReport(ICallback intf, ZReportParams rp) {
		messageQueue.addMessage(ACTION_REQUEST_ZREPORT, intf, rp);
	}

	private int _requestZReport(ZReportParams rp) {
		Node request = nodeFactory.getRequestTemplate(rp.auth);
		Node log = request.addNode("terminals").addNode("requestZReport");
		log.addNode("target-terminal", rp.terminal);
		// The Z report request also carries the e-mail and the report id from ZReportParams.
		log.addNode("e-mail", rp.email);
		log.addNode("id", rp.id);

		int i = mSocket.send(nodeFactory.compileNode(request),
			timeouts_network_request);

		return mapError(i);
	}

	/**
	* просит список процессов
	*/
	public void requestProcess(ICallback intf, ReqProcess rp) {
		messageQueue.addMessage(ACTION_REQUEST_PROCESS, intf, rp);
	}

	private int _requestProcess(ReqProcess rp) {
		Node request = nodeFactory.getRequestTemplate(rp.auth);
		Node log = request.addNode("terminals").addNode("requestProcessList");
		log.addNode("target-terminal", rp.terminal);
		log.addNode("e-mail", rp.email);

		int i = mSocket.send(nodeFactory.compileNode(request),
			timeouts_network_request);

		return mapError(i);
	}

	/**
	 * просит лог терминала
	 */
	public void requestLog(ICallback intf, ReqLog rl) {
		messageQueue.addMessage(ACTION_REQUEST_LOG, intf, rl);
	}

	private int _requestLog(ReqLog rp) {
		Node request = nodeFactory.getRequestTemplate(rp.auth);
		Node log = request.addNode("terminals").addNode("requestLog");
		log.addNode("target-terminal", rp.terminal);
		log.addNode("e-mail", rp.email);
		// The log period follows the same pattern: bd + bt as the start and ed + et as the end,
		// each sent as ISOTime.
		log.addNode("date-from", ISOTime(rp.date.bd + rp.date.bt));
		log.addNode("date-to", ISOTime(rp.date.ed + rp.date.et));

		int i = mSocket.send(nodeFactory.compileNode(request),
			timeouts_network_request);

		return mapError(i);
	}

	/**
	* парсер ответа сервера
	*/
	private int parse(InputStream is) {
		int i;

		try {
			// The stream is closed in the finally even when parsing throws. Any exception becomes
			// RESULT_ERROR_UNKNOWN with its message as errDesc.
			XMLInputStream stream = new XMLInputStream(is);

			try {
				i = mParser.parse(stream);
			}
			finally {
				stream.close();
			}
		}
		catch (Exception e) {
			errDesc = e.getMessage();
			e.printStackTrace();
			i = RESULT_ERROR_UNKNOWN;
		}

		return i;
	}

	@Override
	public void onBalance(Balance b) {
		// The on* methods below are the listener side of parse: each stores one parsed element
		// into Safe, LastResults or the current authorization.
		safe.addBalance(b);
	}

	@Override
	public void onPersonInfo(PersonInfo pi) {
		// Reset first, so repeated replies do not accumulate. Role 9 adds 1, role 22 adds 2 and
		// right10150 adds 4, e.g. roles {9, 22} give 3.
		nodeFactory.current().reservedInt1 = 0;

		if (pi.roles.contains(9))
			nodeFactory.current().reservedInt1++;

		if (pi.roles.contains(22))
			nodeFactory.current().reservedInt1 += 2;

		if (pi.right10150)
			nodeFactory.current().reservedInt1 += 4;
	}

	@Override
	public void onTerminal(Terminal trm) {
		TerminalView tv = safe.getTerminal(trm.trm_id);

		// An unknown terminal is created and registered before its detail is set. Info,
		// statistics, cash and settings below only update terminals already known.
		if (tv != null) tv.setDetail(trm); else
		{
			TerminalView tv1 = new TerminalView();

			safe.addTerminal(tv1);

			tv1.setDetail(trm);
		}
	}

	@Override
	public void onTerminalInfo(TerminalInfo info) {
		TerminalView tv = safe.getTerminal(info.id);

		if (tv != null) tv.setInfo(info);
	}

	@Override
	public void onAgentInfo(AgentInfo ai) {
		Auth a = nodeFactory.current();
		// The alias is overwritten with the agent name on every agent info reply.
		a.agentId = ai.id;
		a.agentName = ai.name;
		a.alias = ai.name;
	}

    @Override
    public void onSubagent(SubAgent sa) {
        safe.addSubAgent(nodeFactory.current(), sa);
    }

	@Override
	public void onProvider(ProviderInfo pi) {
		safe.addProvider(pi.prv_id, pi.short_name);
	}

	@Override
	public void onResultCode(ResultCode rc) {
		safe.addResult(rc.err_id, rc.err_text);
	}

	@Override
	public void onTerminalStatus(TerminalStatus ts) 
	{
		// Status entries with id -1 are ignored. The rest create the view if needed and tag it
		// with the id of the authorization whose request is current.
		if (ts.trmId != -1) {
			TerminalView tv = safe.getTerminal(ts.trmId);

			if (tv == null) {
				tv = new TerminalView();
				safe.addTerminal(tv);
			}
			tv.alias = nodeFactory.current().getId();
			tv.setStatus(ts);
		}
	}

	@Override
	public void onTerminalStatisticalData(TerminalStatisticalData s) {
		TerminalView tv = safe.getTerminal(s.trmId);

		if (tv != null) tv.setStat(s);
	}

	@Override
	public void onFindPayment(FoundPayment p) {
		lastResults.onPayment(p);
	}

	@Override
	public void onCashouts(Cashout c) {
		lastResults.onCashout(c);
	}

	@Override
	public void onTerminalsCash(TerminalsCash tc) {
		TerminalView tv = safe.getTerminal(tc.id);

		if (tv != null) tv.setCash(tc);
	}

	@Override
	public void onTerminalsSettings(TerminalsSettings ts) {
		TerminalView tv = safe.getTerminal(ts.trmId);

		if (tv != null) tv.setSettings(ts);
	}

    @Override
	public void onError(int id, String description) {
		// Ids of 0 or less use the server's text. Positive ids use the text cached by
		// getResultCodes, giving e.g. "[5] null" if none is stored for 5.
		if (id <= 0)
			errDesc = "[" + id + "] " + description;
		else
			errDesc = "[" + id + "] " + safe.getResult(id);
	}

	@Override
	public void onAsync(AsyncQuery aq) {
		// Read and cleared by sendAsync, and cleared by cancelNetworkOperation.
		async = aq;
	}

    public abstract boolean trackingEnabled();

    public abstract String getCurrNameById(int prvId);
    
    /**
     * The track* helpers send to EasyTracker only when the subclass enables tracking, setting the
     * context on each call.
     */
    public static void trackEvent(String category, String action, String event, long value) {
        if (instance.trackingEnabled()) {
            EasyTracker.getInstance().setContext(instance);
            EasyTracker.getTracker().trackEvent(category, action, event, value);
        }
    }

    public static void trackException(String exceptionDescription, boolean isFatal) {
        if (instance.trackingEnabled()) {
            EasyTracker.getInstance().setContext(instance);
            EasyTracker.getTracker().trackException(exceptionDescription, isFatal);
        }
    }

    public static void trackSocial(String networkName, String action, String target) {
        if (instance.trackingEnabled()) {
            EasyTracker.getInstance().setContext(instance);
            EasyTracker.getTracker().trackSocial(networkName, action, target);
        }
    }

    public static void trackTiming(String category, long interval, String name, String label) {
        if (instance.trackingEnabled()) {
            EasyTracker.getInstance().setContext(instance);
            EasyTracker.getTracker().trackTiming(category, interval, name, label);
        }
    }
}
