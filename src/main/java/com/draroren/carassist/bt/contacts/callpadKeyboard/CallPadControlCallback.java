package com.draroren.carassist.bt.contacts.callpadKeyboard;

/**
 * 基础界面的功能实现部分
 */
public interface CallPadControlCallback {
    /**
     * 当{@link CallPadView}显示时会进行此回调
     */
    void onShowCallPad();

    /**
     * 当{@link CallPadView}隐藏时会进行此回调
     */
    void onHideCallPad();

    /**
     * 电话号码发生变化时会进行此回调
     * @param newPhoneNumber
     */
    void onPhoneNumberChanged(String newPhoneNumber);

    /**
     * 当按下"拨打"时进行此回调
     * @param dialPhoneNumber
     */
    void onCallOut(String dialPhoneNumber);
}
