/*
 * Describes a date range as day starts bd and ed plus time-of-day offsets bt and et, all in UTC
 * milliseconds, and formats it with the device's locale date and time formats. The constructors
 * prefill the range from a preset constant. getFormatDate renders one part of the range or the
 * whole, with or without times.
 */
package ru.valrilix.transport;

import android.content.Context;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.valrilix.utils.TimeUtils;

/**
 * диапазон дат
 */
public class DateContainer implements Serializable {
	private static final long serialVersionUID = 44L;
	public long bd,ed,bt,et;
	/**
	 * 86,400,000 ms, which still fits in the int arithmetic on the right.
	 */
	public static final long ONE_DAY_MILLIS=1000*60*60*24;
	
	public static final int container_today			=1;
	public static final int container_yesterday		=2;
	public static final int container_7				=3;
	public static final int container_30			=4;
	public static final int container_random		=5;
	
	public static final int variant_start_date		=1;
	public static final int variant_start_time		=2;
	public static final int variant_stop_date		=3;
	public static final int variant_stop_time		=4;
	public static final int variant_full			=5;
	
	public static final String NAME="datacontainer";
	
	/**
	 * Типы контейнеров с заполенными полями
	 * @param container
	 */
	public DateContainer(int container){
		// Defaults to showing times in the full format.
		this(container,true);
	}
	private boolean useTime;
	
	public DateContainer(int container,boolean useTime){
		// Integer division truncates to midnight UTC today, e.g. now 1,000,050,000 gives bd
		// 950,400,000, which is 11 × 86,400,000.
		this.bd		=TimeUtils.now()/ONE_DAY_MILLIS*ONE_DAY_MILLIS;
		this.bt		=0;
		this.ed		=bd;
		// End of day, 86,399,999 ms, so the default range covers all of today.
		this.et		=ONE_DAY_MILLIS-1;
		this.useTime=useTime;
		this.c		=container;
		// Today and random keep today only; yesterday shifts both ends back one day; 7 and 30 move
		// only the start, so container_7 spans the seven previous days plus today.
		switch (container) {
			case container_yesterday:
				bd-=ONE_DAY_MILLIS;
				ed-=ONE_DAY_MILLIS;
				break;
			case container_7:
				bd-=ONE_DAY_MILLIS*7;
				break;
			case container_30:
				bd-=ONE_DAY_MILLIS*30;
				break;
			default: break;
		}
	}
	/**
	 * Верные ли даты в границах
	 * @return true/false
	 */
	public boolean isCorrect(){
		// Compares the absolute end with the absolute start: the default today range gives
		// 86,399,999 > 0, while equal instants give false.
		return ed+et-(bd+bt)>0;
	}
	/**
	 * The preset passed to the constructor; later edits to the bounds do not change it.
	 */
	private int c;
	public int getContainer(){
		return c;
	}
	public	String getFormatDate(int variant,Context ctx){
		DateFormat df=android.text.format.DateFormat.getDateFormat(ctx),
			   	   tf=android.text.format.DateFormat.getTimeFormat(ctx);
		// The values are UTC day starts and offsets, so formatting in UTC keeps bd on its calendar
		// day and shows bt and et as plain times of day.
		TimeZone tz=TimeZone.getTimeZone("UTC");
		df.setTimeZone(tz);
		tf.setTimeZone(tz);
		String s;
		switch (variant) {
			case variant_start_date:
				s=df.format(new Date(bd));
				break;
			case variant_start_time:
				s=tf.format(new Date(bt));
				break;
			case variant_stop_date:
				s=df.format(new Date(ed));
				break;
			case variant_stop_time:
				s=tf.format(new Date(et));
				break;
			// Any other variant, including variant_full, renders the whole range; with useTime
			// false the times are dropped.
			default:
				if (useTime) s=df.format(new Date(bd))+" "+
							   tf.format(new Date(bt))+" - "+
							   df.format(new Date(ed))+" "+
							   tf.format(new Date(et));
				else s=df.format(new Date(bd))+" - "+
					   df.format(new Date(ed));
				break;
		}
		return s;
	}
	
	
}
