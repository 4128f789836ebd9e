// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) category, with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.

package com.ximalaya.ting.android.opensdk.model.category;

public class Category {
    private long id;
    private String categoryName;

    public Category() {
    }

    public Category(long id, String categoryName) {
        this.id = id;
        this.categoryName = categoryName;
    }

    public long getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
