package com.drasatro.plw.act;

import android.os.Bundle;
import android.text.TextUtils;

import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.MessageInfo;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;

import java.util.ArrayList;

/**
 * The assistant (小秘书): notices the app sends to everyone (sec/v1/get/list), newest first, shown
 * like my messages. Opening it marks the assistant read up to the newest notice, which is what the
 * summary sync compares against to show the unread mark. The optional "index" extra (1-based) is the
 * notice to scroll to; the message router passes 1, the newest.
 */
public class ActXiaomishu extends ActMyMsg {
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        index = getIntent().getIntExtra("index", 0);
        super.onCreate(savedInstanceState);
        AppPrefs.setViewXiaomishu(true);
    }

    @Override
    protected String getListUrl() {
        return ApiUrls.getSecListUrl();
    }

    @Override
    protected int getTitleRes() {
        return R.string.xiaomishu_title;
    }

    @Override
    protected int getEmptyRes() {
        return R.string.xiaomishu_empty;
    }

    @Override
    protected String getPageName() {
        return "小秘书-ActXiaomishu";
    }

    @Override
    protected void onFirstPageLoaded(ArrayList<MessageInfo> list) {
        AppPrefs.setViewXiaomishu(true);
        // Stored only as digits: the summary sync reads it back as a number.
        if (!list.isEmpty() && !TextUtils.isEmpty(list.get(0).time) && TextUtils.isDigitsOnly(list.get(0).time)) {
            AppPrefs.setViewXiaomishuLastTime(list.get(0).time);
        }
        if (index > 0 && index <= list.size()) {
            final int position = index - 1;
            index = 0;
            refreshList.getRefreshableView().post(new Runnable() {
                @Override
                public void run() {
                    refreshList.getRefreshableView().setSelection(position);
                }
            });
        }
    }
}
