package com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean;

/**
 * Section title row of the collection screen: its title and how many entries the section holds.
 */
public class CollectTitleBean {
    private String title;
    private int count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
