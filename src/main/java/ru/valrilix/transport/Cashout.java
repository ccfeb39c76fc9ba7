/*
 * Reads one cashout element: its date, id, status and terminal attributes, then each currency
 * child, up to the closing cashout tag. buildForView fills the transient display strings once per
 * object and picks a single currency for the sum it shows.
 */
package ru.valrilix.transport;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import ru.valrilix.network.XMLInputStream;
import ru.valrilix.settings.App;
import ru.valrilix.utils.MoneyParser;
import ru.valrilix.utils.TimeUtils;

public class Cashout implements Serializable{
	public long date;
	public long id;
	public int status;
	public int terminal;
	public Vector<Currency> currs;
	public transient String str_summ;
	public transient String str_date;
	
	private static final long serialVersionUID = 45L;
	
	
	public Cashout(XMLInputStream xml){
		currs=new Vector<Currency>();
		isBuilded=false;
		str_summ="";
		str_date="";
		date	=TimeUtils.parseDateTime(xml.getAttributeValue("date"));
		id		=xml.getLongValue("id", -1);
		status	=xml.getIntValue("status", -1);
		terminal=xml.getIntValue("terminal", -1);
		while (xml.isNotClose("cashout"))
			if (xml.isStartTag("currency")) currs.addElement(new Currency(xml));
	}
	@Override
	public String toString() {
		StringBuffer sb=new StringBuffer();
		sb.append(date).append('\n')
		.append(id).append('\n')
		.append(status).append('\n')
		.append(terminal).append('\n')
		.append(currs);
		return sb.toString();
	}
	
	private transient boolean isBuilded=false;
	
	public Cashout  buildForView(App app){
		// isBuilded is transient, so a deserialized object builds again on its first call.
		if (!isBuilded){
			isBuilded=true;
			// vmax and i track the currency with the most notes, cvmax and cimax the one with the
			// most coins; strict > keeps the earlier index on ties.
			int vmax=0,i=0,cvmax=0,cimax=0;
			for (int k=0;k<currs.size();k++){
				int nc=currs.get(k).notesCount;
				int cc=currs.get(k).coinsCount;
				if (nc>vmax) {vmax=nc;i=k;}
				if (cc>cvmax) {cvmax=cc;cimax=k;}
			}
			str_date=app.dateFormat.format(new Date(date));
			// With no currencies at all the sum stays empty.
			if (currs.size()>0){
				// Notes win whenever any currency has notes, else the coin leader: with A holding
				// 0 notes and 5 coins and B holding 3 notes, B is shown; if every count is zero,
				// index 0 is used.
				Currency cc=currs.get(vmax>0?i:cimax);
				str_summ=MoneyParser.toString(cc.getCommonSumm(), true)+" "+app.getCurrNameById(cc.id);
			}
		}
		return this;
	}

}
