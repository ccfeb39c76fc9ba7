/*
 * Shows each SubAgent as a checkbox row, indented by its hierarchy level, with the check mark
 * bound to the sub-agent's showBalance flag. A click flips that flag on the SubAgent held in the
 * checkbox tag and saves all sub-agents through Safe.saveSubs.
 */
package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrilix.observer.R;

import ru.valrilix.settings.App;
import ru.valrilix.transport.SubAgent;

public class SettingsBalanceAdapter extends AdapterEx<SubAgent> {

	public SettingsBalanceAdapter(Context c) {
		super(c);
	}
	
	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}
	
	@Override
	protected int resource() {
		return R.layout.a_checkbox;
	}
	
	@Override
	protected void bindView(int position, View v) {
		SubAgent sa = getItem(position);
    	String value = sa.name;
    	int id =  sa.id;
    	// The level sets the left padding at 40 pixels per level, so level 2 indents by 80, while
    	// top, right and bottom padding are set to 0.
    	int level = sa.getLevel();
    	
    	// A non-blank name goes in the text views with the id beside it; a null or blank name
    	// leaves them empty and shows the id as the checkbox text.
    	if (value!=null && value.trim().length()>0){
    		((TextView)v.findViewById(R.id.textView1)).setText(value);
    		((TextView)v.findViewById(R.id.textView2)).setText(String.valueOf(id));
    		((CheckBox)v.findViewById(R.id.checkBox1)).setText("");
    	}else{
    		((TextView)v.findViewById(R.id.textView1)).setText("");
    		((TextView)v.findViewById(R.id.textView2)).setText("");
    		((CheckBox)v.findViewById(R.id.checkBox1)).setText(String.valueOf(id));
    	}
    	
    	((CheckBox)v.findViewById(R.id.checkBox1)).setChecked(sa.showBalance);
    	((CheckBox)v.findViewById(R.id.checkBox1)).setTag(sa);
    	((CheckBox)v.findViewById(R.id.checkBox1)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((SubAgent)v.getTag()).showBalance = !((SubAgent)v.getTag()).showBalance;
				App.getInstance().getSafe().saveSubs();
				
			}
    		
    	});
    	
    	// indent by sub-agent hierarchy level
        v.setPadding(level*40, 0, 0, 0);
	}
}
