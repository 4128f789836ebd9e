// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) category list, with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.
package com.ximalaya.ting.android.opensdk.model.category;

import java.util.List;

public class CategoryList {
    private List<Category> categories;

    public CategoryList(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
