/*
 * Plain record of seven fields with direct accessors. The full constructor takes them in
 * declaration order, and the empty one leaves every String null and lastPlayTime 0. Nothing here
 * builds userandRadioId from userId and radioId, so the caller must keep the three consistent.
 */
package com.draroren.ag35.remotekey.multimedia.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A radio station the user played, stored in table SIMPLE_RADIO_HISTORY_BEAN by
 * greendao/SimpleRadioHistoryBeanDao (field order = column order).
 */
@Entity
public class SimpleRadioHistoryBean {
    private String radioId;
    private String radioName;
    private String caverPic;
    private String source;
    private String userId;
    private long lastPlayTime;
    /** user id + radio id: the primary key. */
    @Id
    private String userandRadioId;

    public SimpleRadioHistoryBean() {
    }

    /**
     * Swapping two String arguments still compiles but stores each value in the wrong field and
     * column.
     */
    public SimpleRadioHistoryBean(String radioId, String radioName, String caverPic, String source, String userId, long lastPlayTime, String userandRadioId) {
        this.radioId = radioId;
        this.radioName = radioName;
        this.caverPic = caverPic;
        this.source = source;
        this.userId = userId;
        this.lastPlayTime = lastPlayTime;
        this.userandRadioId = userandRadioId;
    }

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public String getCaverPic() {
        return caverPic;
    }

    public void setCaverPic(String caverPic) {
        this.caverPic = caverPic;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The only long field; it is 0 until it is set.
     */
    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public String getUserandRadioId() {
        return userandRadioId;
    }

    public void setUserandRadioId(String userandRadioId) {
        this.userandRadioId = userandRadioId;
    }
}
