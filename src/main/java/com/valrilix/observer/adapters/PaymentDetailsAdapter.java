/*
 * Backs a swipeable pager with one detail page per payment in the list taken from LastResults when
 * the adapter is built. instantiateItem inflates a page through createView and adds it to the
 * container, destroyItem removes it, and the page object returned to the pager is the view itself,
 * which isViewFromObject matches by equals. Each page fills fixed fields from the payment and
 * looks up the terminal name, currency names and result text through the App and its Safe. A tap
 * on the terminal name goes to the listener passed in, with the terminal id in the view's tag.
 */
package com.valrilix.observer.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrilix.observer.App;
import com.valrilix.observer.R;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import ru.valrilix.settings.LastResults;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.FoundPayment;
import ru.valrilix.transport.TerminalView;
import ru.valrilix.utils.MoneyParser;

public class PaymentDetailsAdapter extends PagerAdapter {
	
	
	/**
	 * Read once in the constructor; getCount and instantiateItem both index into this same list.
	 */
	private Vector<FoundPayment> mPmn;
	
	private Context mCtx;
	
	private Hashtable<Integer, View> views;
	
	private App app;
	
	private OnClickListener mLst;
	
	private Safe safe;
	
	public PaymentDetailsAdapter(Context ctx, OnClickListener onTerminalClickListener) {	
		
		mCtx = ctx;
		
		// The observer App supplies the date and time formats and currency names, and its Safe
		// supplies terminal lookups and result texts.
		app=(App)App.getInstance();
		safe = app.getSafe();
		mPmn = LastResults.instance.payments();
		
		mLst = onTerminalClickListener;
		
		views = new Hashtable<Integer, View>();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		if(v==null)
		{
			v = createView(mPmn.get(position));
		}
		
		container.addView(v);
		return v;
		
	}

	/**
	 * Builds one page; the layout is inflated with no parent, so it takes no layout params from
	 * the container until the pager adds it.
	 */
	public View createView(FoundPayment pt) {
		View mpd = LayoutInflater.from(mCtx).inflate(R.layout.a_payment_detail, null,false);
		
		// Indexed by the normalized status, so the array needs at least four entries, for indexes
		// 0 to 3.
		String[] paymentsStatus = mCtx.getResources().getStringArray(R.array.pd_status_array);
		
		// Both dates are read as epoch milliseconds through Date(long).
		Date bd = new Date(pt.booking_date);
		Date rd = new Date(pt.receipt_date);
		
		String payment_date = app.dateFormat.format(bd) + " " + app.timeFormat.format(bd);
		String receipt_date = app.dateFormat.format(rd) + " " + app.timeFormat.format(rd);
		
		
		// A status outside 0..3 shows as an error (0), as in the payments list.
		int status = pt.status < 1 || pt.status > 3 ? 0 : pt.status;
		if (status == 0)
			((ImageView)mpd.findViewById(R.id.imageView1)).setBackgroundResource(R.drawable.payment_error);
		else if (pt.status == 1)
			((ImageView)mpd.findViewById(R.id.imageView1)).setBackgroundResource(R.drawable.payment_wait);
		else if (pt.status == 2)
			((ImageView)mpd.findViewById(R.id.imageView1)).setBackgroundResource(R.drawable.payment_ok);
		else if (pt.status == 3)
			((ImageView)mpd.findViewById(R.id.imageView1)).setBackgroundResource(R.drawable.payment_auth);
		
		((TextView)mpd.findViewById(R.id.textView2)).setText(paymentsStatus[status]);
		
		((TextView)mpd.findViewById(R.id.textView4)).setText(String.valueOf(pt.id));
		
		((TextView)mpd.findViewById(R.id.textView6)).setText(payment_date);
		
		TerminalView trmv = safe.getTerminal(pt.trm_id);
		
		if(trmv == null)
			trmv = safe.getTerminal(pt.trm_id);
		
		TextView tv = (TextView)mpd.findViewById(R.id.textView8);
		// When the terminal is not found in Safe, the raw id is shown in brackets, so trm_id 1234
		// shows as "[1234]".
		tv.setText(trmv == null ? "["+pt.trm_id+"]" : trmv.trm_display);
		tv.getPaint().setUnderlineText(true);
		// The terminal id in the tag lets the shared click listener tell which terminal was
		// tapped.
		tv.setTag(pt.trm_id);
		tv.setOnClickListener(mLst);
		
		((TextView)mpd.findViewById(R.id.textView9)).setText(pt.to_prv_short_name);
		
		((TextView)mpd.findViewById(R.id.textView10)).setText(pt.getAccount());
		((TextView)mpd.findViewById(R.id.textView13)).setText(MoneyParser.toString(pt.from_amount,true) + " " + app.getCurrNameById(pt.from_curr));
		((TextView)mpd.findViewById(R.id.textView14)).setText(MoneyParser.toString(pt.to_amount,true) + " " + app.getCurrNameById(pt.to_curr));
		
		((TextView)mpd.findViewById(R.id.textView19)).setText(receipt_date);
		((TextView)mpd.findViewById(R.id.textView20)).setText(String.valueOf(pt.receipt_id));
		

		
		// Optional rows are added to this container: an error row only when error_code is
		// non-zero, with the text Safe returns for that code, and a comment row only when the
		// comment is non-null and non-empty.
		LinearLayout ll = (LinearLayout)mpd.findViewById(R.id.linearLayout1);
		
		if(pt.error_code!=0)
		{
			View vx = LayoutInflater.from(mCtx).inflate(R.layout.a_detail_element, null);
			
			((TextView)vx.findViewById(R.id.textView1)).setText(R.string.pd_error_code);
			
			String str;
			
			str = safe.getResult(pt.error_code);
			((TextView)vx.findViewById(R.id.textView2)).setText(str);
			
			ll.addView(vx);
		}
		
		if(pt.comment!=null && pt.comment.length()!=0)
		{
			View vx = LayoutInflater.from(mCtx).inflate(R.layout.a_detail_element, null);
			((TextView)vx.findViewById(R.id.textView1)).setText(R.string.pd_comment);
			((TextView)vx.findViewById(R.id.textView2)).setText(pt.comment);
			ll.addView(vx);
		}
		
		return mpd;
		
	}

	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(((View)object));
	}

	@Override
	public int getCount() {
		return mPmn.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Equality works because instantiateItem returns the page view itself as the key.
		return view.equals(object);
	}


}
