/*
 * The reply of findMainUser. Although it describes one owner, datas is a list of DatasBean entries
 * with id and phone, so callers pick the entry they need and must handle a null or empty list.
 */
package com.draroren.ag35.remotekey.base.data.bean;

import java.util.List;

/**
 * The owner (main user) of a vehicle.
 */
public class FindMainUserBean {

    private String code;
    private String msg;
    private List<DatasBean> datas;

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

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    /**
     * The same id and phone pair as a FindAllUsersBean entry, but a separate type.
     */
    public static class DatasBean {

        private String userId;
        private String phone;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
