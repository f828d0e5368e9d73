package com.drasatro.common.player.info;

/**
 * A video to play: the title shown above the player and the stream address.
 */
public class VideoInfo {
    private final String title;
    private final String url;

    public VideoInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
