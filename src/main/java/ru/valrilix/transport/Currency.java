/*
 * Parses one currency element: id and total sum from its attributes, then notes and coins
 * children, each with a count, a sum and nominal rows that are sorted once reading ends.
 * getCommonSumm prefers the element's own total and falls back to notes plus coins. Cashout uses
 * notesCount and coinsCount to choose which currency to display. copy duplicates the nominal lists
 * element by element.
 */
package ru.valrilix.transport;

import java.io.Serializable;
import java.util.Vector;

import ru.valrilix.network.XMLInputStream;
import ru.valrilix.utils.MoneyParser;
import ru.valrilix.utils.Utils;

public class Currency implements Serializable {
	
	private static final long serialVersionUID = 45L;
	public long coinsSumm;
	public long notesSumm;
	public int id;
	private long commonSumm;
	
	public Vector<Nominal> coins=new Vector<Nominal>();
	public Vector<Nominal> notes=new Vector<Nominal>();
	
	public int notesCount;
	public int coinsCount;
	
	public Currency(){
	}
	
	/**
	 * Deep copy: each Nominal is copied as well, so changing the copy's lists leaves this object
	 * unchanged.
	 */
	public Currency copy(){
		Currency cu=new Currency();
		cu.notesCount=this.notesCount;
		cu.coinsCount=this.coinsCount;
		cu.coinsSumm=this.coinsSumm;
		cu.notesSumm=this.notesSumm;
		cu.commonSumm=this.commonSumm;
		cu.id=this.id;
		int i=0;
		for (i=0;i<coins.size();i++){
			cu.coins.add(coins.elementAt(i).copy());
		}
		for (i=0;i<notes.size();i++){
			cu.notes.add(notes.elementAt(i).copy());
		}
		return cu;
	}
	
	public Currency(XMLInputStream xml){
		id		=xml.getIntValue("id", -1);
		commonSumm=MoneyParser.fromString(xml.getAttributeValue("sum"));
		while (xml.isNotClose("currency")){
			if (xml.isStartTag("notes")){
				// A missing count reads as 0, which Cashout treats as having no notes or coins.
				notesCount=xml.getIntValue("count", 0);
				notesSumm=MoneyParser.fromString(xml.getAttributeValue("sum"));
				while (xml.isNotClose("notes")) if (xml.isStartTag("nominal")) notes.addElement(new Nominal(xml));
			}else if (xml.isStartTag("coins")){
				coinsCount=xml.getIntValue("count", 0);
				coinsSumm=MoneyParser.fromString(xml.getAttributeValue("sum"));
				while (xml.isNotClose("coins")) if (xml.isStartTag("nominal")) coins.addElement(new Nominal(xml));
			}
		}
		// Sorting waits for the closing currency tag, when both lists are complete.
		Utils.qsortc(notes);
		Utils.qsortc(coins);
	}
	public long getCommonSumm(){
		// A zero total falls back to the parts: sum 0 with notes 1500 and coins 30 gives 1530.
		return commonSumm!=0?commonSumm:coinsSumm+notesSumm;
	}
	@Override
	public String toString() {
		StringBuffer sb=new StringBuffer();
		sb.append(id).append('\n')
		.append(MoneyParser.toString(getCommonSumm())).append('\n')
		.append(notes).append('\n')
		.append(coins).append('\n');
		return sb.toString();
	}
}
