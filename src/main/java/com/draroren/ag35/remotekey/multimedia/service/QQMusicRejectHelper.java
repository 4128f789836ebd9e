/*
 * Keeps one eagerly created instance holding a list of song ids, and isReject reports by exact
 * string match whether a given id is in that list.
 */
package com.draroren.ag35.remotekey.multimedia.service;

import java.util.ArrayList;
import java.util.List;

public class QQMusicRejectHelper {

    public static QQMusicRejectHelper getInstance() {
        return qqMusicRejectHelper;
    }

    private QQMusicRejectHelper() {
    }

    private static QQMusicRejectHelper qqMusicRejectHelper = new QQMusicRejectHelper();

    private List<String> rejectSongIds = new ArrayList<>();

    protected boolean isReject(String id) {
        return rejectSongIds.contains(id);
    }
}
