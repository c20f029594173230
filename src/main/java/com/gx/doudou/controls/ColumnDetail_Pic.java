/*
 * One list item: its name, its id and the image id of its avatar.
 */
package com.gx.doudou.controls;

public class ColumnDetail_Pic {
	public String name;
	public String id;
	public String avatar;

	public ColumnDetail_Pic(String n, String id, String ava) {
		name = n;
		this.id = id;
		avatar = ava;
	}

}
