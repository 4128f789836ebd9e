/*
 * Shows the radio screen: a title bar with a back button and a search box, above one fragment
 * container that starts with RadioListFragment. Submitting a search adds or reuses a
 * RadioSearchListFragment in the same container and shows the logo in place of the title. Emptying
 * the search box pops that fragment and swaps them back, and the back key also restores the title.
 * The views looked up in onCreate are used by the listeners that setEtSearchInput registers, so
 * those lookups must come first.
 */
package com.draroren.ag35.remotekey.multimedia.ui.radiolist;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.widget.LinearLayout;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseActivityWithFragment;
import com.draroren.carassist.bt.common.util.KeyboardUtil;

public class RadioListActivity extends BaseActivityWithFragment implements View.OnClickListener {
    TextView baseTitle;
    EditText etSearchInput;
    ImageView ivDel;
    RadioListFragment radioListFragment;
    RadioSearchListFragment radioSearchListFragment;
    ImageView ivXimalogo;
    ImageView baseBack, ivSearch;
    LinearLayout searchLay, fragmentLay;
    ConstraintLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimedia_activity_music_list);
        baseTitle = findViewById(R.id.base_title);
        etSearchInput= findViewById(R.id.etSearchInput);
        ivDel = findViewById(R.id.ivDel);
        ivXimalogo= findViewById(R.id.ivXimalogo);
        findViewById(R.id.base_back).setOnClickListener(this);
        findViewById(R.id.ivDel).setOnClickListener(this);
        baseTitle.setText(R.string.multimedia_main_radio);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation, the fragment that the FragmentManager kept under the tag
        // "RadioListFragment" is looked up and passed to addFragment again. On first start, a
        // fresh list fragment is added with a hint argument.
        if (savedInstanceState != null) {
            radioListFragment = (RadioListFragment) fragmentManager.findFragmentByTag("RadioListFragment");
            addFragment(radioListFragment, R.id.fragmentLay, true);
        } else {
            addFragment(RadioListFragment.newInstance("电台列表"), R.id.fragmentLay, true);
        }
        // Must follow the findViewById calls above, because both listeners use etSearchInput,
        // ivDel, ivXimalogo and baseTitle.
        setEtSearchInput();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_back) {
            hideInputMethod();
            finish();
        }
        else if(v.getId()==R.id.ivDel)
        {
            // Clearing the text fires afterTextChanged with an empty box, which hides this icon,
            // pops the search fragment if one is found and restores the title.
            etSearchInput.setText("");
        }
    }

    public void setEtSearchInput() {
        etSearchInput
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        //输入键变为搜索键
                        if (actionId == 3) {
                            // When the action id is 3, the keyboard is hidden and the query is the
                            // box's current text. A search fragment found by tag is re-added and
                            // told to search again; otherwise a new one is created with the query.
                            // In both cases the logo replaces the title.
                            KeyboardUtil.hideKeyboard(v);
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            radioSearchListFragment = (RadioSearchListFragment) fragmentManager.findFragmentByTag("RadioSearchListFragment");
                            if (radioSearchListFragment != null) {
                                addFragment(radioSearchListFragment, R.id.fragmentLay, true);
                                radioSearchListFragment.researchData(etSearchInput.getText().toString(), getString(R.string.multimedia_constant_ximalaya));
                                ivXimalogo.setVisibility(View.VISIBLE);
                                baseTitle.setVisibility(View.GONE);
                            } else {
                                addFragment(RadioSearchListFragment.newInstance(etSearchInput.getText().toString(), getString(R.string.multimedia_constant_ximalaya)), R.id.fragmentLay, true);
                                ivXimalogo.setVisibility(View.VISIBLE);
                                baseTitle.setVisibility(View.GONE);
                            }
                        }
                        // Returning false leaves the action unconsumed, so the editor's default
                        // handling still runs after this listener.
                        return false;
                    }
                });

        /**
         * 文本输入开始出现叉号,文本输入结束叉号消失
         */
        etSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the box itself rather than the editable argument; any non-empty text shows
                // the delete icon.
                if (etSearchInput.getText().length() > 0) {
                    ivDel.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space in the layout. The back stack is popped
                    // only when a search fragment is found by tag, so clearing text before any
                    // search leaves the list fragment in place.
                    ivDel.setVisibility(View.INVISIBLE);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    radioSearchListFragment = (RadioSearchListFragment) fragmentManager.findFragmentByTag("RadioSearchListFragment");
                    if (radioSearchListFragment != null) {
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
        // Runs for the back key only, before default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Brings back the list-mode header; the search text and the delete icon are left as
            // they are.
            ivXimalogo.setVisibility(View.GONE);
            baseTitle.setVisibility(View.VISIBLE);
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void hideInputMethod() {
        // Takes the window token from the focused view, or from a new View when nothing has focus,
        // so the hide call always has a view to read from; flags 0 asks for no special hide
        // behaviour.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if(null == view){
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0 );
        }
 }
