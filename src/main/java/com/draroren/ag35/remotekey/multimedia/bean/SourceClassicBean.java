package com.draroren.ag35.remotekey.multimedia.bean;

/**
 * Section title of the media home: the title shown (shourceName), the platform it queries (queryConditionName) and the media type.
 */
public class SourceClassicBean {
    private String shourceName;
    private String queryConditionName;
    private String type;

    public String getShourceName() {
        return shourceName;
    }

    public void setShourceName(String shourceName) {
        this.shourceName = shourceName;
    }

    public String getQueryConditionName() {
        return queryConditionName;
    }

    public void setQueryConditionName(String queryConditionName) {
        this.queryConditionName = queryConditionName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
