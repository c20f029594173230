/*
 * Holds one business listing's details, all as strings.
 */
package com.gx.doudou.controls;

public class ColumnDetail_Biz {
	public String name;
	public String id;
	public String avatar;
	public String intro;
	public String address;
	public String phone;
	public String hot;
	public String VIP;
	
	/**
	 * The avatar is the third argument but is assigned last, so argument order differs from field
	 * order.
	 */
	public ColumnDetail_Biz(String n, String id, String ava, String intro, String addr, String ph, String hot, String vip) {
		name = n;
		this.id = id;
		this.intro = intro;
		this.address = addr;
		this.phone = ph;
		this.hot = hot;
		this.avatar = ava;
		this.VIP = vip;
	}

}
