package ru.valrilix.transport;

/**
 * Extends the base request parameters with an email address.
 */
public class ReqProcess extends ReqParams {
	private static final long serialVersionUID = 1L;

	public String email;
}
