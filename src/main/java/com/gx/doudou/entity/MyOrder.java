/*
 * Plain record of one order, every field a string, rate and reply included, with no validation.
 */
package com.gx.doudou.entity;

public class MyOrder extends Entity {

	public String id;
	public String PerformDate;
	public String status;
	public String name;
	public String cell;
	public String memo;
	public String address;
	public String rate;
	public String p_title;
	public String reply;
	
}
