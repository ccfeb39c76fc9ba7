package ru.valrilix.transport;

import ru.valrilix.network.XMLInputStream;

/**
 * Reads an error id and its text from XML attributes; a missing err_id becomes -1.
 */
public class ResultCode {
	public ResultCode(XMLInputStream xml) {
		err_id = xml.getIntValue("err_id", -1);
		err_text = xml.getAttributeValue("err_text");
	}

	public int err_id;
	public String err_text;
}
