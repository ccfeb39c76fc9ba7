/*
 * Switches the app lock. Enabling asks for a new password twice and stores its MD5 (setting 25)
 * with the lock on (setting 24); disabling asks for the stored password and clears both. A wrong
 * or unmatched entry is told and changes nothing; it and a cancel call the cancel listener.
 */
package com.valrilix.observer.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valrilix.observer.App;
import com.valrilix.observer.R;
import com.valrilix.observer.utils.MyToast;

import ru.valrilix.network.MD5;
import ru.valrilix.settings.Safe;

public class SecurityDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * As in AcceptDialog, the arguments go into static fields and only the latest show() counts.
	 */
	public static void show(FragmentManager fm, boolean enable, DialogInterface.OnCancelListener onCancel) {
		mEnable = enable;
		mCancel = onCancel;
		SecurityDialog sd = new SecurityDialog();
		sd.setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
		sd.show(fm, "security");
	}

	private static boolean mEnable;
	private static DialogInterface.OnCancelListener mCancel;
	private EditText pass1;
	private EditText pass2;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.lock_set_screen_view, null);
		pass1 = (EditText) v.findViewById(R.id.editText1);
		pass2 = (EditText) v.findViewById(R.id.editText2);
		pass2.setVisibility(mEnable ? View.VISIBLE : View.GONE);
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.secur_title).setView(v)
				.setPositiveButton(R.string.accept, this).setNegativeButton(R.string.cancel, this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			mCancel.onCancel(dialog);
			return;
		}
		Safe safe = App.getInstance().getSafe();
		String p = pass1.getText().toString();
		boolean ok;
		if (mEnable) {
			ok = p.length() != 0 && p.equals(pass2.getText().toString());
			if (ok) {
				safe.putValue(Safe.ID_PASSWORD, MD5.hashAsHex(p));
				safe.putValue(Safe.ID_BLOCKED, true);
			}
		} else {
			ok = MD5.hashAsHex(p).equals(safe.getValueById(Safe.ID_PASSWORD));
			if (ok) {
				safe.putValue(Safe.ID_PASSWORD, "");
				safe.putValue(Safe.ID_BLOCKED, false);
			}
		}
		int msg = mEnable ? (ok ? R.string.password_is_set : R.string.double_pass) : (ok ? R.string.password_is_clear : R.string.incorrect_password);
		MyToast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		if (!ok) mCancel.onCancel(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		mCancel.onCancel(dialog);
	}
}
