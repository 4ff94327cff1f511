/*
 * Shows a centered upgrade dialog with a description and an update button. Pressing the button
 * starts UpdateService with an app name and a download URL, cancels the dialog and finishes all
 * activities through AppManager. Pressing back instead exits the app through AppManager.
 */
package com.calvobex.jmsht.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.widget.UpdateService;

public class ExtDialog extends Dialog implements View.OnClickListener {

    // 提示
    private TextView mDescribe;
    private Button mUpdate;
    private String Warmprompt;
    private String describe;
    private String url;
    private int changer;

    Activity context;

    /**
     * The third argument becomes the text shown in the describe view, the second is stored in the
     * Warmprompt field, and Url is the download address passed to the service.
     */
    public ExtDialog(Activity context, String success, String Warmprompt, String Url) {
        super(context, R.style.dialog2);
        this.context = context;
        this.Warmprompt = success;
        this.describe = Warmprompt;
        url = Url;
    }

    /**
     * Must run after onCreate has looked up mDescribe, since the view reference is null before
     * that.
     */
    public void init() {

        mDescribe.setText(describe);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_upgrade);
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        getWindow().setGravity(Gravity.CENTER);

        mDescribe = (TextView) findViewById(R.id.describe);
        mUpdate = (Button) findViewById(R.id.update);

        mUpdate.setOnClickListener(this);
        this.init();
    }

    Intent intent;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update:
                // The service receives the app name and the download URL under these two extra
                // keys.
                Intent intent = new Intent(context, UpdateService.class);
                intent.putExtra("Key_App_Name", "安淘惠");
                intent.putExtra("Key_Down_Url", url);
                context.startService(intent);
                // The dialog is cancelled before the activities are finished, so it goes away
                // while its owning activity is still alive.
                this.cancel();
                AppManager.getAppManager().finishAllActivity();
                   break;
        }
    }
    public int getchanger(){
        return changer;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first back event of a press exits the app; repeats from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().exitApp(context);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
