/*
 * Holds one activity entry's name, id, images, description and count as strings, all set through
 * the constructor.
 */
package com.gx.doudou.controls;

public class ColumnDetail_Activity {
	public String name;
	public String id;
	public String avatar;
	public String big_pic;
	public String desc;
	
	public String num;
	
	public ColumnDetail_Activity(String n, String id, String ava, String pic, String desc, String num) {
		name = n;
		this.id = id;
		avatar = ava;
		big_pic = pic;
		this.desc = desc;
		this.num = num;
	}

}
