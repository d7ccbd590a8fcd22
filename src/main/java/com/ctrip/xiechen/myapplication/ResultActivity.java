/*
 * Builds the result screen from three intent extras: the "picurl" file path, which Glide loads
 * into the photo view; the "score" string, shown after a fixed prefix; and "poemLines", passed
 * with the poem view and 100 to a TiaoZiUtil that reveals it.
 */
package com.ctrip.xiechen.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows the photo, its HiAI aesthetics score and the poem, revealed a character at a time.
 */
public class ResultActivity extends Activity {

    private TiaoZiUtil tiaoziUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Intent intent = getIntent();
        ImageView photo = findViewById(R.id.iv_photo);
        // new File throws a NullPointerException when the "picurl" extra is absent, so callers
        // must always supply it.
        Glide.with(this).load(new File(intent.getStringExtra("picurl"))).into(photo);
        ((TextView) findViewById(R.id.tv_score)).setText("HiAI美学评分 " + intent.getStringExtra("score"));
        tiaoziUtil = new TiaoZiUtil(findViewById(R.id.tv_poem), intent.getStringExtra("poemLines"), 100);
    }
}
