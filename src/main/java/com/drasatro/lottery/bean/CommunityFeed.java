/*
 * Builds a community feed from one JSON object: footer text, attachment users, an optional sticky
 * post and three lists of IssueInfo posts. The data, recommend and lastRecommend arrays go through
 * the same per-item steps: parseAd when an ad or biz value is present, then the userinfo, then
 * postinfo with its postappend. The no-argument constructor gives an empty feed instead.
 */
package com.drasatro.lottery.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

public class CommunityFeed {
    public String bottomText;
    public ArrayList<UserBean> attachments;
    public HomeData stickyPost;
    public ArrayList<IssueInfo> dataList;
    public ArrayList<IssueInfo> recommendList;
    public ArrayList<IssueInfo> lastRecommendList;

    /**
     * Every list and bottomText start empty here, but stickyPost stays null, so callers must still
     * check it.
     */
    public CommunityFeed(){
        bottomText = "";
        attachments = new ArrayList<>();
        dataList = new ArrayList<>();
        recommendList = new ArrayList<>();
        lastRecommendList = new ArrayList<>();
    }

    /**
     * All parsing shares one try block, so the first failure stops the rest. Fields not yet
     * assigned at that point keep their Java default of null.
     */
    public CommunityFeed(JSONObject jb){
        try {
            bottomText = JsonParseUtils.optString(jb,"bottomText","");
            JSONArray atts = jb.optJSONArray("attData");
            UserBean ub;
            // With no "attData" array, attachments stays null here, unlike the empty list that the
            // no-argument constructor gives.
            if(atts!=null){
                attachments = new ArrayList<>();
                for(int i=0;i<atts.length();i++){
                    ub = new UserBean(atts.getJSONObject(i));
                    attachments.add(ub);
                }
            }
            JSONObject sticky = jb.optJSONObject("sticky");
            if(sticky!=null&&sticky.length()>0){
                // A missing "stickyInfo" leaves stickyPost null. HomeData receives the whole sticky
                // object.
                JSONObject stickyInfo = sticky.optJSONObject("stickyInfo");
                if (stickyInfo!=null&&stickyInfo.length()>0){
                    stickyPost = new HomeData(sticky);
                }
            }
            // The list is created before the array is read, so a missing "data" key yields an
            // empty list rather than null.
            dataList = new ArrayList<>();
            JSONArray data= jb.optJSONArray("data");
            if(data!=null) {
                for (int i = 0; i < data.length(); i++) {
                    IssueInfo info = new IssueInfo();
                    JSONObject item = data.getJSONObject(i);
                    // The ad branch does not return early. The same item still goes on to userinfo
                    // and postinfo, so one IssueInfo can hold both ad and post data.
                    if (!item.isNull("ad")||!item.isNull("biz")) {
                        info.parseAd(item);
                    }
                    // isNull is true both for a missing key and for an explicit JSON null, and
                    // either case leaves userBean null.
                    info.userBean = !item.isNull("userinfo") ? new UserBean(item.getJSONObject("userinfo"))
                            : null;
                    if (!item.isNull("postinfo")) {
                        info.parse(item.getJSONObject("postinfo"));
                        // "postappend" is only read alongside "postinfo". An explicit JSON null
                        // is skipped like a missing key.
                        if (!item.isNull("postappend")) {
                            info.parsePostAppend(item.getJSONArray("postappend"));
                        }
                    }
                    // Each array element adds one entry, even when it has none of the keys and so
                    // stays a bare IssueInfo.
                    dataList.add(info);
                }
            }



            // Same per-item steps as the data loop, applied to the "recommend" array.
            recommendList = new ArrayList<>();
            JSONArray recommend= jb.optJSONArray("recommend");
            if(recommend!=null) {
                for (int i = 0; i < recommend.length(); i++) {
                    IssueInfo info = new IssueInfo();
                    JSONObject item = recommend.getJSONObject(i);
                    if (!item.isNull("ad")||!item.isNull("biz")) {
                        info.parseAd(item);
                    }
                    info.userBean = !item.isNull("userinfo") ? new UserBean(item.getJSONObject("userinfo"))
                            : null;
                    if (!item.isNull("postinfo")) {
                        info.parse(item.getJSONObject("postinfo"));
                        if (!item.isNull("postappend")) {
                            info.parsePostAppend(item.getJSONArray("postappend"));
                        }
                    }
                    recommendList.add(info);
                }
            }


            // Same per-item steps again, for "lastRecommend", the last list parsed.
            lastRecommendList = new ArrayList<>();
            JSONArray lastRecommend= jb.optJSONArray("lastRecommend");
            if(lastRecommend!=null) {
                for (int i = 0; i < lastRecommend.length(); i++) {
                    IssueInfo info = new IssueInfo();
                    JSONObject item = lastRecommend.getJSONObject(i);
                    if (!item.isNull("ad")||!item.isNull("biz")) {
                        info.parseAd(item);
                    }
                    info.userBean = !item.isNull("userinfo") ? new UserBean(item.getJSONObject("userinfo"))
                            : null;
                    if (!item.isNull("postinfo")) {
                        info.parse(item.getJSONObject("postinfo"));
                        if (!item.isNull("postappend")) {
                            info.parsePostAppend(item.getJSONArray("postappend"));
                        }
                    }
                    lastRecommendList.add(info);
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
