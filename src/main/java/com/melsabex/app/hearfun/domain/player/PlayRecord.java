/*
 * Plain pair of a label and an index, both public and freely mutable.
 */
package com.melsabex.app.hearfun.domain.player;

public class PlayRecord {
	public String label;
	public int index;
	
	public PlayRecord(){}
	
	public PlayRecord(final String label,int index){
		this.label = label;
		this.index = index;
	}
}
