/*
 * Adds a date to the process request's email and parameters.
 */
package ru.valrilix.transport;

public class ReqLog extends ReqProcess {
	private static final long serialVersionUID = 1L;

	public DateContainer date;
}
