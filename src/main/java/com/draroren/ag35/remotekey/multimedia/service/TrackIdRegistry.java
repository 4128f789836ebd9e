package com.draroren.ag35.remotekey.multimedia.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of track ID's.
 */
public class TrackIdRegistry {

    // Singleton instance
    private static TrackIdRegistry instance = new TrackIdRegistry();

    // Base list to contain ID's
    private List<String> trackIds = new ArrayList<>();

    private TrackIdRegistry() {
    }

    /**
     * Returns registry instance (singleton)
     *
     * @return TrackIdRegistry object
     */
    public static TrackIdRegistry getInstance() {
        return instance;
    }

    /**
     * Check if registry contains specific id
     *
     * @param id ID to search
     * @return true if id exists
     */
    protected boolean containsId(String id) {
        return trackIds.contains(id);
    }

}
