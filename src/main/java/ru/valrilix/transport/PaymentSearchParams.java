/*
 * Adds account, provider and transaction number fields to the inherited cashout search period.
 */
package ru.valrilix.transport;

/**
 * Параметры поиска переводов
 */
public class PaymentSearchParams extends CashoutSearchParams {
	private static final long serialVersionUID = 1L;
	public String	account;
	public int		provider;
	public long		txn;
}
