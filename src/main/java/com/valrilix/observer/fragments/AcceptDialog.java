/*
 * Confirmation dialog that shows a message, an accept button and a second button that only closes
 * it. show stores the text, label resource and click listener in static fields before showing, and
 * onCreateDialog reads them back. Because these values are shared by every instance, the last show
 * call decides what the next dialog that is built displays.
 */
package com.valrilix.observer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrilix.observer.R;

public class AcceptDialog extends DialogFragment {

	public static void show(FragmentManager fm, String text, int acceptLabel, View.OnClickListener acceptButtonListener) {
		AcceptDialog ad = new AcceptDialog();
		mAL = acceptLabel;
		mTxt = text;
		mCL = acceptButtonListener;
		ad.setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
		ad.show(fm, "accepting");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// inst is kept so the anonymous button listeners can dismiss this dialog.
		inst = AcceptDialog.this;
		ctx = getActivity();
		AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);

		View v = ctx.getLayoutInflater().inflate(R.layout.splashquest, null);
		Button b;
		(b = ((Button) v.findViewById(R.id.button1))).setText(mAL);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before dismissal; with a null listener the button just closes
				// the dialog.
				if (mCL != null)
					mCL.onClick(v);
				inst.dismiss();
			}
		});
		v.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inst.dismiss();
			}
		});
		TextView tv = (TextView) v.findViewById(R.id.textView1);
		tv.setText(mTxt);
		bldr.setTitle(R.string.warning_title);
		Dialog d = bldr.setView(v).create();
		return d;
	}

	private static Activity ctx;
	private static DialogFragment inst;
	private static int mAL;
	private static String mTxt;
	private static View.OnClickListener mCL;

}
