/*
 * Reads one found payment row from element attributes: amounts through MoneyParser, dates through
 * ISO parsing, most ids defaulting to -1, and error code and transaction type defaulting to 0. The
 * display strings are transient and built on demand. getAccount and buildForView both derive the
 * account text, and buildForView also formats the transaction date and both amounts with currency
 * names taken from App.
 */
package ru.valrilix.transport;

import java.io.Serializable;
import java.util.Date;

import ru.valrilix.network.XMLInputStream;
import ru.valrilix.settings.App;
import ru.valrilix.utils.MoneyParser;
import ru.valrilix.utils.TimeUtils;

public class FoundPayment implements Serializable {
	private static final long serialVersionUID = 45L;
	public long booking_date;
	public long cancel_uid;
	public String comment;
	public int error_code;
	public String from_account;
	public int from_agt_id;
	public long from_amount;
	public int from_curr;
	public int from_prv_id;
	public long id;
	public int operator_id;
	public long pay_id;
	public long payment_date;
	public long receipt_date;
	public long receipt_id;
	public String serial;
	public int status;
	/**
	 * Private; callers reach it only through getAccount or the built account text.
	 */
	private String to_account;
	public int to_agt_id;
	public long to_amount;
	public int to_curr;
	public int to_prv_id;
	public String to_prv_short_name;
	public int trm_id;
	public long txn_date;
	public long uid;
	public int txn_type;
	
	public FoundPayment(XMLInputStream xml){
		booking_date	=TimeUtils.parseISOTime(xml.getAttributeValue("booking-date"));
		cancel_uid		=xml.getLongValue("cancel-uid", -1);
		comment			=xml.getAttributeValue("comment");
		// error-code and txn-type default to 0 rather than -1.
		error_code		=xml.getIntValue("error-code", 0);
		from_account	=xml.getAttributeValue("from-account"); 
		from_agt_id		=xml.getIntValue("from-agt-id", -1);
		from_amount		=MoneyParser.fromString(xml.getAttributeValue("from-amount") );
		from_curr		=xml.getIntValue("from-curr", -1);
		from_prv_id		=xml.getIntValue("from-prv-id", -1);
		id				=xml.getLongValue("id", -1);
		operator_id		=xml.getIntValue("operator-id", -1);
		pay_id			=xml.getLongValue("pay-id", -1);
		payment_date	=TimeUtils.parseISOTime(xml.getAttributeValue("payment-date"));
		receipt_date	=TimeUtils.parseISOTime(xml.getAttributeValue("receipt-date"));
		receipt_id		=xml.getLongValue("receipt-id", -1);
		serial			=xml.getAttributeValue("serial");
		status			=xml.getIntValue("status", -1);
		to_account		=xml.getAttributeValue("to-account");
		to_agt_id		=xml.getIntValue("to-agt-id", -1);
		to_amount		=MoneyParser.fromString(xml.getAttributeValue("to-amount"));
		to_curr			=xml.getIntValue("to-curr", -1);
		to_prv_id		=xml.getIntValue("to-prv-id", -1);
		to_prv_short_name=xml.getAttributeValue("to-prv-short-name");
		trm_id			=xml.getIntValue("trm-id", -1);
		txn_date		=TimeUtils.parseISOTime(xml.getAttributeValue("txn-date"));
		uid				=xml.getLongValue( "uid", -1);
		txn_type		=xml.getIntValue("txn-type", 0);
	}
	
	public transient String str_summ="";
	private transient String str_acc="";
	public transient String str_date="";
	public transient String str_summ2="";
	
	/**
	 * Caches the account text; an empty or null cache, as after deserialization or when to_account
	 * is empty, is computed again on every call.
	 */
	public String getAccount(){
		if (str_acc==null || str_acc.length()==0){
			// Provider id 7 shows the receiving agent id in brackets, e.g. to_agt_id 1024 gives
			// [1024]; any other provider shows to_account.
			if (to_prv_id!=7) str_acc=to_account;
			else str_acc="["+to_agt_id+"]";
		}
		return  str_acc;
	}
	/**
	 * is builded
	 */
	private transient boolean isBuilded=false;
	
	public FoundPayment buildForView(App app){
		// Runs once per object; isBuilded is transient, so a deserialized copy builds again, and
		// str_acc is filled here so later getAccount calls reuse it.
		if (!isBuilded){
			isBuilded=true;
			if (to_prv_id!=7) str_acc=to_account;
			else str_acc="["+to_agt_id+"]";
			// The shown date is txn_date, not the payment, receipt or booking date.
			str_date=app.dateFormat.format(new Date(txn_date));
			
			// str_summ is the sent side, from_amount in from_curr; str_summ2 is the received side,
			// to_amount in to_curr.
			str_summ=MoneyParser.toString(from_amount)+" "+app.getCurrNameById(from_curr);
			str_summ2=MoneyParser.toString(to_amount)+" "+app.getCurrNameById(to_curr);
		}
		return this;
	}
}
