/*
 * Holds one goods item's name, stock limits, prices and business fields as strings.
 */
package com.gx.doudou.controls;

public class ColumnDetail_Goods {
	public String name;
	public String desc;
	public String id;
	public String avatar;
	public String Count;//剩余数量
	public String MaxCountPerUser;//最大购买数量
	public String OldPrice;
	public String NowPrice;
	public String BizID;
	public String BizName;
	
	/**
	 * desc and BizName are not set here and stay null until assigned; counts and prices remain
	 * strings.
	 */
	public ColumnDetail_Goods(String n, String bID, String id, String ava, String cnt, String mcntper, String oldp, String newp) {
		name = n;
		BizID = bID;
		this.id = id;
		avatar = ava;
		Count = cnt;
		MaxCountPerUser = mcntper;
		OldPrice = oldp;
		NowPrice = newp;
	}

}
