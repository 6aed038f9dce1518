/*
 * Singleton built at class load that keeps one MediaPlayer for reuse across play calls. Each call
 * stops any current playback, resets the player, loads fileName and prepares it synchronously. Any
 * exception is printed rather than thrown. stop releases the player and clears it, so the next
 * play creates a fresh one.
 */
package com.zalvorio.enwepoker.h;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class SoundPlayer {

    private static SoundPlayer instance = new SoundPlayer();

    private SoundPlayer() {

    }

    public static SoundPlayer getInstance() {
        return instance;
    }

    private MediaPlayer player;

    public void play(Context context, String fileName, MediaPlayer.OnCompletionListener listener) {
        if (player == null) {
            player = MediaPlayer.create(context, Uri.parse(fileName));
        }
        if (player.isPlaying()) {
            player.stop();
        }
        // reset returns the player to idle, which setDataSource requires before it accepts the new
        // file.
        player.reset();
        try {

            player.setDataSource(fileName);
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    // The callback starts playback only for the player currently held, so an event
                    // from any other player is ignored.
                    if (mp == player) {
                        player.start();
                    }

                }
            });
            player.setOnCompletionListener(listener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stop() {
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        player = null;
    }

}
