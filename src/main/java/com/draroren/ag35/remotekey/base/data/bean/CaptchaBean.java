package com.draroren.ag35.remotekey.base.data.bean;

/**
 * The server's answer to a captcha request; datas is the captcha sent.
 */
public class CaptchaBean {

    private String code;
    private String msg;
    private String datas;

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

    public String getDatas() {
        return datas;
    }

    public void setDatas(String datas) {
        this.datas = datas;
    }
}
