/*
 * Hosts a music library fragment with a search box above it. On creation it puts into fragmentLay
 * either the fragment restored under its tag or a new library fragment built from the intent's
 * "hint" extra. The keyboard's search action shows results in the same container; if a results
 * fragment already exists, it is reused and asked to search again with the new text. Clearing the
 * box hides the delete icon, pops the back stack when a results fragment exists, and restores the
 * title. Any key press resets the logo and title visibility before normal key handling.
 */
package com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.draroren.carassist.bt.common.util.KeyboardUtil;

public class QQMusicListActivity extends BaseActivityWithFragment {

  @BindView(R.id.base_back)
  ImageView baseBack;
  @BindView(R.id.base_title)
  TextView baseTitle;
  @BindView(R.id.ivSearch_)
  ImageView ivSearch;
  @BindView(R.id.etSearchInput)
  EditText etSearchInput;
  @BindView(R.id.ivDel)
  ImageView ivDel;
  @BindView(R.id.searchLay)
  LinearLayout searchLay;

  @BindView(R.id.fragmentLay)
  LinearLayout fragmentLay;
  @BindView(R.id.container)
  ConstraintLayout container;
  @BindView(R.id.ivXimalogo)
  ImageView ivXimalogo;
  QQMusicListFragment2 listFragment;
  QQMusicSearchListFragment searchListFragment;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.multimedia_activity_qqmusic_list);
    ButterKnife.bind(this);
    Intent intent = getIntent();
    if (intent == null) return;
    // fromWhere is null if the extra is absent, and it is only passed to the fragment factory.
    String fromWhere = intent.getStringExtra("hint");
    FragmentManager manager = getSupportFragmentManager();
    if(savedInstanceState != null){//这里判断是否拥有缓存的fragment，没有的话会重新创建一个加入回退栈
      //恢复音乐库的fragment
      listFragment = (QQMusicListFragment2) manager.findFragmentByTag("QQMusicListFragment2");
      addFragment(listFragment,R.id.fragmentLay,true);
    }else {
      addFragment(QQMusicListFragment2.newInstance(fromWhere),R.id.fragmentLay,true);
    }
    setEtSearchInput();
  }
  @OnClick({R.id.base_back, R.id.ivDel,  R.id.base_title})
  public void onClick(View view) {
    if (view.getId() == R.id.base_back) {
         // The soft keyboard is hidden first because the search box may still have focus when the
         // screen closes.
         hideInputMethod();
          finish();
    } else if (view.getId() == R.id.ivDel) {
      // Emptying the box also fires afterTextChanged, which hides this icon and leaves the search
      // results.
      etSearchInput.setText("");
    } else if (view.getId() == R.id.base_title) {

    }
  }

  public void setEtSearchInput() {
    etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled here; every other editor action goes straight to the
        // false return.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {//点击搜索键后
          KeyboardUtil.hideKeyboard(v);//隐藏软键盘
          FragmentManager manager = getSupportFragmentManager();
          searchListFragment = (QQMusicSearchListFragment) manager.findFragmentByTag("QQMusicSearchListFragment");
          // A second search reuses the fragment found under its tag and passes it the new query
          // plus a source string from resources, so no second results fragment is built.
          if(searchListFragment != null){//已经创建过这个fragment就需要重新获取数据
            addFragment(searchListFragment,R.id.fragmentLay,true);
            searchListFragment.researchData(etSearchInput.getText().toString(),getString(R.string.multimedia_constant_ximalaya));
            baseTitle.setText("QQ音乐");
          }else{
            addFragment(QQMusicSearchListFragment.newInstance(etSearchInput.getText().toString(), getString(R.string.multimedia_constant_ximalaya)),R.id.fragmentLay,true);
            baseTitle.setText("QQ音乐");
          }

        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
      }


  });
    etSearchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      @Override
      public void afterTextChanged(Editable s) {
        // A length above zero shows the delete icon. A length of zero, for example after ivDel
        // sets an empty string, takes the else branch.
        if (etSearchInput.getText().length() > 0) {
          ivDel.setVisibility(View.VISIBLE);
        } else {
          ivDel.setVisibility(View.INVISIBLE);
          FragmentManager manager = getSupportFragmentManager();
          searchListFragment = (QQMusicSearchListFragment) manager.findFragmentByTag("QQMusicSearchListFragment");
          if(searchListFragment != null){//输入清空后退出搜索结果
            // popBackStack removes only the topmost entry, whatever it holds, and runs
            // asynchronously.
            manager.popBackStack();
          }
          ivXimalogo.setVisibility(View.GONE);
          baseTitle.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Runs for every key, not only back, and returns the superclass result so default handling
      // such as back still happens.
      ivXimalogo.setVisibility(View.GONE);
      baseTitle.setVisibility(View.VISIBLE);
    return super.onKeyDown(keyCode, event);
  }
  protected void hideInputMethod(){
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    View v = getCurrentFocus();
    // With no focused view, a fresh unattached View stands in, so getWindowToken is called on an
    // object instead of on null.
    if(v==null){
      v = new View(this);
    }
    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
  }


}
