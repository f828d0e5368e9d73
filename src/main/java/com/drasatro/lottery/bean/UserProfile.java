/*
 * Holds a user's profile texts, such as title, link, nickname, intro, level, avatar and contact
 * details, behind plain getters and setters. Every field starts null, and no setter checks, trims
 * or formats its value.
 */
package com.drasatro.lottery.bean;

public class UserProfile {

    private String title;
    private String url;
    private String nick;
    private String intro;
    private String level;
    private String avatar;
    /**
     * mobile, email and address are stored exactly as given. Nothing here validates their format.
     */
    private String mobile;
    private String email;
    private String address;

    public String getAvatar() {
        return avatar;
    }

    public String getUrl() {
        return url;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getTitle() {
        return title;
    }

    public String getNick() {
        return nick;
    }

    public String getIntro() {
        return intro;
    }

    public String getLevel() {
        return level;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
