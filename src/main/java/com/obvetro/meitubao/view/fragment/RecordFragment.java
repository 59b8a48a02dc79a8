/*
 * Shows a song's cover, name and prompt, and forwards taps on two layouts to a RecordListener. The
 * cli_same layout calls playSame and the cli_download layout calls download. Values passed to the
 * constructor are applied in onCreateView, and updateData can change them later. An empty name or
 * prompt leaves the text already on screen in place.
 */
package com.obvetro.meitubao.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.R;

public class RecordFragment extends Fragment implements View.OnClickListener {
    /**
     * Can be null, for example after the no-argument constructor; taps then do nothing.
     */
    public RecordListener listener;
    public View rootView;

    public ImageView coverView;
    public TextView songNameView;
    public TextView promptView;
    public ConstraintLayout sameLayout;
    public ConstraintLayout downloadLayout;

    public String coverUrl;
    public String songName;
    public String prompt;

    public RecordFragment(String coverUrl, String songName, String prompt, RecordListener listener) {
        this.listener = listener;
        this.coverUrl = coverUrl;
        this.songName = songName;
        this.prompt = prompt;
    }

    /**
     * Leaves every data field and the listener null.
     */
    public RecordFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music_record, container, false);
        initViews();
        return rootView;
    }

    /**
     * Must run after rootView is inflated; it looks up every view there before filling them.
     */
    public final void initViews() {
        coverView = (ImageView) rootView.findViewById(R.id.iv_record);
        songNameView = (TextView) rootView.findViewById(R.id.tv_song_name);
        promptView = (TextView) rootView.findViewById(R.id.tv_audio_prompt);
        sameLayout = (ConstraintLayout) rootView.findViewById(R.id.cli_same);
        downloadLayout = (ConstraintLayout) rootView.findViewById(R.id.cli_download);
        sameLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);

        // A selected TextView is what lets a marquee ellipsize scroll, if the layout sets one.
        promptView.setSelected(true);
        Glide.with(getActivity()).load(coverUrl).into(coverView);
        // Null or empty text keeps whatever the layout shows.
        if (!TextUtils.isEmpty(songName)) {
            songNameView.setText(songName);
        }
        if (!TextUtils.isEmpty(prompt)) {
            promptView.setText(prompt);
        }
    }

    /**
     * Before onCreateView the views are null, so only the fields change.
     */
    public void updateData(String coverUrl, String songName, String prompt) {
        this.coverUrl = coverUrl;
        this.songName = songName;
        this.prompt = prompt;
        if (coverView != null) {
            Glide.with(getActivity()).load(this.coverUrl).into(coverView);
        }
        // The check uses the parameter, which equals the field just assigned.
        if (!TextUtils.isEmpty(songName) && songNameView != null) {
            songNameView.setText(songName);
        }
        if (!TextUtils.isEmpty(prompt) && promptView != null) {
            promptView.setText(prompt);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on any other id are ignored.
        if (id != R.id.cli_download) {
            if (id == R.id.cli_same) {
                if (listener != null) {
                    listener.playSame();
                }
            }
        } else {
            if (listener != null) {
                listener.download();
            }
        }
    }

    /**
     * Called from onClick for the two action layouts.
     */
    public interface RecordListener {
        void playSame();

        void download();
    }
}
