/*
 * Reveals text in a TextView one character at a time. The constructor starts at an empty prefix.
 * Each step runs on a new background thread, posts the current prefix to the view's UI thread,
 * sleeps for the given milliseconds, then starts the next step.
 */
package com.ctrip.xiechen.myapplication;

import android.widget.TextView;

public class TiaoZiUtil {
    private TextView tv;
    private String text;
    private long time;
    private  int length;
    private int next;
    int n = 0;
    public TiaoZiUtil(TextView tv,String text,long time) {
        this.tv = tv;
        this.text = text;
        this.time = time;
        length = text.length();

        startTv(n);
    }

    public void startTv(final int n){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String stv = text.substring(0,n);
                    tv.post(new Runnable() {
                        @Override
                        public void run() {
                            tv.setText(stv);
                        }
                    });
                    Thread.sleep(time);
                    next = n+1;
                    // Stops once the full string (n equal to length) has been shown, so "abc" goes
                    // through four states. An interrupt during sleep also ends the chain.
                    if (next <= length){
                        startTv(next);
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
