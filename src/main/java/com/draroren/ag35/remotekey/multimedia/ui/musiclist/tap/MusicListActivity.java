/*
 * Hosts a tag-list fragment under a title bar with a search box, and swaps a search-result
 * fragment into the same container when the user submits a search. The editor action adds or
 * reuses the result fragment, found by tag, and clearing the box pops the back stack to return to
 * the list. The title text and a logo image switch places: while results are up the logo shows and
 * the title is gone, and back, clear and submit each set that pairing for their mode.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.widget.LinearLayout;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseActivityWithFragment;
import com.draroren.carassist.bt.common.util.KeyboardUtil;

public class MusicListActivity extends BaseActivityWithFragment implements View.OnClickListener {

    TextView baseTitle;
    EditText etSearchInput;
    ImageView ivSearch;
    ImageView ivDel;
    ImageView ivXimalogo;
    ImageView baseBack;
    LinearLayout searchLay, fragmentLay;
    ConstraintLayout container;
    MusicListFragment2 mf;
    MusicSearchListFragment msf;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimedia_activity_music_list);

        baseTitle = (TextView) findViewById(R.id.base_title);
        ivSearch = (ImageView) findViewById(R.id.ivSearch_);
        etSearchInput = (EditText) findViewById(R.id.etSearchInput);
        ivDel = (ImageView) findViewById(R.id.ivDel);
        ivXimalogo = (ImageView) findViewById(R.id.ivXimalogo);

        findViewById(R.id.base_back).setOnClickListener(this);
        // Title clicks also reach onClick but match neither branch there, so they have no effect.
        baseTitle.setOnClickListener(this);
        ivDel.setOnClickListener(this);

        // The hint extra becomes both the title text and the argument the list fragment uses to
        // choose its category; without an intent, nothing is added and the search box gets no
        // listeners.
        Intent intent = getIntent();
        if (intent != null) {
            String hint = intent.getStringExtra("hint");
            baseTitle.setText(hint);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // After recreation, the list fragment is looked up with its simple class name as the
            // tag and re-added, instead of being created anew.
            if (savedInstanceState != null) {
                mf = (MusicListFragment2) fragmentManager.findFragmentByTag(MusicListFragment2.class.getSimpleName());
                addFragment(mf, R.id.fragmentLay, true);
            } else {
                addFragment(MusicListFragment2.newInstance(hint), R.id.fragmentLay, true);
            }

            setEtSearchInput();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_back) {
            hideInputMethod();
            finish();
        } else if (v.getId() == R.id.ivDel) {
            etSearchInput.setText("");

        }

    }

    public void setEtSearchInput() {
        etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled, and returning false lets the default handling
                // run as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.hideKeyboard(v);//隐藏键盘
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    msf = (MusicSearchListFragment) fragmentManager.findFragmentByTag("MusicSearchListFragment");
                    // A result fragment found by tag means results were shown before, so it is
                    // re-added and given the new query; otherwise a new one is created with the
                    // query and the source string as its arguments.
                    if (msf != null) {//两次切换
                        addFragment(msf, R.id.fragmentLay, true);
                        msf.researchData(etSearchInput.getText().toString(), getString(R.string.multimedia_constant_ximalaya));
                        ivXimalogo.setVisibility(View.VISIBLE);
                        baseTitle.setVisibility(View.GONE);

                    } else {//第一次切换Fragment
                        addFragment(MusicSearchListFragment.newInstance(etSearchInput.getText().toString(), getString(R.string.multimedia_constant_ximalaya)), R.id.fragmentLay, true);
                        ivXimalogo.setVisibility(View.VISIBLE);
                        baseTitle.setVisibility(View.GONE);

                    }
                }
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
                // The field's whole text is checked after every edit: any text shows the clear
                // button, and an empty field hides it and leaves search mode.
                if (etSearchInput.getText().length() > 0) {
                    ivDel.setVisibility(View.VISIBLE);
                } else {
                    ivDel.setVisibility(View.INVISIBLE);

                    //输入框删除到空时，如果界面是在搜索结果页面，就恢复到音乐列表
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    msf = (MusicSearchListFragment) fragmentManager.findFragmentByTag("MusicSearchListFragment");
                    // The tag lookup only tells whether a result fragment exists; popBackStack
                    // then undoes the latest back-stack entry, which brings back the list when
                    // that entry is the result fragment's addition.
                    if (msf != null) {
                        fragmentManager.popBackStack();
                    }
                    ivXimalogo.setVisibility(View.GONE);
                    baseTitle.setVisibility(View.VISIBLE);

                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key restores the title and hides the logo before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ivXimalogo.setVisibility(View.GONE);
            baseTitle.setVisibility(View.VISIBLE);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 强制隐藏输入法
     */
    protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // When nothing has focus, a new View stands in so that the hide call below still has a
        // view to read a window token from.
        if (v == null) {
            v = new View(this);
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
