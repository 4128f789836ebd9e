/*
 * Shows one music category chosen on another screen. It reads a parcelable item from the launching
 * intent, puts the item's tag name in the title, and places a play-list fragment built from that
 * tag name and category id into fragmentLay. On recreation it first looks for an existing fragment
 * under its tag, and builds a new one only if none is found. The back icon closes the screen and
 * the title opens a test screen.
 */
package com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist;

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

  CommTapBean commTapBean;
  QQMusicPlayListFragment playListFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.multimedia_activity_certainmusic_list);
    ButterKnife.bind(this);
    Intent intent = getIntent();
    // With no intent or no item, the method returns right after binding, which leaves the title
    // unset and adds no fragment.
    if (intent == null) return;
    commTapBean = intent.getParcelableExtra("item");
    if(commTapBean == null) return;
    baseTitle.setText(commTapBean.getTagName());
    FragmentManager manager = getSupportFragmentManager();
    if(savedInstanceState != null){//这里判断是否拥有缓存的fragment，没有的话会重新创建一个加入回退栈
    //恢复播放列表的fragment
      playListFragment = (QQMusicPlayListFragment) manager.findFragmentByTag("QQMusicPlayListFragment");
      // A restored instance is reused so its state is kept; otherwise it falls back to the same
      // construction as a fresh start.
      if(playListFragment != null){
        addFragment(playListFragment,R.id.fragmentLay,true);
      }else{
        playListFragment = QQMusicPlayListFragment.newInstance(commTapBean.getTagName(),commTapBean.getCategoryId());
        addFragment(playListFragment,R.id.fragmentLay,true);
      }
    }else{
      playListFragment = QQMusicPlayListFragment.newInstance(commTapBean.getTagName(),commTapBean.getCategoryId());
      addFragment(playListFragment,R.id.fragmentLay,true);
    }
    // Reached on every path past the early returns, whether the fragment was reused or newly
    // built.
    playListFragment.setifneedloadDataininitView(true);

  }

  @OnClick({R.id.base_back, R.id.base_title})
  public void onClick(View view) {
    if (view.getId() == R.id.base_back) {
      finish();
    } else if (view.getId() == R.id.base_title) {
      Intent intent = new Intent(view.getContext(), TestActivity.class);
      startActivity(intent);
    }
  }
}
