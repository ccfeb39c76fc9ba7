/*
 * Reads a balance block from the stream into money values and an agent id, stamps it with the
 * current time and formats that time lazily for display. getTime caches the formatted text in
 * transient fields and formats it again only when time has changed, e.g. after copyFrom.
 */
package ru.valrilix.transport;

import java.io.Serializable;

import ru.valrilix.network.XMLInputStream;
import ru.valrilix.settings.App;
import ru.valrilix.settings.XMLParser;
import ru.valrilix.utils.MoneyParser;
import ru.valrilix.utils.TimeUtils;

public class Balance  implements Serializable{

	private static final long serialVersionUID = 45L;
	private long balance;
	private long overdraft;
	private int	 agentId;
	private long time;
	private transient String str="";
	private transient long oldTime;
	/**
	 * @return the balance
	 */
	public long getBalance() {
		return balance;
	}
	/**
	 * @return the overdraft
	 */
	public long getOverdraft() {
		return overdraft;
	}
	/**
	 * @return the agentId
	 */
	public int getAgentId() {
		return agentId;
	}
	
	public Balance(XMLInputStream xml){
		while (xml.isNotClose(XMLParser.GET_BALANCE)) {
			if (xml.isStartTag("balance")) 
				this.balance=MoneyParser.fromString(xml.getText());
			if (xml.isStartTag("overdraft")) 
				this.overdraft=MoneyParser.fromString(xml.getText());
			// A non-numeric agent-id throws here, which XMLParser.parse turns into -3.
			if (xml.isStartTag("agent-id")) 
				this.agentId=Integer.parseInt(xml.getText());
		}
		// The stamp is the moment parsing finished, not a value from the response.
		this.time=TimeUtils.now();
	}
	public void copyFrom(Balance balance){
		this.time=balance.time;
		this.balance=balance.balance;
		this.overdraft=balance.overdraft;
		this.agentId=balance.agentId;
	}
	public String getTime() {
		// After deserialization the transient cache comes back null with oldTime 0, so any
		// non-zero time is formatted again.
		if (time!=oldTime){
			App app=App.getInstance();
			str=app.smartDateTime(time);
			oldTime=time;
		}
		return str;
	}
}
