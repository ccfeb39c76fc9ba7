package ru.valrilix.transport;

import java.io.Serializable;

/**
 * Base serializable request parameters: authorization and a terminal number.
 */
public class ReqParams implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public Auth auth;
	public int terminal;
}
