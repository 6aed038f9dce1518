package com.zalvorio.enwepoker.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.BaseBean;
import com.zalvorio.enwepoker.model.PlayerStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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
            File file = new File(TApplication.appContext.getCacheDir(), "game_config.json");
            if (!FileDownloader.download(url, file.getPath())) {
                LogUtils.log("qf", "game config not loaded: " + url);
                return false;
            }
            byte[] data = new byte[(int) file.length()];
            InputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            ArrayList<PlayerStats> rooms = BaseBean.parseBeanList(
                    new JSONObject(new String(data, "UTF-8")).getJSONArray("rooms").toString(), PlayerStats.class);
            TApplication.roomConfigs = rooms;
            loadedUrl = url;
            loadedTime = time;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
