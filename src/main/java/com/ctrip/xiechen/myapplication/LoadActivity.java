/*
 * Takes the photo path passed in the launch intent, rates the photo and turns it into a poem
 * through a remote service, listing progress rows on screen as it goes. A background task loads
 * the file into a Frame, then detectBitmap scores every frame, enlarges those it can with
 * super-resolution and rescores them. When scores exist, a ticket is requested, the first photo is
 * uploaded with that ticket, and the service is polled every 800 ms until it returns poem lines or
 * 26 polls have passed. Poem lines, the first score and the path then go to ResultActivity.
 */
package com.ctrip.xiechen.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.sr.SuperResolutionConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends Activity {

    private Animation fadeOut;
    private Animation fadeIn;

    private TextView Texttag;
    private ListView listView;
    private TiaoZiUtil tiaoziUtil;
    private Handler handler = null;

    /**
     * Holds the shared path; index 0 is the photo that is uploaded and passed on. The path is
     * added before decoding, so it is present even if loading fails.
     */
    private List<String> sharePhotoUrls = new ArrayList<>();
    /**
     * Decoded photos waiting for scoring; detectBitmap may swap a frame's bitmap for its enlarged
     * version.
     */
    private List<Frame> mFrameForArtScore = new ArrayList<Frame>();

    /**
     * Score of each frame before enhancement, in the order of mFrameForArtScore.
     */
    private List<Float> mScores = new ArrayList<Float>();
    /**
     * Score after enhancement, or the earlier score when a frame was not enhanced, so index i
     * matches frame i.
     */
    private List<Float> mScoresAfterArt = new ArrayList<Float>();
    private StringBuffer mTransferHtml = new StringBuffer();
    /**
     * Per-photo super-resolution outcome, cleared before each run and written to the log at its
     * end.
     */
    private StringBuffer mLog = new StringBuffer();


    /**
     * Latest reply body from the inspiration request, written in a request callback and read by
     * the polling loop on another thread; volatile makes each write visible to that loop.
     */
    private volatile String stringresult="";
    String note ="";
    /**
     * Progress rows for the list, ten slots; writeList fills them in order and itemid counts how
     * many are filled.
     */
    private String[] data = new String[10] ;
    int itemid = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        ImageView mIvLoading = findViewById(R.id.iv_splash_loading);
        // The loading image's drawable must implement Animatable for the cast that follows;
        // starting it runs the loading animation.
        Drawable drawable = mIvLoading.getDrawable();
        ((Animatable) drawable).start();
        listView = findViewById(R.id.list_view);
        // Created on the main thread, so the runnables writeList posts through it run on the UI
        // thread.
        handler = new Handler();

        // Starts the photo load, which in turn starts scoring once decoding has finished.
        receiverPhotosFromShare();


    }


    /**
     * 从启动意图中读取图片路径并载入为 Frame
     */
    private void receiverPhotosFromShare() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        // Glide's get() blocks until decoding ends, so the load runs off the main thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                        if (intent != null) {
                            final String picurl = intent.getStringExtra("picurl");
                            if (picurl != null) {
                                sharePhotoUrls.add(picurl);
                                Frame tempFrame = new Frame();
                                try {
                                    // SIZE_ORIGINAL keeps the file's full pixel size; get() waits
                                    // for the decoded bitmap.
                                    Bitmap bitmap = Glide.with(LoadActivity.this)
                                            .load(new File(picurl))
                                            .asBitmap()
                                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                            .get();
                                    tempFrame.setBitmap(bitmap);
                                    mFrameForArtScore.add(tempFrame);
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread once loading ends, whether or not a frame was added.
                detectBitmap();
                super.onPostExecute(aVoid);
            }
        };
        task.execute();
    }



    /**
     * Appends one row and shows it. It is also called from the request callbacks, so the list
     * update is posted to the main thread through handler.
     */
    private void writeList (String result){
        data[itemid]=result;
        itemid++;

        new Thread(){

            public void run(){
                /*
                 *将线程里面的内容告诉当前线程（主线程）然后主线程执行这些内容
                 */
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //  ListView中的重要的适配器，把数据转变成view对象，显示在ListView中
                        // A new adapter over the rows written so far is set each time; an empty
                        // slot has no text for ArrayAdapter to show.
                        ArrayAdapter<String> adapter
                                =new ArrayAdapter<String>(LoadActivity.this, android.R.layout.simple_list_item_1, Arrays.copyOf(data, itemid));
                        listView.setAdapter(adapter);
                    }
                });
            }
        }.start();
    }

    /**
     * Scores and enhances every loaded frame in the background, then, if any score exists, runs
     * the network chain of ticket, upload and polling from onPostExecute.
     */
    private void  detectBitmap() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // Clears the previous run's log on the main thread before the background work
                // starts.
                mLog.delete(0, mLog.length());
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // First pass: one score per frame, taken on the original bitmap.
                mScores.clear();
                for (Frame frame : mFrameForArtScore) {

                    final float score = Utils.getScore(LoadActivity.this, frame);
                    Log.e("+++", "score: "+ score);
                    mScores.add(score);
                }
                int index = 0;
                // The second pass keeps its own index so each frame can read back its first-pass
                // score from mScores.
                for (Frame frame : mFrameForArtScore) {
                    Bitmap photo = frame.getBitmap();
                    if (Utils.canDoSuperResolution(photo)) {
                        // Asks for a 3x enlargement at high quality; a null result counts as
                        // failure.
                        final Bitmap enhanceBitmap = Utils.getSuperResulutionPhoto(
                                LoadActivity.this, frame, SuperResolutionConfiguration.SISR_SCALE_3X, SuperResolutionConfiguration.SISR_QUALITY_HIGH);

                        if (enhanceBitmap != null) {
                            // The frame now holds the enlarged bitmap, so the score taken next
                            // rates the enhanced photo.
                            frame.setBitmap(enhanceBitmap);
                            final float scoreAfterArt = Utils.getScore(LoadActivity.this, frame);
                            mScoresAfterArt.add(scoreAfterArt);
                            mLog.append("第" + (index + 1) + "张图片超分成功!\n");

                        } else {
                            // Falls back to the first-pass score so the list keeps one entry per
                            // frame.
                            mScoresAfterArt.add(mScores.get(index));
                            mLog.append("第" + (index + 1) + "张图片超分失败!\n");
                        }
                    } else {
                        mScoresAfterArt.add(mScores.get(index));
                    }
                    index++;
                }
                Log.e("+++", "success: "+ mLog);


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // No score means no photo was loaded, so nothing is uploaded.
                if (mScoresAfterArt == null || mScoresAfterArt.size() <= 0) {
                    return;
                }

                // First request: fetch a ticket that the upload and every poll must carry.
                HashMap<String, String> mapuid = new HashMap<>();
                mapuid.put("uid","YOUR_UID");
                HttpUtils.doPost("https://poem-api.example/restapi/soa2/12691/bjjson/ticket", mapuid, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("+++", "onFailure: "+ e.getMessage());
                        e.printStackTrace();
                        writeList("网络请求失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            final String res = response.body().string();
                            Log.e("+++", "success");

                            try {
                                JSONObject jsonObjres = new JSONObject(res);
                                // A reply without ticket makes getString throw, and the outer
                                // catch only logs it, so no upload starts.
                                String ticket = jsonObjres.getString("ticket");

                                // The same map is sent with the upload and with every poll.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("uid","YOUR_UID");
                                map.put("ticket",ticket);

                                // Only the first photo is uploaded.
                                File file= new File(sharePhotoUrls.get(0));
                                map.put("imgType","jpeg");
                                map.put("source","anniversary2,anniversary3,anniversary1");
                                map.put("clipArea","{\"x1\":1,\"y1\":1,\"x2\":8000,\"y2\":6000,\"rotate\":\"r_0\",\"width\":\"800\",\"height\":\"600\"}");

                                // For example /sdcard/DCIM/IMG_1.jpg gives IMG_1; see getFileName.
                                String filename = getFileName(sharePhotoUrls.get(0));
                                Log.e("+++", "map: "+ filename);

                                writeList("上传图片中...");
                                // The upload reply is not checked for success; any reply that
                                // arrives leads into the polling loop.
                                HttpUtils.uploadFile("https://poem-api.example/restapi/soa2/12691/upload/wximage", file, filename, map,new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        Log.e("+++", "onFailure: "+ e.getMessage());
                                        e.printStackTrace();
                                        writeList("网络请求失败，请稍后再试");
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        writeList("上传图片完成!");
                                        final String res = response.body().string();
                                        Log.e("+++", "success2: "+ res);
                                        Boolean result = false;
                                        int Counter = 0;
                                        boolean istag=false;

                                        writeList("HiAI美学评分");
                                        // Shows the first photo's final score rounded to a whole
                                        // number, for example 7.6 as 8.
                                        writeList("          "+String.format("%.0f", mScoresAfterArt.get(0)));
                                        writeList("图片识别结果");

                                        // Polls inside this callback: each pass fires a request,
                                        // then reads whatever reply has arrived so far.
                                        while (!result) {
                                            // getresult returns at once and its reply lands in
                                            // stringresult later, so a pass may read the previous
                                            // reply, or an empty string that fails to parse and is
                                            // caught.
                                            try {
                                                //获取返回值

                                                getresult(map, null);


                                                // Tags are written once, on the first pass whose
                                                // reply holds a non-empty tags array.
                                                if (!istag) {
                                                    try {
                                                        JSONObject tagsReply = new JSONObject(stringresult);
                                                        JSONArray jsonArray = tagsReply.getJSONArray("tags");
                                                        istag =(jsonArray.length()>0);
                                                        String tagstring ="";
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                            String name = jsonObject.getString("name");
                                                            Log.e("+++", "name: "+ name);
                                                            // Each name goes in front, so names A then B build
                                                            // B、A、 and the trailing separator is cut before
                                                            // writing.
                                                            tagstring=name+"、"+tagstring;
                                                        }
                                                        if (tagstring.length()>0) writeList(tagstring.substring(0,tagstring.length()-1));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                try {
                                                    JSONObject poemReply = new JSONObject(stringresult);
                                                    // optString gives an empty string when poemLines is
                                                    // absent, so polling goes on.
                                                    String poemLines = poemReply.optString("poemLines");
                                                    Log.e("+++", "Counter displays: "+ Counter);

                                                    if (poemLines != null && poemLines.length() != 0) {
                                                        result = true;
                                                        writeList("写诗完成！");
                                                        // Hands the poem, the rounded first score and the
                                                        // photo path to the result screen; finish removes
                                                        // this screen from the back stack.
                                                        Intent intent = new Intent();
                                                        intent.putExtra("poemLines", poemLines);
                                                        intent.putExtra("score", String.format("%.0f", mScoresAfterArt.get(0)));
                                                        intent.putExtra("picurl",sharePhotoUrls.get(0));
                                                        intent.setClass(LoadActivity.this,ResultActivity.class);
                                                        LoadActivity.this.startActivity(intent);
                                                        finish();
                                                        break;
                                                    }
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                // Counter counts passes without a poem; the loop
                                                // gives up after the 26th pass, so at most 26
                                                // requests are sent with 25 pauses of 800 ms, about
                                                // 20 seconds, between them.
                                                Counter++;
                                                if (Counter > 25) {
                                                    result=true;
                                                    // runOnUiThread builds the dialog on the UI thread
                                                    // whichever thread runs this callback.
                                                    LoadActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                    new AlertDialog.Builder(LoadActivity.this)
                                                            .setTitle("提示")
                                                            .setMessage("难住系统了，建议您换一张图片再试试作诗")
                                                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    dialogInterface.dismiss();
                                                                }
                                                            })
                                                            .create()
                                                            .show();
                                                        }
                                                    });
                                                    break;
                                                }
                                                Thread.sleep(800);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Closes the body of the unsuccessful response, which is never read.
                            response.close();
                            writeList("网络请求失败，请稍后再试");
                        }
                    }
                });
            }

            private void animText(int sec, final String text) {
                Texttag.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            Log.i("MainActivity", "animText=" + text);
                            Typeface typeFace = Typeface.createFromAsset(getAssets(), "zhiti.ttf");
                            Texttag.setTypeface(typeFace);
                            tiaoziUtil = new TiaoZiUtil(Texttag, text, 100);
                        }
                    }
                }, sec * 1000);
            }
        };
        task.execute();
    }

    /**
     * Returns the name between the last slash and the last dot, for example a.b for /x/a.b.jpg; a
     * path with no slash or no dot gives null.
     */
    public  String getFileName(String pathandname){


        int start=pathandname.lastIndexOf("/");

        int end=pathandname.lastIndexOf(".");

        if(start!=-1 && end!=-1){

            return pathandname.substring(start+1,end);

        }else{

            return null;

        }

    }

    /**
     * Posts map to the inspiration endpoint. With a null callback the reply body is stored in
     * stringresult and the method returns before it arrives; otherwise the given callback receives
     * the reply.
     */
    public void getresult(Map<String, String>  map, Callback mCallback){
        if (mCallback==null) {
            HttpUtils.doPost("https://poem-api.example/restapi/soa2/12691/bjjson/inspiration", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed poll leaves stringresult as it was, so the loop rereads the
                    // previous reply.
                    Log.e("+++", "onFailure: "+ e.getMessage());
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    stringresult = response.body().string();
                    Log.e("+++", "success:3 "+ stringresult);
                 }
            });
        } else {
            HttpUtils.doPost("https://poem-api.example/restapi/soa2/12691/bjjson/inspiration", map, mCallback);
        }
    }









}
