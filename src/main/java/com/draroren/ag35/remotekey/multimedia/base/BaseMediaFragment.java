package com.draroren.ag35.remotekey.multimedia.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

/**
 * Base of the media home pages: inflates getLayoutId(), binds its views (ButterKnife bindings)
 * and hands the view to initData. context is the host activity while attached, null after.
 */
public abstract class BaseMediaFragment extends Fragment {
    protected Activity context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.context = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        initData(view, savedInstanceState);
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initData(View view, Bundle savedInstanceState);
}
