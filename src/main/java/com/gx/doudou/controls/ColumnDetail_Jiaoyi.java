package com.gx.doudou.controls;

/**
 * One trade-board post in a list: its cover image, title and id.
 */
public class ColumnDetail_Jiaoyi {
	public String avatar;
	public String name;
	public String id;

}
