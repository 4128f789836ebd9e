/*
 * Shows the music list for one tag. It reads a CommTapBean passed under the "item" extra, puts its
 * tag name in the title bar, and hosts a MusicPlayListFragment inside fragmentLay, built from that
 * tag name and category id. ButterKnife.bind has to run after setContentView, because the
 * annotated views only exist once the layout is inflated. Tapping the back view finishes the
 * screen, and tapping the title opens TestActivity.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseActivityWithFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTapBean;
import com.draroren.ag35.remotekey.multimedia.ui.test.TestActivity;

public class CertainMusicListActivity extends BaseActivityWithFragment {
    @BindView(R.id.base_back)
    ImageView baseBack;
    @BindView(R.id.base_title)
    TextView baseTitle;
    @BindView(R.id.fragmentLay)
    LinearLayout fragmentLay;
    @BindView(R.id.container)
    ConstraintLayout container;

    /**
     * Stays null when the intent has no "item" extra; in that case no title is set and no fragment
     * is added.
     */
    CommTapBean commTapBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimedia_activity_certainmusic_list);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent!=null)
        {
            commTapBean = intent.getParcelableExtra("item");
            if (commTapBean!=null)
            {
                baseTitle.setText(commTapBean.getTagName());
                FragmentManager fm = getSupportFragmentManager();


                // After the activity is recreated, the fragment manager may already hold the
                // fragment under the tag "MusicPlayListFragment". So it is looked up first, and a
                // new instance is built only when the lookup returns null.
                if (savedInstanceState != null) {
                    musicPlayListFragment = (MusicPlayListFragment)fm.findFragmentByTag("MusicPlayListFragment");
                    if (musicPlayListFragment!=null)
                    {
                        addFragment(musicPlayListFragment,R.id.fragmentLay,true);
                    }else {
                        musicPlayListFragment = MusicPlayListFragment.newInstance(commTapBean.getTagName(),commTapBean.getCategoryId());
                        addFragment(musicPlayListFragment,R.id.fragmentLay,true);
                    }

                }else {
                    musicPlayListFragment = MusicPlayListFragment.newInstance(commTapBean.getTagName(),commTapBean.getCategoryId());
                    addFragment(musicPlayListFragment,R.id.fragmentLay,true);
                }
                // Runs on whichever instance was chosen above, whether reused or new.
                musicPlayListFragment.setifneedloadDataininitView(true);
            }
        }


    }


    MusicPlayListFragment musicPlayListFragment;

    /**
     * Both views share this one handler, and the clicked view's id selects the action.
     */
    @OnClick({R.id.base_back, R.id.base_title})
    public void onClick(View view) {
        if (view.getId() == R.id.base_back) {
            finish();
        }else if (view.getId() == R.id.base_title)
        {
            startActivity(new Intent(view.getContext(), TestActivity.class));
        }
    }
}
