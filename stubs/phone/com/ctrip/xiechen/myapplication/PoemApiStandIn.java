/*
 * Stand-in for the poem web API (a server that can't be had here): a small NanoHTTPD server on
 * 127.0.0.1 that hands out tickets, keeps each uploaded photo under its ticket, and answers
 * inspiration with the colours that cover a good share of that photo as tags and a poem built from
 * them. With no tags, or an unknown ticket, poemLines stays empty.
 */
package com.ctrip.xiechen.myapplication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public class PoemApiStandIn extends NanoHTTPD {

    /** Colour names by hue, from red round to purple, and the line each gives to the poem. */
    private static final String[] NAMES = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色"};
    private static final String[] LINES = {"红霞映晚照", "橙光暖秋原", "黄叶舞金风", "绿树绕青山",
            "青溪流远岸", "蓝天接碧水", "紫烟出云间"};
    private static final float[] HUE_LIMITS = {15, 45, 70, 165, 195, 260, 330};

    private final Map<String, List<String>> tagsByTicket = new ConcurrentHashMap<String, List<String>>();

    public PoemApiStandIn() throws IOException {
        super("127.0.0.1", 0);
        start(SOCKET_READ_TIMEOUT, true);
    }

    public String origin() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<String, String>();
            session.parseBody(files);
            Map<String, String> form = session.getParms();
            String uri = session.getUri();
            JSONObject answer = new JSONObject();
            if (uri.endsWith("/bjjson/ticket")) {
                answer.put("ticket", UUID.randomUUID().toString());
            } else if (uri.endsWith("/upload/wximage") && form.get("ticket") != null) {
                Bitmap photo = BitmapFactory.decodeFile(files.get("file"));
                tagsByTicket.put(form.get("ticket"), photo == null ? new ArrayList<String>() : tags(photo));
                answer.put("resultCode", 0);
            } else if (uri.endsWith("/bjjson/inspiration")) {
                List<String> tags = form.get("ticket") == null ? null : tagsByTicket.get(form.get("ticket"));
                JSONArray tagArray = new JSONArray();
                StringBuilder poem = new StringBuilder();
                for (String tag : tags == null ? new ArrayList<String>() : tags) {
                    tagArray.put(new JSONObject().put("name", tag));
                    poem.append(poem.length() == 0 ? "" : "\n").append(LINES[indexOf(tag)]);
                }
                answer.put("tags", tagArray).put("poemLines", poem.toString());
            } else {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", answer.toString());
        } catch (IOException | ResponseException | JSONException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
    }

    private static int indexOf(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Names of the colours that cover at least a tenth of the photo; grey, black and white are none. */
    static List<String> tags(Bitmap photo) {
        int[] counts = new int[NAMES.length];
        int n = 0;
        int step = Math.max(1, Math.max(photo.getWidth(), photo.getHeight()) / 200);
        float[] hsv = new float[3];
        for (int y = 0; y < photo.getHeight(); y += step) {
            for (int x = 0; x < photo.getWidth(); x += step) {
                n++;
                Color.colorToHSV(photo.getPixel(x, y), hsv);
                if (hsv[1] < 0.25f || hsv[2] < 0.2f) {
                    continue;
                }
                int i = 0;
                while (i < HUE_LIMITS.length && hsv[0] >= HUE_LIMITS[i]) {
                    i++;
                }
                counts[i % NAMES.length]++;
            }
        }
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < NAMES.length; i++) {
            if (counts[i] * 10 >= n) {
                tags.add(NAMES[i]);
            }
        }
        return tags;
    }
}
