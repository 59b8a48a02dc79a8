/*
 * Shows lyrics in an LrcView and links them to the shared AudioPlayer. Dragging to a line and
 * tapping play seeks the player, and it resumes playback if paused. The lyric is kept in a field
 * so it can be set before the view exists. The other setters are ignored until onCreateView has
 * created lrcView.
 */
package com.obvetro.meitubao.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AudioPlayer;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.view.ui.lrc.LrcView;

public class LrcViewFrament extends Fragment {
    public LrcView lrcView;
    public View rootView;
    public String lyric;

    public LrcViewFrament() {
    }


    /**
     * The lyric is only stored here and is loaded into the view when it is created.
     */
    public LrcViewFrament(String lyric) {
        this.lyric = lyric;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music_lrc, container, false);
        initLrcView();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, since it finds the LrcView inside it.
     */
    public final void initLrcView() {
        lrcView = (LrcView) rootView.findViewById(R.id.lrc_view);
        lrcView.setAllowAutoScroll(true);
        lrcView.loadLrc(lyric);
        lrcView.setDraggable(true, new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(LrcView view, long newPos) {
                // The LrcView position is a long and is narrowed to int for the player.
                AudioPlayer.getInstance().seekTo((int) newPos);
                if (!AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().resume();
                }
                return true;
            }
        });
        lrcView.setOnTapListener((view, x, y) -> onLyricTap(view, x, y));
    }

    public static void onLyricTap(LrcView view, float x, float y) {
        // A tap only writes a fixed debug log line.
        DebugLog.info("点击歌词");
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
        if (lrcView != null) {
            lrcView.loadLrc(lyric);
        }
    }

    public void setAllowAutoScroll(boolean isAllow) {
        if (lrcView != null) {
            lrcView.setAllowAutoScroll(isAllow);
        }
    }

    public void setProgress(int progress) {
        if (lrcView != null) {
            lrcView.updateTime(progress);
        }
    }

    public void setPlaying(boolean isPlaying) {
        // The state is pushed only when it differs from what the view already reports.
        if (lrcView != null && lrcView.getPlaying() != isPlaying) {
            lrcView.setPlaying(isPlaying);
        }
    }
}
