/*
 * Shows one of three dialog styles: a progress wait box, a timeout alert, or a message box with a
 * close button. The static show methods check the style, keep an optional dismiss listener in a
 * static field and pass style and text through the fragment arguments. onCreateDialog then builds
 * the matching layout and records itself and its activity statically, so dismiss_splash can close
 * it from any thread. Closing a splash also cancels the app's current network operation.
 */
package com.valrilix.observer.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrilix.observer.App;
import com.valrilix.observer.R;

public class Splash extends DialogFragment {
	public static Splash showProgress(FragmentManager fm) {
		return showProgress(fm, null);
	}

	public static Splash msgbox(FragmentManager fm, String text) {
		return show(fm, STYLE_ALERT_MSGBOX, text);
	}

	public static Splash showProgress(FragmentManager fm, DialogInterface.OnDismissListener dl) {
		return show(fm, dl, STYLE_PROGRESS, null);
	}

	public static Splash show(FragmentManager fm, int style, String textIfNeed) {
		return show(fm, null, style, textIfNeed);
	}

	public static Splash show(FragmentManager fm, DialogInterface.OnDismissListener dl, int style, String textIfNeed) {
		// Only styles 1 to 3 are accepted; STYLE_QUESTION (4) or any other value throws before
		// anything is shown.
		if (style < STYLE_PROGRESS || style > STYLE_ALERT_MSGBOX)
			throw new RuntimeException("you try set illegal splash style");

		mdl = dl;
		Splash splash = new Splash();
		Bundle b = new Bundle();
		b.putInt("style", style);
		// Text is optional; when it is absent, getString in onCreateDialog yields null, which the
		// progress style never reads.
		if (textIfNeed != null)
			b.putString("text", textIfNeed);
		splash.setArguments(b);
		splash.setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
		splash.show(fm, "Splash");
		return splash;
	}

	/**
	 * Dismisses the most recently created splash on the UI thread of the activity it was created
	 * in, and returns that activity, or null when no splash has been created yet. The dismissal
	 * runs later on that thread, so inst is cleared only then.
	 */
	public static FragmentActivity dismiss_splash() {
		FragmentActivity fa = ctx;
		if (fa != null)
			fa.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (inst != null)
							inst.dismiss();
						inst = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		else
			fa = null;
		return fa;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Any failure here, such as no attached activity, is swallowed so that it does not
		// interrupt the dismissal.
		try {
			((App) getActivity().getApplicationContext()).cancelNetworkOperation();
			if (mdl != null)
				mdl.onDismiss(dialog);
		} catch (Exception e) {
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		inst = this;
		ctx = getActivity();

		AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);
		Bundle b = getArguments();

		int style = b.getInt("style");
		String text = b.getString("text");

		View v;
		switch (style) {
		case STYLE_PROGRESS:
			v = ctx.getLayoutInflater().inflate(R.layout.splashdialogwithoutbutton, null, false);
			bldr.setTitle(R.string.please_wait);
			((TextView) v.findViewById(R.id.textView1)).setText(ctx.getString(R.string.to_cancel_press_back));
			break;
		case STYLE_ALERT_TIMEOUT:
			v = ctx.getLayoutInflater().inflate(R.layout.splashalert, null, false);
			bldr.setTitle(R.string.warning_title);
			((TextView) v.findViewById(R.id.textView1)).setText(text);
			break;
		case STYLE_ALERT_MSGBOX:
			v = ctx.getLayoutInflater().inflate(R.layout.splashdialogwithbutton, null, false);
			bldr.setTitle(R.string.warning_title);
			((TextView) v.findViewById(R.id.textView1)).setText(text);
			((Button) v.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			break;

		default:
			throw new RuntimeException("illegal splash style was setted");

		}

		bldr.setView(v);

		return bldr.create();
	}

	public static final int STYLE_PROGRESS = 1;
	public static final int STYLE_ALERT_TIMEOUT = 2;
	public static final int STYLE_ALERT_MSGBOX = 3;
	public static final int STYLE_QUESTION = 4;
	private static FragmentActivity ctx;
	private static Splash inst;
	private static DialogInterface.OnDismissListener mdl;

}
