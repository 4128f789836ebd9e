/*
 * Keeps the bottom play bar in step with XiMaPlayManager. onResume copies the static current track
 * and the play state into the views. onClick either toggles playback through the manager or opens
 * MusicPlayerActivity3 with that track. The views are plain fields filled by ButterKnife.bind in
 * onCreateView, so they are null until then.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;

import butterknife.ButterKnife;

/**
 * Bottom play bar, the target of BottomPlayFragment2_ViewBinding: shows the current track; the
 * play/pause button pauses or continues it, any other tap opens the player screen.
 */
public class BottomPlayFragment2 extends Fragment {
    ImageView playBarImg;
    TextView tvTrackName;
    TextView playBarSinger;
    ImageView ivstartOrPlay;
    ImageView ivCollect;
    LinearLayout linear;
    LinearLayout navPlay;
    LinearLayout infoLay;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.multimedia_bottom_play2, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommTrackBean bean = XiMaPlayManager.currentCommTrackBean;
        // With no current track, the texts and cover keep whatever they showed before; only the
        // play icon is refreshed.
        if (bean != null) {
            tvTrackName.setText(bean.getTrackTitle());
            playBarSinger.setText(bean.getAnnouncerName());
            Glide.with(this).load(bean.getTrackCoverUrlSmall()).error(R.drawable.multimedia_muisc).into(playBarImg);
        }
        XiMaPlayManager manager = XiMaPlayManager.getInstance(requireContext().getApplicationContext());
        // Only the value 1 counts as playing; any other value shows the start icon.
        ivstartOrPlay.setImageResource(manager.getCurrentBeanPlaying() == 1 ? R.drawable.multimedia_stop : R.drawable.multimedia_start);
    }

    public void onClick(View v) {
        XiMaPlayManager manager = XiMaPlayManager.getInstance(requireContext().getApplicationContext());
        if (v.getId() == R.id.ivstartOrPlay) {
            if (manager.getCurrentBeanPlaying() == 1) {
                manager.actionPause();
                // The icon is set straight after the call, not read back from the manager, so it
                // shows the request that was made.
                ivstartOrPlay.setImageResource(R.drawable.multimedia_start);
            } else {
                manager.actionContinuePlay();
                ivstartOrPlay.setImageResource(R.drawable.multimedia_stop);
            }
        } else if (XiMaPlayManager.currentCommTrackBean != null) {
            Intent intent = new Intent(v.getContext(), MusicPlayerActivity3.class);
            // The track travels under the key "item", which the player screen has to read under
            // the same key.
            intent.putExtra("item", XiMaPlayManager.currentCommTrackBean);
            startActivity(intent);
        }
    }
}
