/*
 * Mutable bean for a user's avatar, nickname, status, level, rank and timestamp. Each private
 * field has one getter and one setter that read or assign it directly with no checks, so unset
 * strings stay null and numbers stay zero.
 */
package com.drasatro.lottery.bean;

public class UserProfile2 {

    private String avatar;
    private String nickname;

    private int status;

    private int level;

    private int rank;

    private long timestamp;

    public long getTimestamp(){
        return this.timestamp;
    }

    public int getStatus(){
        return this.status;
    }

    public String getNickname(){
        return this.nickname;
    }

    public int getLevel(){
        return this.level;
    }

    public String getAvatar(){
        return this.avatar;
    }

    public int getRank(){
        return this.rank;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public void setNickname(String nickname){
        this.nickname = nickname;
    }

    public void setLevel(int level){
        this.level = level;
    }

    public void setAvatar(String avatar){
        this.avatar = avatar;
    }

    public void setRank(int rank){
        this.rank = rank;
    }
}
