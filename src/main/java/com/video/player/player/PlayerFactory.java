/*
 * Builds default SimpleExoPlayer instances. The four-argument form also attaches the view, the
 * optional listener and the media item, then starts preparing, and hands the player to the caller.
 */
package com.video.player.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Makes ExoPlayer instances.
 */
public class PlayerFactory {

    public static SimpleExoPlayer createPlayer(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }

    /**
     * A player prepared with the file at path, shown in playerView and reporting to listener.
     */
    public static SimpleExoPlayer createPlayer(Context context, String path, PlayerView playerView,
                                               Player.EventListener listener) {
        SimpleExoPlayer player = createPlayer(context);
        playerView.setPlayer(player);
        // A null listener is skipped.
        if (listener != null) {
            player.addListener(listener);
        }
        // The listener is added before prepare, so it sees the state changes that preparing
        // causes.
        player.setMediaItem(MediaItem.fromUri(Uri.parse(path)));
        player.prepare();
        return player;
    }
}
