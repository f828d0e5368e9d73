/*
 * Clickable text span that opens ActWebView with its title and its URL, adding the current user id
 * as an upk query parameter, and draws without an underline.
 */
package com.drasatro.plw.component;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.drasatro.plw.act.ActWebView;
import com.drasatro.plw.biz.UserManager;

/**
 * 超链接文本
 */
public class LinkSpan extends ClickableSpan {
    private String title, url;

    public LinkSpan(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public void onClick(@NonNull View view) {
        Intent intent = new Intent();
        intent.setClass(view.getContext(), ActWebView.class);
        // Uses & when the URL already contains ?, e.g. page?a=1 becomes page?a=1&upk=ID, while
        // page becomes page?upk=ID.
        intent.putExtra("url", url + (url.contains("?") ? "&" : "?") + "upk=" + UserManager.getUserId());
        intent.putExtra("title", title);
        view.getContext().startActivity(intent);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super is not called, so the link color the base class would set is not applied either.
        ds.setUnderlineText(false);
    }
}
