package com.valrilix.observer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valrilix.observer.R;
import com.valrilix.observer.fragments.AcceptDialog;

/**
 * UI helpers of the observer screens; the sorting helpers come from ru.valrilix.utils.Utils.
 */
public class Utils extends ru.valrilix.utils.Utils {

	/**
	 * True when a network is connected; otherwise the user is told and false is returned.
	 */
	public static boolean checkNetwork(Context ctx) {
		NetworkInfo ni = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) return true;
		MyToast.makeText(ctx, R.string.network_unable, Toast.LENGTH_LONG).show();
		return false;
	}

	public static void acceptingMessage(FragmentManager fm, String text, int acceptLabel, View.OnClickListener acceptButtonListener) {
		AcceptDialog.show(fm, text, acceptLabel, acceptButtonListener);
	}

	public static View getButtonView(Context ctx, View.OnClickListener listener, int textId) {
		Button b = new Button(ctx);
		b.setText(textId);
		b.setOnClickListener(listener);
		return b;
	}
}
