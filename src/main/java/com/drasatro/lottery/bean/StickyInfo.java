package com.drasatro.lottery.bean;

import org.json.JSONObject;

/**
 * The post pinned on top of a feed ("stickyInfo"): which post, its title and text, and where a
 * tap leads.
 */
public class StickyInfo {
    public String postId;
    public String title;
    public String content;
    public String url;

    public StickyInfo(JSONObject json) {
        postId = json.optString("postId", json.optString("id", ""));
        title = json.optString("title", "");
        content = json.optString("content", "");
        url = json.optString("url", "");
    }
}
