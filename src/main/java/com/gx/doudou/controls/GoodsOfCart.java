/*
 * Holds one cart line with goods and business identity, an int count and a double unit price.
 */
package com.gx.doudou.controls;

public class GoodsOfCart {

	public String GoodsID;
	public String GoodsName;
	public String BizID;
	public String BizName;
	public int Count;
	public double UnitPrice;

	
	
	/**
	 * Argument order is name, goods id, business id, business name, count, price.
	 */
	public GoodsOfCart(String Name, String id, String bID,String bName, int cnt, double price) {
		GoodsName = Name;
		GoodsID = id;
		Count = cnt;
		UnitPrice = price;
		BizID = bID;
		BizName = bName;
	}

}
