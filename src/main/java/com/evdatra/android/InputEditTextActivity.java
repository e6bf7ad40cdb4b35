/*
 * Edits one summary text: the current text arrives in the summary extra, the confirm button
 * returns the edited text under the same key, and leaving after an edit asks for confirmation
 * first. A single TextWatcher recolors the confirm button and marks the text as changed, and
 * alertBack reads that mark for both the back view and the hardware back key.
 */
package com.evdatra.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class InputEditTextActivity extends LiveBaseActivity {

    EditText mSummary;

    TextView mTitle;

    Button mRight;

    View back_view;

    String oldstring;

    /**
     * Shared by the summary field and the confirm button; only afterTextChanged acts.
     */
    TextWatcher watcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            initRightTextColor();
            // Any edit sets this and nothing resets it; filling in the incoming summary in
            // initPages also fires the watcher, so a non-empty prefill already counts as a change.
            hasChange = true;
        }
    };

    void initRightTextColor() {
        // Orange for non-empty text, grey for empty; only the color changes, and the button stays
        // clickable either way.
        if (mSummary.getText().toString().length() > 0) {
            mRight.setTextColor(Color.rgb(247, 148, 29));
        } else {
            mRight.setTextColor(Color.rgb(148, 148, 148));
        }
    }

    private void initTitle() {
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getString(R.string.add_summary));

        mRight = (Button) findViewById(R.id.right);
        mRight.setText(getString(R.string.ok));
        mRight.setVisibility(View.VISIBLE);
        mRight.setOnClickListener(this);
        mRight.addTextChangedListener(watcher);

        back_view = findViewById(R.id.back_view);
        back_view.setOnClickListener(this);

    }

    @Override
    public void initPages() {
        initTitle();

        mSummary = (EditText) findViewById(R.id.summary);
        // Eight spaces indent the hint; the xingcheng hint set below replaces it without that
        // indent.
        mSummary.setHint("        " + mSummary.getHint().toString());
        mSummary.addTextChangedListener(watcher);
        // A start with no extras keeps the default hint.
        if ("xingcheng".equals(getIntent().getStringExtra("type"))) {
            mSummary.setHint(getResources().getString(R.string.descript_xingcheng_hint));
        }

        if (getIntent() != null) {
            oldstring = getIntent().getStringExtra("summary");
        }
        if (oldstring != null && oldstring.length() > 0) {
            mSummary.setText(oldstring);
        }
        initRightTextColor();
    }

    @Override
    protected void onClickListener(int id) {
        switch (id) {
        case R.id.right:

            Intent intent = new Intent();
            intent.putExtra("summary", mSummary.getText().toString());
            // The text comes back with result code 0, the same value as Activity.RESULT_CANCELED,
            // so callers must read the extra rather than check for RESULT_OK.
            setResult(0, intent);
            finish();
            break;
        case R.id.back_view:

            alertBack();
            break;
        default:
            break;
        }

    }

    boolean hasChange = false;

    DialogInterface.OnClickListener leftlistener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };
    /**
     * Cancel does nothing more, leaving the user on the editing screen.
     */
    DialogInterface.OnClickListener rightlistener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the same confirmation as the back view.
        alertBack();
    }

    public void alertBack() {

        if (hasChange) {
            alertCustomeDialog(InputEditTextActivity.this,
                    getString(R.string.quit), getString(R.string.abord_add_content),
                    getString(R.string.ok), leftlistener, getString(R.string.cancel),
                    rightlistener);
        } else {

            finish();
        }
    }

    @Override
    public int setModelId() {
        // The model id differs from the content layout returned below.
        return R.layout.fifth;
    }

    @Override
    public int setLayoutId() {
        return R.layout.input_edit_text;
    }

}
