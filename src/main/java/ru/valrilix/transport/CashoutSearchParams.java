/*
 * Extends the inherited request parameters with a DateContainer period.
 */
package ru.valrilix.transport;

/**
 * search elements
 */
public class CashoutSearchParams extends ReqParams{
	private static final long serialVersionUID = 1L;
	public DateContainer period;
}
