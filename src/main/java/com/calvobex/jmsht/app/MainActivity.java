/*
 * Shows a countdown in a text view as hh:mm:ss, ticking once per second and showing "done" when it
 * ends. onCreate builds and starts the timer, two view callbacks cancel it or start it again, and
 * onDestroy cancels it. The inner timer class computes each tick's text from the milliseconds
 * left.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
    private TextView textView;
    private MyCountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        textView = (TextView) findViewById(R.id.show);
        // 10000000 ms is 10000 seconds, so the first tick shows about 02:46:40 (10000 / 3600 = 2
        // hours, remainder 2800 = 46 minutes 40 seconds).
        countDownTimer = new MyCountDownTimer(10000000,1000);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops pending ticks from writing to the view after the activity is
        // gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 取消倒计时
     */
    public void oncancel(View v) {
        Toast.makeText(this, "取消", Toast.LENGTH_LONG).show();
        countDownTimer.cancel();
    }

    /**
     * 重新开始倒计时
     */
    public void restart(View v) {
        Toast.makeText(this, "重新开始", Toast.LENGTH_LONG).show();
        // start() measures from the full duration again, so this restarts from the top rather than
        // resuming.
        countDownTimer.start();
    }

    //此处执行具体的倒计时策略代码
    class MyCountDownTimer extends CountDownTimer {
        private static final int SECONDS = 60;
        /**
         * Holds the number of seconds in an hour (3600), used as the hour divisor below.
         */
        private static final int MINUTES = 60*60;
        private long totalSeconds = 0;
        private long remainder = 0;
        private long seconds = 0;
        private long major = 0;
        private long minutes =0;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            textView.setText("done");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the partial second, so 59999 ms shows as 59.
            totalSeconds = millisUntilFinished / 1000;
            if (totalSeconds < SECONDS) { //0到60秒 00:00:ss
                textView.setText("00:00:" + (totalSeconds < 10 ? ("0" + totalSeconds) : totalSeconds));
            } else if (totalSeconds < MINUTES) { //60秒到1小时 00:mm:ss
                // For example, 125 seconds gives remainder 5 and major 2, shown as "00:02:05".
                remainder = totalSeconds % SECONDS;
                major = totalSeconds / SECONDS;
                if (remainder == 0) {
                    textView.setText("00:" + (major < 10 ? ("0" + major) : major) + ":00");
                } else {
                    textView.setText("00:" + (major < 10 ? ("0" + major) : major) + ":" + (remainder < 10 ? ("0" + remainder) : remainder));
                }

            } else { //1小时以上  hh:mm:ss

                // For example, 3725 seconds gives major 1 and remainder 125, which splits below
                // into 2 minutes and 5 seconds, shown as "01:02:05".
                remainder = totalSeconds % MINUTES;
                major = totalSeconds / MINUTES;
                if (remainder == 0) {
                    textView.setText("0" + (totalSeconds / MINUTES) + ":00:00");
                }else if(remainder<SECONDS){
                    // A remainder under 60 means the minutes field is zero.
                    textView.setText((major < 10 ? ("0" + major) : major) + ":00:" + (remainder < 10 ? ("0" + remainder) : remainder));
                }else{
                    seconds = remainder % SECONDS;
                    minutes = remainder / SECONDS;
                    if(seconds ==0){
                        textView.setText((major < 10 ? ("0" + major) : major) + ":" + (minutes < 10 ? ("0" + minutes) : minutes) + ":00");
                    }else{
                        textView.setText((major < 10 ? ("0" + major) : major) + ":" + (minutes < 10 ? ("0" + minutes) : minutes) + ":" + (seconds < 10 ? ("0" + seconds) : seconds));
                    }
                }
            }
        }
    }
}
