/*
 * Reads an agent's id (default -1) and name from element attributes.
 */
package ru.valrilix.transport;

import ru.valrilix.network.XMLInputStream;

public class AgentInfo {

	public AgentInfo(XMLInputStream xml){
		id=xml.getIntValue("id", -1);
		name=xml.getAttributeValue("name");
	}
	public int id;
	public String name;
}
