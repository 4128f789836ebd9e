// Stand-in for the AMap search SDK's POI Photo (the map SDK is not served).
package com.amap.api.services.poisearch;

public class Photo {
    private String title;
    private String url;

    public Photo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() { return title; }
    public String getUrl() { return url; }
}
