package ru.valrilix.transport;

import java.io.Serializable;

import ru.valrilix.network.XMLInputStream;

/**
 * Serializable terminal description read from one XML element's attributes: address, owning agent
 * and its name, configuration, id, contact and receipt details, region and type.
 */
public class TerminalInfo implements Serializable{
	
	private static final long serialVersionUID = 45;
	
	public TerminalInfo(XMLInputStream xml) {
		address = xml.getAttributeValue("address");
		// Absent integer attributes default to -1; configuration is read as a long.
		agent = xml.getIntValue("agent", -1);
		agent_name = xml.getAttributeValue("agent-name");
		configuration = xml.getLongValue("configuration", -1);
		id = xml.getIntValue("id", -1);
		info = xml.getAttributeValue("info");
		phone = xml.getAttributeValue("phone");
		// Attribute names mix hyphens (agent-name, receipt-address) and underscores (region_id,
		// region_name), so each must match the XML exactly.
		receipt_address = xml.getAttributeValue("receipt-address");
		region_id = xml.getIntValue("region_id", -1);
		region_name = xml.getAttributeValue("region_name");
		type = xml.getIntValue("type", -1);
		
	}
	
	public String address;
	public int agent;
	public String agent_name;
	public long configuration;
	public int id;
	public String info;
	public String phone;
	public String receipt_address;
	public int region_id;
	public String region_name;
	public int type;
}
