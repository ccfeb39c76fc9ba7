/*
 * Keeps the latest payment and cashout search results together with the parameters of those
 * searches, reachable through the static instance set by the last constructed object. Both result
 * lists come from the given Safe. onPayment and onCashout append to them, startPayments and
 * startCashouts empty them and mark a search as done, and clearPayments and clearCashouts also
 * reset the stored parameters. The presence checks look only at list size, not at the found flags.
 */
package ru.valrilix.settings;

import java.util.Vector;

import ru.valrilix.transport.Cashout;
import ru.valrilix.transport.DateContainer;
import ru.valrilix.transport.FoundPayment;

public class LastResults
{
    /**
     * Overwritten by every constructor call, so it points to the most recently created object.
     */
    public static LastResults instance;
    private Safe sf;
    /** Последние сохраненные платежи */
    private Vector<FoundPayment> payments;
    /** Последние сохраненные выплаты */
    private Vector<Cashout> cashouts;
    /** Где хранить что последний поиск или было в последний раз */
    public String paymentAccount;
    public DateContainer cashoutPeriod;
    public DateContainer paymentPeriod;
    public int cashoutTerminal;
    public int paymentTerminal;
    public int paymentProvider;
    public long paymentTxn;
    public int cashoutsAuthId;
    public int paymentsAuthId;

    public boolean cashoutsWasFound;
    public boolean paymentsWasFound;

    public LastResults(Safe safe)
    {
        instance=this;

        sf=safe;
        payments=sf.getPayments();
        cashouts=sf.getCashouts();
    }

    public Vector<Cashout> cashouts()
    {
        return cashouts;
    }


    public Vector<FoundPayment> payments()
    {
        return payments;
    }

    public boolean isCashoutsPresent()
    {
        return cashouts.size()>0;
    }

    public boolean isPaymentsPresent()
    {
        return payments.size()>0;
    }

    public void onCashout(Cashout c)
    {
        cashouts.add(c);
    }

    public void onPayment(FoundPayment fp)
    {
        payments.add(fp);
    }

    /**
     * Call before the results of a new search are appended: it drops the old entries and sets
     * cashoutsWasFound, so the flag tells an empty result apart from no search at all.
     */
    public void startCashouts()
    {
        cashoutsWasFound=true;
        cashouts.clear();
    }

    public void startPayments()
    {
        paymentsWasFound=true;
        payments.clear();
    }

    public void clearCashouts()
    {
        // Reuses startCashouts to empty the list; cashoutsWasFound is reset to false afterwards
        // because that call sets it to true.
        startCashouts();

        cashoutPeriod=null;
        cashoutsAuthId=0;
        cashoutTerminal=0;
        cashoutsWasFound=false;
    }


    public void clearPayments()
    {
        startPayments();

        paymentAccount=null;
        paymentPeriod=null;
        paymentsAuthId=0;
        paymentTerminal=0;
        paymentTxn=0;
        paymentProvider=0;
        paymentsWasFound=false;
    }
}
