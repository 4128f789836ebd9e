/*
 * Shows generic fragments in an activity one at a time. addFragment hides every visible fragment
 * it has recorded and shows the given one, adding it to the container only once, optionally with a
 * back stack entry named after its class's simple name. removeFragment and onKeyDown then unwind
 * that back stack, finishing the activity instead of popping the last entry.
 */
package com.draroren.ag35.remotekey.multimedia.base;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivityWithFragment<T extends Fragment> extends BaseActivity {
    /**
     * Fragments shown through addFragment, keyed by class simple name; a later fragment of the
     * same class overwrites the earlier entry, and nothing in this class removes entries.
     */
    HashMap<String, T> fragments = new HashMap<String, T>();

    /**
     * 添加fragment
     *
     * @param fragment_one
     */
    protected void addFragment(T fragment_one, int id, boolean addBackStack) {
        if (null == fragment_one) return;
        Boolean needAdd = true;
        // The simple class name serves as both the transaction tag and the back stack name, so two
        // instances of one class share a tag.
        String tag = fragment_one.getClass().getSimpleName();
        if (addBackStack) {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            // Scans the back stack for an entry with this tag; if one exists, the whole call does
            // nothing and the current display is left as it is.
            for (int i = 0; i < backStackCount; i++) {
                // 获取回退栈中的条目
                FragmentManager.BackStackEntry fragment = getSupportFragmentManager().getBackStackEntryAt(i);
                LogUtil.d("Alex", fragment.getName());
                if (fragment.getName().equals(tag)) {
                    needAdd = false;
                }
            }
            if (needAdd) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                fragments.put(tag, fragment_one);
                // Hides each recorded fragment that is visible, which can include the new one
                // itself; the show below brings it back in the same transaction.
                for (Map.Entry<String, T> entry : fragments.entrySet()) {
                    if (fragments.get(entry.getKey()).isVisible()) {
                        transaction.hide(fragments.get(entry.getKey()));
                    }
                }
                if (!fragments.get(tag).isAdded()) {
                    // addToBackStack records the whole transaction, so popping it removes this
                    // fragment and also reverses the hides, bringing the previous fragment back.
                    transaction.add(id, fragment_one, tag)
                            .addToBackStack(tag);
                }
                transaction.show(fragments.get(tag))
                        .commit();
            }
        } else {
            // Same flow without a back stack entry; the scan still looks only at the back stack,
            // so it matches a tag only if an earlier back stack call pushed it.
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < backStackCount; i++) {
                // 获取回退栈中的条目
                FragmentManager.BackStackEntry fragment = getSupportFragmentManager().getBackStackEntryAt(i);
                LogUtil.d("Alex", fragment.getName());
                if (fragment.getName().equals(tag)) {
                    needAdd = false;
                }
            }
            if (needAdd) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                fragments.put(tag, fragment_one);
                for (Map.Entry<String, T> entry : fragments.entrySet()) {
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
    }

    protected void removeFragment() {
        // With two or more entries, pops the top one; with one or none, finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with exactly one entry finishes the activity rather than popping it; other keys and
        // other counts go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
