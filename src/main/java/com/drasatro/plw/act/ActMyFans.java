package com.drasatro.plw.act;

import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;

/**
 * My fans (我的粉丝): the users who follow me, from the fans list, each with a button to follow
 * back (or unfollow). Rows, paging and the follow action are ActMyAtte's.
 */
public class ActMyFans extends ActMyAtte {

    @Override
    protected String getListUrl() {
        return ApiUrls.getFansListUrl();
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_my_fans;
    }

    @Override
    protected int getEmptyRes() {
        return R.string.str_my_fans_empty;
    }
}
