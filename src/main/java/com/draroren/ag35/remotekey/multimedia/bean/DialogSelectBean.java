package com.draroren.ag35.remotekey.multimedia.bean;

/**
 * One choice of a selection dialog: its id, the text shown (value) and the data it stands for.
 */
public class DialogSelectBean<T> {
    private String id;
    private String value;
    private T dataBean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public T getDataBean() {
        return dataBean;
    }

    public void setDataBean(T dataBean) {
        this.dataBean = dataBean;
    }

}
