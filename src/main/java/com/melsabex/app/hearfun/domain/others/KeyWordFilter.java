/*
 * Gson-mapped record of a word set together with a channel set and a version number, read from the
 * short JSON names "c", "v" and "w". The getters return the stored sets themselves, so a caller's
 * changes show up in this object.
 */
package com.melsabex.app.hearfun.domain.others;

import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class KeyWordFilter implements NotConfuseInterface{

	@Expose
	@SerializedName("c")
	private Set<String> channels;
	
	@Expose
	@SerializedName("v")
	private int version;
	
	@Expose
	@SerializedName("w")
	private Set<String> words;

	public Set<String> getChannels() {
		return channels;
	}

	public int getVersion() {
		return version;
	}

	public Set<String> getWords() {
		return words;
	}

	public void setChannels(Set<String> channels) {
		this.channels = channels;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setWords(Set<String> words) {
		this.words = words;
	}
	
	
	
	
}
