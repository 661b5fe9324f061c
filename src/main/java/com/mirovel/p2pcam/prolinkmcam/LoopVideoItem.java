/*
 * Plain holder for a loop video entry: a public name string and a parameter string with getters
 * and setters.
 */
package com.mirovel.p2pcam.prolinkmcam;

public class LoopVideoItem {
	
	public String lvName;
	
	public String lvParams;

	public String getLvName() {
		return lvName;
	}

	public void setLvName(String lvName) {
		this.lvName = lvName;
	}

	public String getLvParams() {
		return lvParams;
	}

	public void setLvParams(String lvParams) {
		this.lvParams = lvParams;
	}
	
	
	
}
