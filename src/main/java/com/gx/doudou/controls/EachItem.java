/*
 * Holds an id, a name and an optional avatar for one list item.
 */
package com.gx.doudou.controls;

public class EachItem {
	public String Avatar;//头像
	public String Name;//名称
	public String ID;
	
	/**
	 * Leaves Avatar null.
	 */
	public EachItem(String id, String name) {
		Name = name;
		ID = id;
	}
	public EachItem(String id, String name, String ava) {
		Name = name;
		ID = id;
		Avatar = ava;
	}

}
