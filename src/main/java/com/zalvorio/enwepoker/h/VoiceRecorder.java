/*
 * Records microphone audio as AMR_NB files under StoragePaths.recordDir through one MediaRecorder
 * shared by two start paths. startRecording hands setup to a RecordingThread, which also polls the
 * peak amplitude and sends levels to the handler for the AmplitudeListener.
 * startRecordingWithRecorder does the setup on the calling thread and never polls. Both call
 * stopRecording first, then store fileName, which deleteRecording uses later. The
 * InterfaceCallBack gets 0 once recording starts, -102 if setup throws and -105 if the file cannot
 * be created.
 */
package com.zalvorio.enwepoker.h;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.zalvorio.enwepoker.config.StoragePaths;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.texas.util.InterfaceCallBack;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    private VoiceRecorder() {

    }
    /**
     * The what-code that handleMessage matches; RecordingThread sends its levels under it.
     */
    private final int flag = 1;

    private static VoiceRecorder instance = new VoiceRecorder();

    public static VoiceRecorder getInstance() {
        return instance;
    }

    private InterfaceCallBack callback;
    // 后台录音采用mediarecorder采用线程录制
    private RecordingThread recordingThread;
    // 振动幅度级别
    private AmplitudeListener amplitudeListener;

    public void startRecording(String fileName) {
        // Stopping first ends any earlier thread and releases any earlier recorder before fileName
        // is replaced.
        stopRecording();
        this.fileName = fileName;
        LogUtils.log("qf", "start_record:" + fileName);
        // 如果文件不存在创建空文件
        File file = new File(StoragePaths.recordDir + fileName);
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
                if (callback != null)
                    callback.onComplete(-105, "");
                // On this failure no thread is started, but fileName already holds the new name.
                return;
            }
        }
        recordingThread = new RecordingThread();
        recordingThread.start();
    }

    // 把录音音量级别（最大为6）回调给监听者
    private Handler handler = new Handler() {
        // The handler is created with the singleton, so it is bound to the looper of the thread
        // that first uses VoiceRecorder, and onAmplitude runs on that thread.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case flag: {
                    if (amplitudeListener != null) {
                        Integer amplitude = (Integer)message.obj;
                        if (amplitude > 6)
                            amplitude = 6;
                        amplitudeListener.onAmplitude(amplitude);
                    }
                    break;
                }
            }
        }
    };


    /**
     * Set by both start paths; stopRecording is the only place that stops, releases and clears it.
     */
    private MediaRecorder recorder;
    private String fileName;

    public void startRecordingWithRecorder(String fileName, boolean startImmediately) {
        stopRecording();
        this.fileName = fileName;
        LogUtils.log("qf", "start_record:" + fileName);
        // 建立录音文件
        File file = new File(StoragePaths.recordDir + fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
                if (callback != null)
                    callback.onComplete(-105, "");
                return;
            }
        }
        // With startImmediately false, only the file is created and fileName set; no recorder
        // exists after this call.
        if (startImmediately) {
            try {
                recorder = new MediaRecorder();// 实例化一个MediaRecorder对象
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置录音的声音来源
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setOutputFile(StoragePaths.recordDir + fileName);// 设置录音文件保存的位置
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.prepare();// 准备录音
                recorder.start();// 开始录音
                if (callback != null) {
                    LogUtils.log("qf", "start success");
                    callback.onComplete(0, "");
                }

            } catch (Exception e) {
                if (callback != null)
                    callback.onComplete(-102, "");
            }
        }
    }


    public void setCallback(InterfaceCallBack callback) {
        this.callback = callback;
    }

    /**
     * Synchronized on the instance, so it waits while a RecordingThread is still building the
     * recorder; release runs even if stop throws, and all exceptions are swallowed.
     */
    public synchronized void stopRecording() {
        try {
            if (recordingThread != null) {
                recordingThread.stopThread();
                recordingThread = null;
            }
            if (recorder != null) {
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                    recorder = null;
                }
            }
        } catch (Exception e) {

        }
    }

    public interface AmplitudeListener {
        void onAmplitude(int amplitude);
    }

    public void setAmplitudeListener(AmplitudeListener amplitudeListener) {
        this.amplitudeListener = amplitudeListener;
    }

    /**
     * Raw peaks are divided by this with integer division: 20000 / 4681 gives level 4, and 30000
     * gives 6.
     */
    private static int amplitudeDivisor = 4681;

    private class RecordingThread extends Thread {
        /**
         * Volatile so the poll loop sees stopThread calls made from other threads.
         */
        private volatile boolean running = true;

        public void stopThread() {
            running = false;
        }

        @Override
        public void run() {
            synchronized (VoiceRecorder.this) {
                // If stopRecording ran before this thread took the lock, no recorder is built, so
                // a cancelled recording never starts late.
                if (!running) {
                    return;
                }
                try {
                    recorder = new MediaRecorder();// 实例化一个MediaRecorder对象
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置录音的声音来源
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setOutputFile(StoragePaths.recordDir + fileName);// 设置录音文件保存的位置
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.prepare();// 准备录音
                    recorder.start();// 开始录音
                    if (callback != null) {
                        LogUtils.log("qf", "start success");
                        callback.onComplete(0, "");
                    }

                } catch (Exception e) {
                    if (callback != null)
                        callback.onComplete(-102, "");
                }
            }
            // Polling runs outside the lock, so stopRecording can take the lock and end the loop
            // while this thread sleeps.
            try {
                // 每50毫秒取一次最大振幅，换算成级别后发给handler
                while (running) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // stopRecording may have released and cleared the recorder during the sleep,
                    // so both conditions are checked again before reading.
                    if (recorder == null || !running) {
                        break;
                    }
                    // Each read gives the peak since the previous read; a zero peak sends nothing,
                    // while a small peak such as 4000 still sends level 0.
                    int amplitude = recorder.getMaxAmplitude();
                    if (amplitude != 0) {
                        amplitude = amplitude / amplitudeDivisor;
                        HandlerUtils.sendMessage(handler, flag, amplitude);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public void deleteRecording() {
        File file;
        try {
            // The path comes from the fileName of the last start call, and any error is swallowed.
            file = new File(StoragePaths.recordDir + fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }
}
