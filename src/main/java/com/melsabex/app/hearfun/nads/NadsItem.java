package com.melsabex.app.hearfun.nads;

import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.google.gson.annotations.Expose;

/**
 * One native-ad row. Type 1 is an install task: the app at clickUrl is downloaded, and the reward
 * is paid once packageName is installed.
 */
public class NadsItem extends AdapterItem implements NotConfuseInterface {
    @Expose
    private int type;
    @Expose
    private String packageName;
    @Expose
    private String clickUrl;
    @Expose
    private String reward;
    @Expose
    private String iconUrl;
    @Expose
    private String name;
    @Expose
    private String description;

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getReward() {
        return reward;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
