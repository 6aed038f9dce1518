package com.zalvorio.enwepoker.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.BaseBean;
import com.zalvorio.enwepoker.model.PlayerStats;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Loads the room configurations of the game (login gzconf.poker: url and time) into
 * TApplication.roomConfigs. The document at url is {"time":..,"rooms":[room objects]}. time is
 * the version: a list already loaded for the same url and time is kept.
 */
public class GameConfigLoader {

    public interface LoadCallback {
        void onLoaded(boolean success);
    }

    private static GameConfigLoader instance = new GameConfigLoader();

    private String loadedUrl;
    private int loadedTime;

    private GameConfigLoader() {
    }

    public static GameConfigLoader getInstance() {
        return instance;
    }

    public void startLoad(String url, int time) {
        startLoad(url, time, null);
    }

    /**
     * Loads on a worker thread; callback, if given, runs on the main thread.
     */
    public void startLoad(final String url, final int time, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = load(url, time);
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(success);
                        }
                    });
                }
            }
        }).start();
    }

    private synchronized boolean load(String url, int time) {
        if (TApplication.roomConfigs != null && url != null && url.equals(loadedUrl) && time == loadedTime) {
            return true;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            String text = FileDownloader.readText(conn.getInputStream());
            ArrayList<PlayerStats> rooms = BaseBean.parseBeanList(
                    new JSONObject(text).getJSONArray("rooms").toString(), PlayerStats.class);
            TApplication.roomConfigs = rooms;
            loadedUrl = url;
            loadedTime = time;
            return true;
        } catch (Exception e) {
            LogUtils.log("qf", "game config not loaded: " + url + " " + e);
            return false;
        }
    }
}
