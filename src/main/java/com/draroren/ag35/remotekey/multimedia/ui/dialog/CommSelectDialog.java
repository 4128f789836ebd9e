/*
 * Shows a centered dialog with no title bar, holding a one-column list of DialogSelectBean values,
 * and reports the tapped entry through OnCallResult. initView finds the RecyclerView, so
 * setDialogSelectBeans can only run after that has happened. Each call to setDialogSelectBeans
 * builds a new layout manager and adapter over the given list. initDate, initListener and
 * onDialogClick are empty, so tapping a list row is the only way a result is produced.
 */
package com.draroren.ag35.remotekey.multimedia.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseDialog;
import com.draroren.ag35.remotekey.multimedia.base.BaseRecyclerAdapter;
import com.draroren.ag35.remotekey.multimedia.base.BaseRecyclerHolder;
import com.draroren.ag35.remotekey.multimedia.bean.DialogSelectBean;

import java.util.ArrayList;
import java.util.List;

public class CommSelectDialog<T> extends BaseDialog {


    private BaseRecyclerAdapter<DialogSelectBean<T>> adapter;
    /**
     * setDialogSelectBeans replaces this reference rather than copying the list, and the click
     * listener looks up the tapped position in whatever this field holds at that moment.
     */
    List<DialogSelectBean<T>> dialogSelectBeans = new ArrayList<>();
    Context context;

    private RecyclerView recyclerDialog;
    private OnCallResult mOnCallResult;


    public CommSelectDialog(Context context) {
        super(context);
        this.context = context;

        initDate();
        initListener();
    }


    public void setDialogSelectBeans(List<DialogSelectBean<T>> dialogSelectBeans) {
        this.dialogSelectBeans = dialogSelectBeans;
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        recyclerDialog.setLayoutManager(gridLayoutManager);
        adapter = new BaseRecyclerAdapter<DialogSelectBean<T>>(context, dialogSelectBeans, R.layout.multimedia_commselect_item) {

            @Override
            public void convert(BaseRecyclerHolder holder, DialogSelectBean t, int position, boolean isScrolling) {
                holder.setText(R.id.tvitem, t.getValue());
            }
        };
        // Tapping row n passes entry n of the list to onSure; while no callback is set, the tap is
        // ignored.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                if (mOnCallResult != null) {
                    mOnCallResult.onSure(dialogSelectBeans.get(position));
                }


            }
        });
        recyclerDialog.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    public void setCallBackListen(OnCallResult mOnCallResult) {
        this.mOnCallResult = mOnCallResult;
    }

    @Override
    public void initView() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);//去除标题
        // The fully transparent window background lets only the layout's own shape show.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(R.layout.multimedia_commselect_dialog);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        recyclerDialog = (RecyclerView) findView(R.id.recyclerDialog);
    }

    public void initDate() {

    }

    public void initListener() {
    }


    @Override
    public void onDialogClick(View v) {


    }


    public interface OnCallResult<T> {

        void onSure(DialogSelectBean<T> select);

    }
}
