/*
 * Builds a payment statistics screen for a date range from the payments held in LastResults.
 * newInstance packs the start and end of the range into arguments, and onCreate reads them,
 * tallies the payments and inflates the whole view tree once. onCreateView then hands that cached
 * tree back. The summary shows the payment count, the number of distinct terminals and providers,
 * and totals per source and per target currency. Payments are then grouped by txn_type, and
 * addInfo adds one row for each status from 0 to 3 that has payments in the group. If building
 * fails, the exception is printed and onCreateView falls back to the parent class's view.
 */
package com.valrilix.observer.fragments.pmnts;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.valrilix.observer.App;
import com.valrilix.observer.R;
import com.valrilix.observer.utils.MyFragment;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.valrilix.settings.LastResults;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.DateContainer;
import ru.valrilix.transport.FoundPayment;
import ru.valrilix.utils.MoneyParser;

public class PmntsStat extends MyFragment {

/**
 * Cast application singleton, set in onCreate and used by the currency-name lookups in onCreate
 * and addInfo.
 */
private App app;
    /**
     * View tree built in onCreate; it stays null when building throws, which sends onCreateView to
     * the parent's view.
     */
    private View cachedView;
    private Vector<FoundPayment> payments;
    private long datestart;
    private long dateend;
    
    @Override
    public void onStart() {
	super.onStart();
	// Screen views are reported to Google Analytics only when the user's SEND_GA_STATISTIC setting
	// is on.
	if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC)) {
	EasyTracker.getInstance().setContext(getActivity());	    //для гугла
	EasyTracker.getTracker().trackView(getString(R.string.com_valrilix_observer_fragments_pmnts_PmntsStat));
	}
    }
    
    public static PmntsStat newInstance(long ds, long de) {
	PmntsStat ps = null;
	// A zero start or end yields no fragment at all, so callers get null and must check before
	// adding it.
	if ((ds != 0) && (de != 0)) {
	    ps = new PmntsStat();
	    Bundle b = new Bundle();
	    b.putLong("ds", ds);
	    b.putLong("de", de);
	    ps.setArguments(b);
	}
	return ps;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View v;
	// The back-arrow home button is switched on only together with the cached statistics view.
	if (cachedView != null) {
	    getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActivity().getActionBar().setHomeButtonEnabled(true);
	    v = cachedView;
	} else {
	    v = super.onCreateView(inflater, container, savedInstanceState);
	}
	return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	app = (App) App.getInstance();
	Bundle b = getArguments(); 
	datestart = b.getLong("ds", 0);
	dateend = b.getLong("de", 0);
	// The list comes from the LastResults singleton, so the numbers reflect whatever search last
	// stored there.
	payments = LastResults.instance.payments();
	 try {
	 ScrollView sv = (ScrollView) LayoutInflater.from(app).inflate(R.layout.payments_statistic, null);
	    Vector<Integer> trms=new Vector<Integer>();
                          Vector<Integer> prvs=new Vector<Integer>();
                          Hashtable<Integer, Long> from=new Hashtable<Integer, Long>();
                          Hashtable<Integer, Long> to  =new Hashtable<Integer, Long>();
                          for (int i=0;i<payments.size();i++) {
                              FoundPayment fp=payments.elementAt(i);
                              // contains() on a Vector is a linear scan, so distinct terminals and
                              // providers cost O(n²) over the payments.
                              if (!trms.contains(fp.trm_id)) {trms.add(fp.trm_id);}
                              if (!prvs.contains(fp.to_prv_id)) {prvs.add(fp.to_prv_id);}
                              
                              Long fcfa = from.get(fp.from_curr);
                              // A missing currency starts at zero so the sum below always has a
                              // value to add to.
                              if (fcfa==null) {fcfa=new Long(0l); from.put(fp.from_curr, fcfa); }
                              fcfa+=fp.from_amount;
                              // Long is immutable and += rebinds the local to a new boxed value,
                              // so the map must be written again to keep the sum; e.g. two
                              // payments of 100 and 250 in currency 1 leave from[1] = 350.
                              from.put(fp.from_curr, fcfa);
                              
                              Long tcfa = to.get(fp.to_curr);
                              if (tcfa==null) {tcfa=new Long(0l); to.put(fp.to_curr, tcfa); }
                              tcfa+=fp.to_amount;
                              to.put(fp.to_curr, tcfa);
                          }
                          ((TextView) sv.findViewById(R.id.textView2)).setText(String.valueOf(payments.size()));
                          ((TextView) sv.findViewById(R.id.textView4)).setText(String.valueOf(trms.size()));
                          // The container only carries the start and end in bd/ed so app.formatDC
                          // can render the range text.
                          DateContainer dc = new DateContainer(DateContainer.container_random, true);
                          dc.bd = datestart;
                          dc.ed = dateend;
                          ((TextView) sv.findViewById(R.id.textView10)).setText(app.formatDC(dc));
                          ((TextView) sv.findViewById(R.id.textView9)).setText(String.valueOf(prvs.size()));
                          LinearLayout ll1 = (LinearLayout) sv.findViewById(R.id.linearLayout1);
                          {
                                  // Keys and elements are read in step, so each currency id is
                                  // paired with its total for one line of text.
                                  Enumeration<Integer> e1 = from.keys();
                                  Enumeration<Long> e2 = from.elements();
                                  while (e1.hasMoreElements()) {
                                      int k = e1.nextElement();
                                      Long v = e2.nextElement();
                                      TextView tv = new TextView(getActivity());
                                        tv.setTextColor(Color.WHITE);
                                      tv.setText(MoneyParser.toString(v)+" "+app.getCurrNameById(k));
                                      ll1.addView(tv);
                                  }
                          }
                          LinearLayout ll2 = (LinearLayout) sv.findViewById(R.id.linearLayout2);
                          {
                                  Enumeration<Integer> e1 = to.keys();
                                  Enumeration<Long> e2 = to.elements();
                                  while (e1.hasMoreElements()) {
                                      int k = e1.nextElement();
                                      Long v = e2.nextElement();
                                      TextView tv = new TextView(getActivity());
                                        tv.setTextColor(Color.WHITE);
                                      tv.setText(MoneyParser.toString(v)+" "+app.getCurrNameById(k));
                                      ll2.addView(tv);
                                  }
                          }
                          int i;
                          // Groups payments by txn_type, keeping their list order within each
                          // group.
                          Hashtable<Integer, Vector<FoundPayment>> vvfp=new Hashtable<Integer, Vector<FoundPayment>>();
                          for (i=0;i<payments.size();i++) {
                              FoundPayment fp=payments.elementAt(i);
                              Vector<FoundPayment> vfp=vvfp.get(fp.txn_type);
                              if (vfp==null) {vfp=new Vector<FoundPayment>(); vvfp.put(fp.txn_type, vfp); }
                              vfp.add(fp);
                          }
                          String arr[]=getResources().getStringArray(R.array.txn_type);
                          {
                                  Enumeration<Vector<FoundPayment>> e1 =
                                          vvfp.elements();
                                  Enumeration<Integer> ei = vvfp.keys();
                                  boolean useTopPadding=false;
                                  while (e1.hasMoreElements()) {
                                      // ei and e1 advance together, pairing each txn_type with its
                                      // payment list.
                                      Integer k = ei.nextElement();
                                      Vector<FoundPayment> vfp = e1.nextElement();
                                      // Every group header and status row is added to the same
                                      // linearLayout3 container.
                                      LinearLayout ll = (LinearLayout) sv.findViewById(R.id.linearLayout3);
                                      TextView tv = new TextView(getActivity());
                                      // Every header except the first gets 15 px of top padding to
                                      // separate the groups.
                                      if (useTopPadding) {tv.setPadding(0, 15, 0, 0);}
                                      useTopPadding=true;
                                      // A txn_type beyond the txn_type string array shows as its
                                      // number in brackets, e.g. k = 7 with five names gives
                                      // "[7]".
                                      try {tv.setText(arr[k]);} catch (Exception e) {tv.setText("["+k+"]");}
                                      tv.setTypeface(Typeface.DEFAULT_BOLD);
                                      tv.setTextSize(15f);
                                      ll.addView(tv);
                                      // Reuses i, which the grouping loop above has finished with;
                                      // 0 to 3 are the status codes addInfo can draw an icon for.
                                      for (i=0;i<4;i++) {
                                          View view=addInfo(i,vfp);
                                          if (view!=null) {ll.addView(view); }   
                                      }
                                  }
                          }
                          // Cached only after the whole tree is built, so a failure partway leaves
                          // no half-filled view.
                          cachedView = sv;
                          trms.clear();
         } catch (Exception e) {e.printStackTrace(); }
    }
                          
    /**
     * Counts the payments in vfp whose status equals ss and sums their amounts per source and per
     * target currency, the same way onCreate does for all payments. It returns null when none
     * match, so the caller adds no row for that status; otherwise it returns an inflated row with
     * the status icon, the status name from PaymentStatusStat[ss], the count and the two sets of
     * totals.
     */
    private View addInfo(int ss, final Vector<FoundPayment> vfp) {
        View view;
        Hashtable<Integer, Long> from=new Hashtable<Integer, Long>();
        Hashtable<Integer, Long> to  =new Hashtable<Integer, Long>();
        int count=0;
        for (int i=0;i<vfp.size();i++) {
            FoundPayment fp=vfp.elementAt(i);
            if (fp.status==ss) {
                count++;
                Long fcfa = from.get(fp.from_curr);
                if (fcfa==null) {fcfa=new Long(0l); from.put(fp.from_curr, fcfa); }
                fcfa+=fp.from_amount;
                from.put(fp.from_curr, fcfa);

                Long tcfa = to.get(fp.to_curr);
                if (tcfa==null) {tcfa=new Long(0l); to.put(fp.to_curr, tcfa); }
                tcfa+=fp.to_amount;
                to.put(fp.to_curr, tcfa);
            }
        }
        if (count==0) {view=null;} else {
            view=LayoutInflater.from(getActivity()).inflate(R.layout.payments_statistic_element, null);
            // Any status outside 0 to 3 gets no icon set.
            switch (ss) {
                case 0:((ImageView) view.findViewById(R.id.imageView1)).setImageResource(R.drawable.payment_error); break;
                case 1:((ImageView) view.findViewById(R.id.imageView1)).setImageResource(R.drawable.payment_wait); break;
                case 2:((ImageView) view.findViewById(R.id.imageView1)).setImageResource(R.drawable.payment_ok); break;
                case 3:((ImageView) view.findViewById(R.id.imageView1)).setImageResource(R.drawable.payment_auth); break;
            }
            ((TextView) view.findViewById(R.id.textView1)).setText(getResources().getStringArray(R.array.PaymentStatusStat)[ss]);
            ((TextView) view.findViewById(R.id.textView2)).setText(String.valueOf(count));
            LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
            {
                Enumeration<Integer> e1 = from.keys();
                Enumeration<Long> e2 = from.elements();
                while (e1.hasMoreElements()) {
                    int k = e1.nextElement();
                    Long v = e2.nextElement();
                    TextView tv = new TextView(getActivity());
                    tv.setText(MoneyParser.toString(v)+" "+app.getCurrNameById(k));
                    ll1.addView(tv);
                }
            }
            LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
            {
                Enumeration<Integer> e1 =
                        to.keys();
                Enumeration<Long> e2 =
                        to.elements();
                while (e1.hasMoreElements()) {
                    int k = e1.nextElement();
                    Long v = e2.nextElement();
                    TextView tv = new TextView(getActivity());
                    tv.setText(MoneyParser.toString(v)+" "+app.getCurrNameById(k));
                    ll2.addView(tv);
                }
            }
        }
        return view;
        }
}
