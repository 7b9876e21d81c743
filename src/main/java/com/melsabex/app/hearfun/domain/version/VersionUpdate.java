/*
 * Describes an update offer parsed from JSON, with keys mapped by @SerializedName, and answers
 * whether the running version must update. isForceUpdate(int) combines the isForceUpdate flag, a
 * channel list checked against the app's current channel, and a comparison rule between the given
 * version and forceUpdateVersion. The text getters fall back to built-in string resources when the
 * server sends blank text, and getFixDownloadUrl picks a download link from either of two fields.
 */
package com.melsabex.app.hearfun.domain.version;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.baidu.PcsClient;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mfday.but.persist.hearfun.R;

public class VersionUpdate implements NotConfuseInterface {

	@Expose
	@SerializedName("download_url")
	private String downloadUrl;

	@Expose
	@SerializedName("download_remote_path")
	private String downloadRemotePath;

	@Expose
	@SerializedName("is_force_update")
	private boolean isForceUpdate;

	@Expose
	@SerializedName("force_update_rule")
	private int forceUpdateRule;

	@Expose
	@SerializedName("force_update_version")
	private int forceUpdateVersion;

	@Expose
	@SerializedName("version")
	private int version;

	@Expose
	@SerializedName("version_name")
	private String versionName;

	@Expose
	@SerializedName("force_update_words")
	private String forceUpdateWords;

	@Expose
	@SerializedName("update_words")
	private String updateWords;

	/**
	 * Channel names for which forcing applies; null or empty means every channel.
	 */
	@Expose
	@SerializedName("channels")
	private String channels[];

	/**
	 * Values for forceUpdateRule; each one compares the caller's version against
	 * forceUpdateVersion.
	 */
	public static final int RULE_EQUAL = 1;
	public static final int RULE_SMALL_AND_EQUAL = 2;
	public static final int RULE_BIG_AND_EQUAL = 3;
	public static final int RULE_SMALL = 4;
	public static final int RULE_BIG = 5;

	/**
	 * Compares the given version with forceUpdateVersion using the configured rule. For example,
	 * with rule 2 and forceUpdateVersion 10, version 9 or 10 matches and 11 does not. Any value
	 * outside 1 to 5, including 0 when the field is never set, matches nothing.
	 */
	private boolean isMatchUpdateRule(final int version) {
		boolean bSuc = false;
		if (RULE_BIG == forceUpdateRule) {
			if (version > this.forceUpdateVersion)
				bSuc = true;
		} else if (RULE_BIG_AND_EQUAL == forceUpdateRule) {
			if (version >= this.forceUpdateVersion)
				bSuc = true;
		} else if (RULE_SMALL == forceUpdateRule) {
			if (version < this.forceUpdateVersion)
				bSuc = true;
		} else if (RULE_SMALL_AND_EQUAL == forceUpdateRule) {
			if (version <= this.forceUpdateVersion)
				bSuc = true;
		} else if (RULE_EQUAL == forceUpdateRule) {
			if (version == this.forceUpdateVersion)
				bSuc = true;
		} else {
			bSuc = false;
		}
		return bSuc;
	}

	public String[] getChannels() {
		return channels;
	}

	public String getDownloadRemotePath() {
		return downloadRemotePath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * Prefers the remote path, turned into a link by PcsClient, whenever it is non-empty;
	 * otherwise returns downloadUrl as is.
	 */
	public String getFixDownloadUrl() {
		return StringUtils2.isEmpty(this.downloadRemotePath) ? this.downloadUrl : PcsClient.getInstance().toDownloadUrl(
				this.downloadRemotePath);
	}

	public int getForceUpdateRule() {
		return forceUpdateRule;
	}

	public int getForceUpdateVersion() {
		return forceUpdateVersion;
	}

	/**
	 * Blank server text, including whitespace only, falls back to the default force-update
	 * message, as getUpdateWords does for its own text.
	 */
	public String getForceUpdateWords() {
		return StringUtils2.isBlank(this.forceUpdateWords) ? MyApplication.getInstance().getString(
				R.string.common_alert_dialog_content_force_update) : this.forceUpdateWords;
	}

	public String getUpdateWords() {
		return StringUtils2.isBlank(this.updateWords) ? MyApplication.getInstance().getString(
				R.string.common_alert_dialog_content_update) : this.updateWords;
	}

	public int getVersion() {
		return version;
	}

	public String getVersionName() {
		return versionName;
	}

	public boolean isForceUpdate() {
		return isForceUpdate;
	}

	// Forced only when the version rule matches and the current channel is listed (no list means all channels).
	public boolean isForceUpdate(final int version) {
		boolean ret = false;
		// With the flag off the answer is false whatever the rule or channel.
		if (this.isForceUpdate) {
			boolean channelCheck = false;
			if (this.channels != null && this.channels.length > 0) {
				String curChannel = MyApplication.getInstance().getChannel();
				// When a channel list exists but the app reports no channel, channelCheck stays
				// false and the update is not forced.
				if (!StringUtils2.isEmpty(curChannel)) {
					for (String str : this.channels) {
						if (curChannel.equals(str)) {
							channelCheck = true;
							break;
						}
					}
				}
			} else {
				channelCheck = true;
			}

			// Both the version rule and the channel check must pass. For example, flag true, no
			// channels, rule 5, forceUpdateVersion 3 and version 4 gives true.
			ret = isMatchUpdateRule(version) && channelCheck;
		}
		return ret;
	}

	public void setChannels(String[] channels) {
		this.channels = channels;
	}

	public void setDownloadRemotePath(String downloadRemotePath) {
		this.downloadRemotePath = downloadRemotePath;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	public void setForceUpdateRule(int forceUpdateRule) {
		this.forceUpdateRule = forceUpdateRule;
	}

	public void setForceUpdateVersion(int forceUpdateVersion) {
		this.forceUpdateVersion = forceUpdateVersion;
	}

	public void setForceUpdateWords(String forceUpdateWords) {
		this.forceUpdateWords = forceUpdateWords;
	}

	public void setUpdateWords(String updateWords) {
		this.updateWords = updateWords;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
