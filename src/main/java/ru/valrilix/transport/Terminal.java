/*
 * Holds a terminal's address, agent id, display text, id, info, type id and union code, all read
 * from attributes of one XML element. Integer attributes that are absent default to -1.
 */
package ru.valrilix.transport;

import ru.valrilix.network.XMLInputStream;

public class Terminal {
	public Terminal(XMLInputStream xml){
		address = xml.getAttributeValue("address");
		agt_id = xml.getIntValue("agt_id", -1);
		trm_display = xml.getAttributeValue("trm_display");
		trm_id = xml.getIntValue("trm_id", -1);
		trm_info = xml.getAttributeValue("trm_info");
		ttp_id = xml.getIntValue("ttp_id", -1);
		union_code = xml.getAttributeValue("union_code");
	}
	
	public String address;
	public int agt_id;
	public String trm_display;
	public int trm_id;
	public String trm_info;
	public int ttp_id;
	public String union_code;
}
