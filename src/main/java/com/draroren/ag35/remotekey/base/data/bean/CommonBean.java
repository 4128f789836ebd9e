/*
 * The plain reply of the bind, unbind and grant-cancel calls. datas is typed Object, so a caller
 * must check its runtime type before using it.
 */
package com.draroren.ag35.remotekey.base.data.bean;

/**
 * The server's plain answer: code ("1" is success) and message.
 */
public class CommonBean {

    private String code;
    private String msg;
    private Object datas;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getDatas() {
        return datas;
    }

    public void setDatas(Object datas) {
        this.datas = datas;
    }
}
