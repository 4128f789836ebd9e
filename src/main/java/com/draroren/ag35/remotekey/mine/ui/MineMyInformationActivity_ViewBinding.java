/*
 * Connects MineMyInformationActivity to its inflated layout for ButterKnife. The constructor fills
 * the activity's view fields from the source view. For the seven clickable rows, found with
 * findRequiredView, it also sets a DebouncingOnClickListener that forwards to the activity's
 * onClick. unbind reverses all of this once, nulling every field and detaching every listener; a
 * second call throws IllegalStateException.
 */
package com.draroren.ag35.remotekey.mine.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.mine.R;

public class MineMyInformationActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private MineMyInformationActivity target;

    /**
     * Clickable views are kept here so unbind can still remove their listeners after the
     * activity's fields are cleared.
     */
    private View viewFragmentBack;
    private View viewUpTelephoneNumber;
    private View viewUpEmployeeNumber;
    private View viewMineBack;
    private View viewUpModifyHead;
    private View viewUpNickName;
    private View viewUpName;

    /**
     * source is the view tree searched for each id; findRequiredView reports the quoted field and
     * method names when an id is missing.
     */
    public MineMyInformationActivity_ViewBinding(final MineMyInformationActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.Fragment_back, "field 'FragmentBack' and method 'onClick'");
        target.FragmentBack = Utils.b(view, R.id.Fragment_back, "field 'FragmentBack'", ImageView.class);
        viewFragmentBack = view;
        // The debouncing listener ignores a click that comes right after another one, so a rapid
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without a click handler are only assigned to the activity and get no listener.
        target.telephoneNumber = Utils.a(source, R.id.etPhoneNumber, "field 'telephoneNumber'", TextView.class);
        view = Utils.findRequiredView(source, R.id.up_telephone_number, "field 'UpTelephoneNumber' and method 'onClick'");
        target.UpTelephoneNumber = Utils.b(view, R.id.up_telephone_number, "field 'UpTelephoneNumber'", LinearLayout.class);
        viewUpTelephoneNumber = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.up_employee_number, "field 'UpEmployeeNumber' and method 'onClick'");
        target.UpEmployeeNumber = Utils.b(view, R.id.up_employee_number, "field 'UpEmployeeNumber'", LinearLayout.class);
        viewUpEmployeeNumber = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_back, "field 'mineBack' and method 'onClick'");
        target.mineBack = Utils.b(view, R.id.mine_back, "field 'mineBack'", Button.class);
        viewMineBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.up_modify_head, "field 'upModifyHead' and method 'onClick'");
        target.upModifyHead = Utils.b(view, R.id.up_modify_head, "field 'upModifyHead'", LinearLayout.class);
        viewUpModifyHead = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.up_nick_name, "field 'upNickName' and method 'onClick'");
        target.upNickName = Utils.b(view, R.id.up_nick_name, "field 'upNickName'", LinearLayout.class);
        viewUpNickName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.up_name, "field 'upName' and method 'onClick'");
        target.upName = Utils.b(view, R.id.up_name, "field 'upName'", LinearLayout.class);
        viewUpName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.nickName = Utils.a(source, R.id.nick_name, "field 'nickName'", TextView.class);
        target.head = Utils.a(source, R.id.head, "field 'head'", ImageView.class);
        target.information = Utils.a(source, R.id.information, "field 'information'", LinearLayout.class);
        target.userName = Utils.a(source, R.id.user_name, "field 'userName'", TextView.class);
        target.jobNumber = Utils.a(source, R.id.job_number, "field 'jobNumber'", TextView.class);
    }

    @Override
    public void unbind() {
        // The local copy keeps the activity reachable after this.target is nulled, so its fields
        // can still be cleared.
        MineMyInformationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references stops the activity from holding the layout after unbind.
        target.FragmentBack = null;
        target.telephoneNumber = null;
        target.UpTelephoneNumber = null;
        target.UpEmployeeNumber = null;
        target.mineBack = null;
        target.upModifyHead = null;
        target.upNickName = null;
        target.upName = null;
        target.nickName = null;
        target.head = null;
        target.information = null;
        target.userName = null;
        target.jobNumber = null;

        // Removing the listeners drops the views' references to the activity held by the anonymous
        // listener classes.
        viewFragmentBack.setOnClickListener(null);
        viewFragmentBack = null;
        viewUpTelephoneNumber.setOnClickListener(null);
        viewUpTelephoneNumber = null;
        viewUpEmployeeNumber.setOnClickListener(null);
        viewUpEmployeeNumber = null;
        viewMineBack.setOnClickListener(null);
        viewMineBack = null;
        viewUpModifyHead.setOnClickListener(null);
        viewUpModifyHead = null;
        viewUpNickName.setOnClickListener(null);
        viewUpNickName = null;
        viewUpName.setOnClickListener(null);
        viewUpName = null;
    }
}
