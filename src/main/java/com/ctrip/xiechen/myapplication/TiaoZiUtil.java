package com.ctrip.xiechen.myapplication;

import android.widget.TextView;

/**
 * Reveals a string one character per step: each step shows the first n characters, sleeps, then
 * spawns a new thread for n+1 until the whole string is shown.
 */
public class TiaoZiUtil {
    private TextView tv;
    private String s;
    private long time;
    private  int length;
    private int nn;
    int n = 0;
    public TiaoZiUtil(TextView tv,String s,long time) {
        this.tv = tv;
        this.s = s;
        this.time = time;
        length = s.length();

        startTv(n);
    }

    public void startTv(final int n){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the UI thread, so the text update is posted back to the view.
                    final String stv = s.substring(0,n);
                    tv.post(new Runnable() {
                        @Override
                        public void run() {
                            tv.setText(stv);
                        }
                    });
                    Thread.sleep(time);
                    nn = n+1;
                    // Stops after showing the full string, since substring(0, length) is the last
                    // valid prefix.
                    if (nn <= length){
                        startTv(nn);
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
