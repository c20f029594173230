/*
 * Holds one reply's author name, content and time as plain strings.
 */
package com.gx.doudou.controls;

public class Biz_Reply {
	public String name;
	public String content;
	public String datetime;
	
	public Biz_Reply(String n, String c, String d) {
		name = n;
		content = c;
		datetime = d;
	}

}
