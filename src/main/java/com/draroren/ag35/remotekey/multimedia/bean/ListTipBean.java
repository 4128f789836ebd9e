package com.draroren.ag35.remotekey.multimedia.bean;

/**
 * Placeholder row of a list: status 1 loading, 3 no data, 4 network error (see MusicCommTipBinder).
 */
public class ListTipBean {
    private int status;
    private String msg;

    public ListTipBean(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Message of a status-4 (error) row. */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
