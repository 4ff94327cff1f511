/*
 * Screen with two tabs, each hosting a child activity, switched by a pair of styled radio buttons
 * rather than the tab widget's own indicators. onCreate builds the views and then the tabs.
 * Checking a radio button recolors both buttons and selects the tab named by its tag. The back
 * controls close the screen through AppManager.
 */
package com.calvobex.jmsht.app;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.MyApplication;

public class CJFSPActivity extends TabActivity implements OnClickListener, OnCheckedChangeListener {
    private TabHost mTabHost;
    private Button back;
    private RadioButton mR1, mR2;
    private RadioGroup main_radio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_cjfsp1);
        MyApplication.getInstance().setTop(getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
        AppManager.getAppManager().addActivity(this);
        initview();
        // Tabs are added after initview. The first tab added ("cjf") is the one shown at start.
        setupIntent();

    }

    private void initview() {
        back = (Button) findViewById(R.id.back);
        findViewById(R.id.backrl).setOnClickListener(this);
        back.setOnClickListener(this);
        mR1 = (RadioButton) findViewById(R.id.radio_button1);
        mR1.setOnCheckedChangeListener(this);
        mR2 = (RadioButton) findViewById(R.id.radio_button2);
        mR2.setOnCheckedChangeListener(this);
        main_radio = (RadioGroup) findViewById(R.id.main_radio);
    }

    private void setupIntent() {
        this.mTabHost = getTabHost();
        TabHost localTabHost = this.mTabHost;

        // The tags "cjf" and "bbejf" must match the ones passed to setCurrentTabByTag in
        // onCheckedChanged.
        localTabHost.addTab(buildTabSpec("cjf", R.string.form_tab_cjf_cjf, R.drawable.main_tab_bg_selector,new Intent(this, CJF_Activity.class)));
        localTabHost.addTab(buildTabSpec("bbejf", R.string.form_tab_cjf_bbe, R.drawable.main_tab_bg_selector,new Intent(this, ZT_Activity.class)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the button and its surrounding layout close the screen.
            case R.id.back:
            case R.id.backrl:
                AppManager.getAppManager().finishActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Combines the tag, label string, icon and Intent into one tab spec. The Intent's activity is
     * shown as the tab's content.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener also fires when a button is unchecked. Only the newly checked button does
        // the restyling, so each switch is handled once.
        if(isChecked){
            switch (buttonView.getId()){
                case R.id.radio_button1:
                    // The selected button gets white text and its colored shape, and the other
                    // gets gray text and a gray shape. The second case mirrors this.
                    mR1.setTextColor(Color.parseColor("#ffffff"));
                    mR1.setBackgroundResource(R.drawable.shape_cjf);
                    mR2.setTextColor(Color.parseColor("#666666"));
                    mR2.setBackgroundResource(R.drawable.shape_zt_gray);
                    this.mTabHost.setCurrentTabByTag("cjf");
                    break;
                case R.id.radio_button2:
                    mR2.setTextColor(Color.parseColor("#ffffff"));
                    mR2.setBackgroundResource(R.drawable.shape_zt);
                    mR1.setTextColor(Color.parseColor("#666666"));
                    mR1.setBackgroundResource(R.drawable.shape_cjf_gray);
                    this.mTabHost.setCurrentTabByTag("bbejf");
                    break;
            }
        }
    }
}
