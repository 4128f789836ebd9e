/*
 * Gives each Mine page fragment one fixed sequence. onAttach keeps the context, and onCreateView
 * inflates the subclass's layout. onCreateView then binds the ButterKnife fields and click
 * handlers to the new view, and only after that calls initView. onDestroyView unbinds them, so a
 * subclass supplies only the layout id and initView.
 */
package com.draroren.ag35.remotekey.mine.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The Mine pages' fragment: inflates getLayoutId(), binds the ButterKnife views, then calls initView. context is the
 * attached activity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach and not cleared in this class, so it still refers to the activity after
     * detach.
     */
    protected Context context;

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        // Runs after binding, so the bound fields are already set when initView reads them.
        initView(view, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields when the view is destroyed while the fragment
        // lives on. Resetting the reference means a second call cannot unbind twice, which the
        // shown Unbinder would reject with an exception.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
