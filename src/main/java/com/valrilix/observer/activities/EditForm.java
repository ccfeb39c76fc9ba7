/*
 * One-field editor. Save returns RESULT_OK with the text as the Intent's action (empty for none).
 */
package com.valrilix.observer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.valrilix.observer.R;

public class EditForm extends MediatorActivity implements View.OnClickListener {

    private EditText edit;

    public static Intent getStartIntent(Context ctx, String hint, String value, boolean numeric, String title) {
        return new Intent(ctx, EditForm.class).putExtra("hint", hint).putExtra("value", value)
                .putExtra("numeric", numeric).putExtra("title", title);
    }

    public static void edit(Activity act, int requestCode, String hint, String value, boolean numeric, String title) {
        act.startActivityForResult(getStartIntent(act, hint, value, numeric, title), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edittext);
        Intent i = getIntent();
        setTitle(i.getStringExtra("title"));
        edit = (EditText) findViewById(R.id.edittext);
        edit.setHint(i.getStringExtra("hint"));
        if (i.getBooleanExtra("numeric", false)) edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setText(i.getStringExtra("value"));
        findViewById(R.id.et_clear).setOnClickListener(this);
        findViewById(R.id.et_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.et_clear) {
            edit.setText("");
            return;
        }
        setResult(RESULT_OK, new Intent(edit.getText().toString()));
        finish();
    }
}
