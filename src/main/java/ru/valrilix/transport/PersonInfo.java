/*
 * Builds a person from the current XML element: its attributes first, then each nested role
 * element until the person element closes. Each role's text is parsed as an integer into roles.
 */
package ru.valrilix.transport;

import java.util.Vector;

import ru.valrilix.network.XMLInputStream;

public class PersonInfo {
	public PersonInfo(XMLInputStream xml) {
		agent = xml.getIntValue("agent", -1);
		enabled = "true".equals(xml.getAttributeValue("enabled"));
		id = xml.getLongValue("id", -1);
		login = xml.getAttributeValue("login");
		name = xml.getAttributeValue("name");
		roles = new Vector<Integer>();
		while (xml.isNotClose("person")) {
			if (xml.isStartTag("role")) {
				String rightId = xml.getAttributeValue("right_id");
				// The flag is OR-ed across roles, so a single right_id containing the substring
				// 10150 leaves it true.
				right10150 |= -1 != rightId.indexOf("10150");
				roles.addElement(Integer.valueOf(xml.getText()));
			}
		}
	}

	public boolean right10150 = false;
	public int agent;
	public boolean enabled;
	public long id;
	public String login;
	public String name;
	public Vector<Integer> roles;
}
