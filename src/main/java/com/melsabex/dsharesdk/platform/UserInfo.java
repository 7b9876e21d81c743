/*
 * Mutable holder for a logged-in user's openId, nickname, figureUrlQq1, figureUrlQq2, city,
 * province and gender strings. Every field starts null and is written through its own setter with
 * no checking.
 */
package com.melsabex.dsharesdk.platform;

/**
 * 登录用户信息
 * */
public class UserInfo {
    private String openId;
    private String nickname;
    private String figureUrlQq1;
    private String figureUrlQq2;
    private String city;
    private String province;
    private String gender;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFigureUrlQq1(String figureUrlQq1) {
        this.figureUrlQq1 = figureUrlQq1;
    }

    public void setFigureUrlQq2(String figureUrlQq2) {
        this.figureUrlQq2 = figureUrlQq2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
