/*
 * A process-wide static holder for a ResultItem list and the current SubGroup, shared by every
 * caller without synchronization. The list getter creates an empty list on demand, so callers
 * always get a non-null list they can change in place.
 */
package com.drasatro.common.utils;

import com.drasatro.lottery.bean.ResultItem;
import com.drasatro.lottery.bean.SubGroup;

import java.util.ArrayList;

public class SessionCache {
    private static ArrayList<ResultItem> cachedList;
    private static SubGroup currentGroup;

    /**
     * 清除缓存数据
     */
    public static void clearCache(){
        if(cachedList != null){
            cachedList.clear();
        }
        if(currentGroup != null && currentGroup.children != null){
            currentGroup.children.clear();
        }
        // The list and the group's children are emptied before the references are dropped, so any
        // caller still holding them also sees them empty.
        cachedList = null;
        currentGroup = null;
    }

    /**
     * 获得当前小组信息
     */
    public static SubGroup getCurrentGroup() {
        return currentGroup;
    }

    /**
     * 获得缓存列表，为空时新建
     */
    public static ArrayList<ResultItem> getCachedList() {
        if(cachedList == null){
            cachedList = new ArrayList<>();
        }
        return cachedList;
    }

    /**
     * 设置当前小组
     */
    public static void setCurrentGroup(SubGroup currentGroup) {
        SessionCache.currentGroup = currentGroup;
    }

    /**
     * 用给定列表替换缓存内容
     */
    public static void setCachedList(ArrayList<ResultItem> cachedList) {
        if(SessionCache.cachedList == null){
            SessionCache.cachedList = new ArrayList<>();
        }
        // The same list object is kept and refilled by copying, so references taken from
        // getCachedList stay current. Later changes to the argument do not affect the cache, and a
        // null argument leaves it empty.
        SessionCache.cachedList.clear();
        if(cachedList != null) {
            SessionCache.cachedList.addAll(cachedList);
        }
    }
}
