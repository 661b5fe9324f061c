/*
 * Mutable record of one search hit, read field by field by SearchResultListAdapter to fill a row.
 */
package com.mirovel.entity;

public class SearchResult {
	public String UID;
	public String IP;
	public boolean isAdd;
}
