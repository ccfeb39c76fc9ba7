/*
 * Walks an XML response stream and hands each recognised action block to a NetworkListener as
 * parsed transport objects. parse first checks the envelope's result attribute, then loops over
 * action tags. For most actions checkActionResult gates the block and reports a non-zero result to
 * the listener. Each row inside a block becomes an object whose constructor consumes its own
 * element from the same shared stream, so the order of reads matters. parse returns 0 when the
 * response closes, -1 for null input, -2 for a failed envelope and -3 after any thrown error.
 */
package ru.valrilix.settings;

import ru.valrilix.network.XMLInputStream;
import ru.valrilix.transport.AgentInfo;
import ru.valrilix.transport.AsyncQuery;
import ru.valrilix.transport.Balance;
import ru.valrilix.transport.Cashout;
import ru.valrilix.transport.FoundPayment;
import ru.valrilix.transport.PersonInfo;
import ru.valrilix.transport.ProviderInfo;
import ru.valrilix.transport.ResultCode;
import ru.valrilix.transport.SubAgent;
import ru.valrilix.transport.Terminal;
import ru.valrilix.transport.TerminalInfo;
import ru.valrilix.transport.TerminalStatisticalData;
import ru.valrilix.transport.TerminalStatus;
import ru.valrilix.transport.TerminalsCash;
import ru.valrilix.transport.TerminalsSettings;

public class XMLParser {
	public static final String HEADER="<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	/**
	 * Names used for the envelope. The envelope and most action tags carry a result attribute,
	 * read with default -1, where only 0 counts as success.
	 */
	public static final String RESPONSE	="response";
	public static final String RESULT	="result";

	/**
	 * Action tag names; each is also the closing tag that its row loop below waits for, and
	 * GET_PAYMENTS doubles as the request node name in AsyncQuery.
	 */
	public static final String GET_AGENT_INFO			="getAgentInfo";
	public static final String GET_AGENTS				="getAgents";
	public static final String GET_RESULT_CODES			="getResultCodes";
	public static final String GET_BALANCE				="getBalance";
	public static final String GET_TERMINALS			="getTerminals";
	public static final String GET_TERMINALS_SETTINGS	="getTerminalsSettings";
	public static final String GET_PERSON_INFO			="getPersonInfo";
	public static final String GET_TERMINAL_INFO		="getTerminalInfo";
	public static final String GET_PROVIDERS			="getProviders";
	public static final String GET_TERMINALS_STATUS		="getTerminalsStatus";
	public static final String GET_TERMINALS_STATISTICAL_DATA="getTerminalsStatisticalData";
	public static final String GET_PAYMENTS				="getPayments";
	public static final String GET_CASHOUTS				="getCashouts";
	public static final String GET_TERMINALS_CASH		="getTerminalsCash";
	public static final String GET_PAYMENT_STATUS		="getPaymentStatus";
	
	/**
	 * Receives every parsed object and every error; the constructor guarantees it is never null.
	 */
	private NetworkListener list;

	
	/**
	 * Rejecting null here lets parse and checkActionResult call the listener without null checks.
	 */
	public XMLParser(NetworkListener list){
		/**
		 * слушатель результатов после парсинга
		 */
		if (list == null) throw new IllegalArgumentException();
		this.list=list;
	}
	/**
	 * Проверяет результат действия, при ошибке сообщает слушателю
	 * @param xml
	 */
	private boolean checkActionResult(XMLInputStream xml){
		// A missing result attribute yields -1, so an action without one is reported under the
		// current tag name and its rows are not dispatched.
		int res=xml.getIntValue(RESULT, -1);
		if (res!=0) list.onError(res,xml.getName());
		return res==0;
	}
	public int parse(XMLInputStream xml){
		// Nothing to read; the listener is not told.
		if (xml==null) return -1;
		try {
			while (xml.isNotClose(RESPONSE)) {
				// Anything before the response start tag is skipped by the outer loop.
				if (xml.isStartTag(RESPONSE)) {
					// A missing or non-zero envelope result aborts the whole parse with -2 before
					// any action is read, e.g. result 12 gives onError(12, response).
					int res=xml.getIntValue(RESULT, -1);
					if (res!=0) {
						list.onError(res,RESPONSE);
						return -2;
					}
					else{
						// Reads actions until the response element closes; tags that match no
						// branch are passed over.
						while (xml.isNotClose(RESPONSE)) {
							// && short-circuits, so checkActionResult only reads result when the
							// current tag really is this action; Balance then reads on to the
							// closing getBalance tag.
							if (xml.isStartTag(GET_BALANCE) && checkActionResult(xml)) list.onBalance(new Balance(xml));
							
							// List actions deliver one listener call per row element, in document
							// order, until the action's closing tag.
							if (xml.isStartTag(GET_TERMINALS) && checkActionResult(xml)) 
								while (xml.isNotClose(GET_TERMINALS)) if (xml.isStartTag("row")) list.onTerminal(new Terminal(xml));
							
							if (xml.isStartTag(GET_PERSON_INFO) && checkActionResult(xml)) 
								while (xml.isNotClose(GET_PERSON_INFO)) if (xml.isStartTag("person")) list.onPersonInfo(new PersonInfo(xml));
							
							if (xml.isStartTag(GET_TERMINAL_INFO) && checkActionResult(xml)) 
								while (xml.isNotClose(GET_TERMINAL_INFO)) if (xml.isStartTag("terminal")) list.onTerminalInfo(new TerminalInfo(xml));
							
							if (xml.isStartTag(GET_PROVIDERS) && checkActionResult(xml)) 
								while (xml.isNotClose(GET_PROVIDERS)) if (xml.isStartTag("row")) list.onProvider(new ProviderInfo(xml));
							
							if (xml.isStartTag(GET_TERMINALS_SETTINGS) && checkActionResult(xml)) 
								while (xml.isNotClose(GET_TERMINALS_SETTINGS)) if (xml.isStartTag("row")) list.onTerminalsSettings(new TerminalsSettings(xml));
							
							if (xml.isStartTag(GET_AGENTS) && checkActionResult(xml)) 
								while (xml.isNotClose(GET_AGENTS)) if (xml.isStartTag("row")) list.onSubagent(new SubAgent(xml));
							
							if (xml.isStartTag(GET_AGENT_INFO) && checkActionResult(xml)) 
								while (xml.isNotClose(GET_AGENT_INFO)) if (xml.isStartTag("agent")) list.onAgentInfo(new AgentInfo(xml));
							
							if (xml.isStartTag(GET_RESULT_CODES) && checkActionResult(xml)) 
								while (xml.isNotClose(GET_RESULT_CODES)) if (xml.isStartTag("row")) list.onResultCode(new ResultCode(xml));
							
							if (xml.isStartTag(GET_TERMINALS_STATUS) && checkActionResult(xml)) 
								while (xml.isNotClose(GET_TERMINALS_STATUS)) if (xml.isStartTag("row")) list.onTerminalStatus(new TerminalStatus(xml));
							
							if (xml.isStartTag(GET_TERMINALS_STATISTICAL_DATA) && checkActionResult(xml))
								while (xml.isNotClose(GET_TERMINALS_STATISTICAL_DATA)) if (xml.isStartTag("row")) list.onTerminalStatisticalData(new TerminalStatisticalData(xml));
							
							if (xml.isStartTag(GET_PAYMENTS) && checkActionResult(xml)){
								// status picks the branch: 3 dispatches rows as FoundPayment;
								// below 3 the listener gets an AsyncQuery with the quid for a
								// follow-up request; above 3 is an error reported as -status, e.g.
								// status 5 gives onError(-5, getPayments).
								int status=xml.getIntValue("status", -1);
								if (status==3) {
									while (xml.isNotClose(GET_PAYMENTS)) if (xml.isStartTag("row")) list.onFindPayment(new FoundPayment(xml));
								}
								else if (status<3) {
									// AsyncQuery reads status and quid from this same element, so
									// it must be built before the stream moves on.
									AsyncQuery aq=new AsyncQuery(GET_PAYMENTS, xml);
									list.onAsync(aq);
									try{
									// The parsing thread pauses five seconds before reading on; an
									// interruption or any other exception here is swallowed.
									Thread.sleep(5000);
									}catch(Exception e){
										
									}
								}else list.onError(-status, GET_PAYMENTS);
							}
							// Rows of this action are cashout elements rather than row.
							if (xml.isStartTag(GET_CASHOUTS) && checkActionResult(xml)) 
								while (xml.isNotClose(GET_CASHOUTS)) if (xml.isStartTag("cashout")) list.onCashouts(new Cashout(xml));
							
							// No result check is made for terminal cash, so its terminal rows are
							// dispatched whatever the result attribute says.
							if (xml.isStartTag(GET_TERMINALS_CASH))
								while (xml.isNotClose(GET_TERMINALS_CASH)) if (xml.isStartTag("terminal")) list.onTerminalsCash(new TerminalsCash(xml));
							
							// The settings action also comes under this spelling of its tag.
							if (xml.isStartTag("getTermianlsSettings"))
								while (xml.isNotClose("getTermianlsSettings")) if (xml.isStartTag("row")) list.onTerminalsSettings(new TerminalsSettings(xml));
						}
					}
				}
			} 
		}catch (Throwable e) {
			// Any failure, including a NumberFormatException from a transport constructor, ends
			// parsing with -3; objects already handed to the listener stay delivered.
			e.printStackTrace();
			return -3;
		}
		// 0 even if individual actions reported errors through the listener.
		return 0;
	}
}
