/*
 * Plain string holder with no constructor; each field starts null and is assigned directly after
 * creation.
 */
package com.gx.doudou.controls;

public class ColumnDetail_Qiang {
	public String id;
	public String qiangName;
	public String avatar;
	public String code;
	public String nowPrice;
	public String oldPrice;
	public String StartDate;
	public String BizID;
	public String BizName;
	public String Count;//数量
	
	public String status;
}
