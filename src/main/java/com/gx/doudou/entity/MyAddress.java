/*
 * Plain string record of a contact's name, phone, cell, address and openid.
 */
package com.gx.doudou.entity;

public class MyAddress extends Entity {  
	
	
	public String id;// 实体唯一标识
	public String name;
	public String phone;
	public String cell;
	public String address;
	public String openid;

}
