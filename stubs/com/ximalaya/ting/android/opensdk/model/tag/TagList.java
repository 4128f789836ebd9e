// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) tag list, with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.
package com.ximalaya.ting.android.opensdk.model.tag;

import java.util.List;

public class TagList {
    private List<Tag> tagList;

    public TagList(List<Tag> tagList) {
        this.tagList = tagList;
    }

    public List<Tag> getTagList() {
        return tagList;
    }
}
