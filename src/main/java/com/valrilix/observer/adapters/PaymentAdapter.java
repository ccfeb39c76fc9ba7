/*
 * Binds FoundPayment items into rows of the a_payment_item layout, showing the account, the two
 * amount strings, the provider short name with the date, and an icon chosen from the payment
 * status. In small mode both amount fields are set to empty strings.
 */
package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrilix.observer.R;

import ru.valrilix.transport.FoundPayment;

public class PaymentAdapter extends AdapterEx<FoundPayment> {
	
	private boolean mSmall;
	
	public PaymentAdapter(Context ctx, boolean smallView) {
		super(ctx);
		mSmall = smallView;
	}
	
	@Override
	protected void bindView(int position, View v) {
		
		FoundPayment fp = getItem(position);
		

		((TextView)v.findViewById(R.id.textView1)).setText(fp.getAccount());
		((TextView)v.findViewById(R.id.textView2)).setText(mSmall?"":fp.str_summ);
		((TextView)v.findViewById(R.id.textView3)).setText(fp.to_prv_short_name + " " + fp.str_date);
		((TextView)v.findViewById(R.id.textView4)).setText(mSmall?"":fp.str_summ2);
		
		int res;
		
		// Status 1 shows the waiting icon, 2 the success icon and 3 the auth icon; 0 and any other
		// value fall through to the error icon.
		switch(fp.status){
		case 1:
			res = R.drawable.payment_wait;
			break;
		case 2:
			res = R.drawable.payment_ok;
			break;
		case 3: 
			res = R.drawable.payment_auth;
			break;
		case 0:
		default:
			res = R.drawable.payment_error;
			break;
		}

		((ImageView)v.findViewById(R.id.imageView1)).setBackgroundResource(res);
	}
	
	
	
	@Override
	protected int resource() {
		return R.layout.a_payment_item;
	}
	
	
	@Override
	public long getItemId(int position) {
		// The row id is the payment's own id.
		return getItem(position).id;
	}
}
