/*
 * Holds one denomination from a nominal element: its value as parsed money and its count,
 * defaulting to -1. Currency sorts its notes and coins lists of these, and copy builds an
 * independent duplicate through the private no-argument constructor.
 */
package ru.valrilix.transport;

import java.io.Serializable;

import ru.valrilix.network.XMLInputStream;
import ru.valrilix.utils.MoneyParser;

public class Nominal implements Serializable,Comparable<Nominal> {
	
	private static final long serialVersionUID = 45L;


	public int count;
	
	public long value;
	
	private Nominal(){
		
	}
	public Nominal copy(){
		Nominal n=new Nominal();
		n.count=this.count;
		n.value=this.value;
		return n;
	}
	public Nominal(XMLInputStream xml){
		count=xml.getIntValue("count", -1);
		value=MoneyParser.fromString(xml.getAttributeValue("value"));
	}
	@Override
	public String toString() {
		return MoneyParser.toString(value)+" - "+count;
	}
	/**
	 * Сравнение больше-меньше-равно
	 * @param c
	 * @return
	 */
	@Override
	public int compareTo(Nominal c) {
		// Orders by value: comparing 500 with 100 gives 400, so the 500 counts as greater.
		return (int)(this.value-c.value);
	}
	
}
