/*
 * Shows a dialog whose only text view displays the prompt string given to the constructor; clicks
 * are received but trigger nothing.
 */
package com.calvobex.jmsht.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvobex.jmsht.app.R;

public class ChoseProDialog extends Dialog implements View.OnClickListener {

    // 提示
    private TextView mPro;
    /**
     * Kept until onCreate, because the text view exists only after the layout is inflated there.
     */
    private String mTips;

    Activity context;

    public ChoseProDialog(Activity context, String Warmprompt) {
        super(context, R.style.me_dialog);
        this.context = context;
        this.mTips = Warmprompt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chose);
        mPro = (TextView) findViewById(R.id.pro);
        mPro.setText(mTips);
    }

    @Override
    public void onClick(View v) {
    }

}
