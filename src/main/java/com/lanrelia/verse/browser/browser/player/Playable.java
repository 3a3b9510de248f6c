package com.lanrelia.verse.browser.browser.player;

import android.webkit.MimeTypeMap;

/**
 * An item the players can play: a title, a thumbnail, an address, size and duration.
 */
public abstract class Playable {

    /** The mime type for the extension of the resource's address, or null when unknown. */
    public String getMimeType() {
        String url = getResourceUrl();
        if (url == null) {
            return null;
        }
        // An address with no recognisable extension finds no mime type, so null comes back.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Lowercased because the lookup is case-sensitive, e.g. "a.MP3" finds its type only
        // through "mp3".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    public abstract String getResourceTitle();

    public abstract String getResourceThumbnail();

    public abstract String getResourceUrl();

    public abstract Long getResourceVideoSize();

    public abstract Long getResourceVideoDuration();

    /**
     * Null unless a subclass overrides it; callers must handle null.
     */
    public Long getServerVideoId() {
        return null;
    }

    public boolean isSeries() {
        return false;
    }

    public Integer getServerVideoType() {
        return null;
    }
}
