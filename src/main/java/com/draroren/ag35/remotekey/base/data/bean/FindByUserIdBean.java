/*
 * The reply of findByUserId. Unlike the list replies, datas is a single DatasBean with the user's
 * id, phone, nickname and head-image URL, so a missing profile shows as null. All values are kept
 * as received, and nothing here checks the phone or the URL.
 */
package com.draroren.ag35.remotekey.base.data.bean;

/**
 * The logged-in user's profile.
 */
public class FindByUserIdBean {

    private String code;
    private String msg;
    private DatasBean datas;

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

    public DatasBean getDatas() {
        return datas;
    }

    public void setDatas(DatasBean datas) {
        this.datas = datas;
    }

    /**
     * One user profile; headImageUrl is only a string and is not loaded here.
     */
    public static class DatasBean {

        private String userId;
        private String phone;
        private String nickName;
        private String headImageUrl;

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

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadImageUrl() {
            return headImageUrl;
        }

        public void setHeadImageUrl(String headImageUrl) {
            this.headImageUrl = headImageUrl;
        }
    }
}
