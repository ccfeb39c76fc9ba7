/*
 * Builds a view that details one Currency's notes and coins. It shows the given name and, for
 * notes and for coins separately, a summary block followed by one row per denomination. The
 * Context passed in is used for every inflation.
 */
package com.valrilix.observer.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrilix.observer.R;

import ru.valrilix.transport.Currency;
import ru.valrilix.utils.MoneyParser;

public class NotesDetails
{
	public static final int VERTICAL_ITEM_SIZE = 12;
	private Context cx;
	private Currency cc;
	private String cname;
	
	public NotesDetails(Context ctx,Currency cc,String name)
	{
		cx = ctx;
		this.cc = cc;
		cname = name;
	}
	
	public View getView()
	{
		RelativeLayout v = (RelativeLayout)View.inflate(cx,R.layout.a_notes_detail,null);
		((TextView)v.findViewById(R.id.textView1)).setText(cname);
		// The notes blocks are added only when at least one note is counted.
		if (cc.notesCount > 0)
		{
			View notes_info = View.inflate(cx,R.layout.a_notes_info,null);
			((TextView)notes_info.findViewById(R.id.textView3)).setText(String.valueOf(cc.notesCount));
			((TextView)notes_info.findViewById(R.id.textView4)).setText(MoneyParser.toString(cc.notesSumm));
			((LinearLayout)v.findViewById(R.id.linearLayout1)).addView(notes_info);

			notes_info = View.inflate(cx,R.layout.a_notes_info2,null);
			((LinearLayout)v.findViewById(R.id.linearLayout1)).addView(notes_info);
			LinearLayout ll = (LinearLayout)notes_info.findViewById(R.id.linearLayout1);
			int sz = cc.notes.size();
			boolean color = true;
			// Denominations are walked from the end of the list back to the start. Rows therefore
			// appear in reverse list order.
			for (int i=sz-1;i>=0;i--)
			{
				// Denominations with a count of zero get no row and do not flip the colour.
				// Example: counts [3,0,2] give index 2 transparent, skip index 1, then index 0
				// white.
				if (cc.notes.get(i).count == 0) continue;
				
				View item = (View)View.inflate(cx,R.layout.a_vertical_item,null);
				item.setBackgroundColor(color ? Color.TRANSPARENT : Color.WHITE);
				((TextView)item.findViewById(R.id.textView1)).setText(MoneyParser.toString(cc.notes.get(i).value));
				((TextView)item.findViewById(R.id.textView2)).setText(String.valueOf(cc.notes.get(i).count));
				ll.addView(item);
				// Flips the colour so that rows alternate between transparent and white.
				if (!color) color = true;
				else color = false;
			}
		}
		
		// Same layout as the notes section, but the summary title is replaced with the coins
		// string.
		if (cc.coinsCount > 0)
		{
			View notes_info = View.inflate(cx,R.layout.a_notes_info,null);
			((TextView)notes_info.findViewById(R.id.textView1)).setText(R.string.coins);
			((TextView)notes_info.findViewById(R.id.textView3)).setText(String.valueOf(cc.coinsCount));
			((TextView)notes_info.findViewById(R.id.textView4)).setText(MoneyParser.toString(cc.coinsSumm));
			((LinearLayout)v.findViewById(R.id.linearLayout1)).addView(notes_info);

			notes_info = View.inflate(cx,R.layout.a_notes_info2,null);
			((LinearLayout)v.findViewById(R.id.linearLayout1)).addView(notes_info);
			LinearLayout ll = (LinearLayout)notes_info.findViewById(R.id.linearLayout1);
			int sz = cc.coins.size();
			boolean color = true;
			for (int i=sz-1;i>=0;i--)
			{
				if (cc.coins.get(i).count == 0) continue;
				
				View item = (View)View.inflate(cx,R.layout.a_vertical_item,null);
				item.setBackgroundColor(color ? Color.TRANSPARENT : Color.WHITE);
				((TextView)item.findViewById(R.id.textView1)).setText(MoneyParser.toString(cc.coins.get(i).value));
				((TextView)item.findViewById(R.id.textView2)).setText(String.valueOf(cc.coins.get(i).count));
				ll.addView(item);
				if (!color) color = true;
				else color = false;
			}
		}
		return v;
	}
}
