/*
 * Helpers that build a standard Toast from a string resource or a string and centre it on the
 * screen.
 */
package com.valrilix.observer.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast extends Toast
{
	public MyToast(Context ctx)
	{
		super(ctx);
	}

	public static Toast makeText(Context ctx,int textid,int duration)
	{
		Toast mt = Toast.makeText(ctx,textid,duration);
		// Same centring as the String overload; the caller still has to call show().
		mt.setGravity(Gravity.CENTER,0,0);
		return mt;
	}

	public static Toast makeText(Context ctx,String text,int duration)
	{
		Toast mt = Toast.makeText(ctx,text,duration);
		mt.setGravity(Gravity.CENTER,0,0);
		return mt;
	}
}
