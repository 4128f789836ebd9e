/*
 * Inflates its layout once, binds it with ButterKnife, and returns the same view on later
 * onCreateView calls. Data loads lazily: onLazyDataLoad runs once the view is ready (mIsPrepare)
 * and setUserVisibleHint has marked the fragment visible, and runs again after the hint goes false
 * and then true. Child fragments are switched either by replace or by hide-and-show add, chosen by
 * addOrReplace. The host activity is recorded as mActivity on attach.
 */
package com.draroren.ag35.remotekey.multimedia.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;

import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment<T extends AppCompatActivity, F extends Fragment> extends Fragment {
    protected boolean mIsPrepare;
    protected boolean mIsVisible = false;
    private View rootView;
    /**
     * Switching mode for child fragments: 1 means replace, 2 means add, and -1 lets each switching
     * method use its own way.
     */
    int addOrReplace = -1;//1替换 2add
    final int addFragment = 2;
    final int replace = 1;

    /**
     * Child fragments shown through the add path, keyed by class simple name.
     */
    HashMap<String, F> fragments = new HashMap<String, F>();
    protected T mActivity;

    protected T getHoldingActivity() {
        return mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /*Deprecated in Java*/
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Only below API 23 does this overload record mActivity; from 23 on, onAttach(Context)
        // does it.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(context);
        }
    }

    protected void onAttachToContext(Context context) {
        // A host that is not an AppCompatActivity leaves mActivity unchanged; the cast to T is
        // unchecked, so a host of another type fails only where mActivity is used as T.
        if (context instanceof AppCompatActivity) {
            mActivity = (T) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates, binds and marks the fragment prepared, then tries the lazy load
        // in case the visibility hint arrived earlier.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, rootView);
            initView(rootView, savedInstanceState);
            mIsPrepare = true;
            onVisibleToUser();
        } else {
            // On later calls the cached view is detached from its old parent, because a view can
            // have only one parent and the container will attach it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * replace方式切换fragment，非replace模式时改用add方式
     *
     * @param fragment_one
     * @param id
     */
    protected void fragmentaddFragmentbyReplace(F fragment_one, int id) {
        // Replace swaps out whatever is in the container; commitAllowingStateLoss lets this run
        // after state is saved, but the change is then lost if the fragment is restored.
        if (addOrReplace == replace || addOrReplace == -1) {
            if (null == fragment_one) return;
            getChildFragmentManager().beginTransaction()
                    .replace(id, fragment_one, fragment_one.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            // In add mode the request goes to the add path without a back stack entry.
            fragmentaddFragmentbyadd(fragment_one, id,
                    false);
        }
    }


    /**
     * add方式切换fragment 并且可以支持BackStack
     *
     * @param fragment_one
     * @param id           fragment承载的view
     */
    protected void fragmentaddFragmentbyadd(F fragment_one, int id, boolean addBackStack) {
        // Same hide-others-then-show flow as the activity version, but on the child fragment
        // manager; a tag already on the child back stack makes the call do nothing.
        if (addOrReplace == addFragment || addOrReplace == -1) {
            if (null == fragment_one) return;
            Boolean needAdd = true;
            String tag = fragment_one.getClass().getSimpleName();
            if (addBackStack) {
                int backStackCount = getChildFragmentManager().getBackStackEntryCount();
                for (int i = 0; i < backStackCount; i++) {
                    // 获取回退栈中的条目
                    FragmentManager.BackStackEntry fragment = getChildFragmentManager().getBackStackEntryAt(i);
                    LogUtil.d("Alex", fragment.getName());
                    if (fragment.getName().equals(tag)) {
                        needAdd = false;
                    }
                }
                if (needAdd) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    fragments.put(tag, fragment_one);
                    for (Map.Entry<String, F> entry : fragments.entrySet()) {
                        if (fragments.get(entry.getKey()).isVisible()) {
                            transaction.hide(fragments.get(entry.getKey()));
                        }
                    }
                    if (!fragments.get(tag).isAdded()) {
                        transaction.add(id, fragment_one, tag)
                                .addToBackStack(tag);
                    }
                    transaction.show(fragments.get(tag))
                            .commit();
                }
            } else {
                int backStackCount = getChildFragmentManager().getBackStackEntryCount();
                for (int i = 0; i < backStackCount; i++) {
                    // 获取回退栈中的条目
                    FragmentManager.BackStackEntry fragment = getChildFragmentManager().getBackStackEntryAt(i);
                    LogUtil.d("Alex", fragment.getName());
                    if (fragment.getName().equals(tag)) {
                        needAdd = false;
                    }
                }
                if (needAdd) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    fragments.put(tag, fragment_one);
                    for (Map.Entry<String, F> entry : fragments.entrySet()) {
                        if (fragments.get(entry.getKey()).isVisible()) {
                            transaction.hide(fragments.get(entry.getKey()));
                        }
                    }
                    if (!fragments.get(tag).isAdded()) {
                        transaction.add(id, fragment_one, tag);
                    }
                    transaction.show(fragments.get(tag))
                            .commit();
                }
            }
        } else {
            // In replace mode the request goes to the replace path, and addBackStack is dropped.
            fragmentaddFragmentbyReplace(fragment_one, id);
        }
    }

    /**
     * 设置是否显示在前台或后台
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("Alex", mIsVisible + "||" + isVisibleToUser);
        // Trace: with the view prepared, a true hint sets mIsVisible and loads; a false hint
        // clears isLoaded; a true hint after that loads a second time. A true hint while already
        // visible clears isLoaded but does not load.
        if (!mIsVisible && isVisibleToUser) {
            mIsVisible = isVisibleToUser;
            onVisibleToUser();
        } else if (!mIsVisible && !isVisibleToUser) {
            mIsVisible = isVisibleToUser;
            isLoaded = false;
        } else {
            mIsVisible = isVisibleToUser;
            isLoaded = false;
        }
    }

    boolean isLoaded = false;

    protected void onVisibleToUser() {
        // Needs all three conditions: view created, visible, and not loaded since it last became
        // visible.
        if (mIsPrepare && mIsVisible && !isLoaded) {
            isLoaded = true;
            onLazyDataLoad();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    /**
     * fragment可见的时候加载数据
     */
    protected void onLazyDataLoad() {
    }

}
