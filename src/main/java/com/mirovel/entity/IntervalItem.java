/*
 * Holds a display name and a selected flag; IntervalAdapter shows the name and shows the check
 * icon only when the flag is true.
 */
package com.mirovel.entity;

public class IntervalItem {

	private String name;

	private boolean select;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
