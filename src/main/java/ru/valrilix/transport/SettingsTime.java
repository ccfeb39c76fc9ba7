/*
 * Holds one timed setting: a value bounded by min and max, plus a unit type. The two groups of int
 * constants label setting kinds and time units.
 */
package ru.valrilix.transport;

import java.io.Serializable;

public class SettingsTime implements Serializable {
	
	private static final long serialVersionUID = 44;
	
	public final static int 
		SETTINGS_REQUEST_INTERVAL=0,
		SETTINGS_NO_SIGNAL_TIMEOUT=1,
		SETTINGS_NO_PAYMENTS_TIMEOUT=2,
		SETTINGS_REQUEST_TIMEOUT=3,
		SETTINGS_NO_SIGNAL_LONGTIME=4;
	public final static int 
		TYPE_SECONDS=0,
		TYPE_MINUTES=1,
		TYPE_HOURS=2,
		TYPE_DAYS=3;
	private int min;
	private int max;
	private int val;
	private int type;
	
	public int getMin(){return min;}
	public int getMax(){return max;}
	public int getVal(){return val;}
	public int getType(){return type;}
	
	/**
	 * Out-of-range input is ignored and the old value kept. With min 1 and max 60, setValue(0) and
	 * setValue(61) change nothing.
	 */
	public void setValue(int nval){
		if(nval<min ||nval>max) return;
		val=nval;
	}
	public SettingsTime() {
	}
	
	/**
	 * This constructor does not check ival against the bounds.
	 */
	public SettingsTime(int imin, int imax,int ival,int itype){
		min=imin;max=imax;val=ival;type=itype;
	}
	
	public void copyFrom(SettingsTime st){
		min=st.min;
		max=st.max;
		val=st.val;
		type=st.type;
	}
}
