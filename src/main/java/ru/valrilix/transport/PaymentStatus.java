/*
 * Reads one payment status from element attributes: the date is parsed as ISO time, the id
 * defaults to 0, and result and status default to -1.
 */
package ru.valrilix.transport;

import ru.valrilix.network.XMLInputStream;
import ru.valrilix.utils.TimeUtils;

public class PaymentStatus {
	public long date;
	public long id;
	public int result;
	public int status;
	
	public PaymentStatus(XMLInputStream xml){
		this.date	=TimeUtils.parseISOTime(xml.getAttributeValue("date"));
		this.id		=xml.getLongValue("id", 0);
		this.result	=xml.getIntValue("result", -1);
		this.status	=xml.getIntValue("status", -1);
	}
}
