/*
 * Keeps a single process-wide shopping cart as one static list of GoodsOfCart entries that every
 * static method here reads or changes. initCart rebuilds the list from parallel per-shop lists,
 * passing each item through AddGoodsToCart, which merges entries that share a goods ID by adding
 * their counts. DelGoodsFromCart lowers an entry's count or removes the entry. The query methods
 * scan the list to group by shop, sum counts or total prices rounded to two decimals. Per-shop
 * queries keep insertion order, so index k of the ID, name, count and price lists refers to the
 * same entry.
 */
package com.gx.doudou.base;

import com.gx.doudou.controls.GoodsOfCart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CartGoods {
	private static ArrayList<GoodsOfCart> CartDetailInfo = new ArrayList<GoodsOfCart>();

	/*
	 * 装载所有的购物车中的内容
	 * */
	public static void initCart(List<String> lstBizID , List<String> lstBizName , List<List<String>> lstGoodsID, List<List<String>> lstGoodsName, List<List<Integer>> lstGoodsCount,  List<List<Double>> lstGoodsPrice ){
		// A fresh list means a second initCart discards the earlier contents rather than merging
		// into them.
		CartDetailInfo = new ArrayList<GoodsOfCart>();
		for( int i = 0; i < lstBizID.size(); i++ ){
			// Outer lists are indexed by shop and inner lists by item within that shop, and
			// lstBizID's size drives the loop; an inner list shorter than lstGoodsID's at the same
			// i throws IndexOutOfBoundsException.
			for( int j = 0; j < lstGoodsID.get(i).size(); j++ ){
				// Because this goes through AddGoodsToCart, a goods ID repeated in the input
				// becomes one entry with the summed count, keeping the shop and price of its first
				// occurrence.
				AddGoodsToCart(lstGoodsID.get(i).get(j) , 
						lstBizID.get(i) , 
						lstBizName.get(i) , 
						lstGoodsName.get(i).get(j) , 
						lstGoodsCount.get(i).get(j).intValue(), 
						lstGoodsPrice.get(i).get(j).doubleValue() );
			}
		}
	}

	/*
	 * 取得购物车中商品种类数量
	 * */
	public static int getAllGoodsCount(){
		// Counts distinct entries, not units; GetAllGoodsCount sums the units instead.
		return CartDetailInfo.size();
	}
	
	public static Double getAllTotalPrice(){
		Double dRtn = 0.0;
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			// For example, entries priced 2.5 with count 3 and 1.2 with count 1 give 7.5 + 1.2 =
			// 8.7 before rounding.
			dRtn += CartDetailInfo.get(i).UnitPrice * CartDetailInfo.get(i).Count;
		}

		// new BigDecimal(double) takes the exact binary value, and HALF_UP at two places turns a
		// sum like 8.700000000001 into 8.7.
		double dTotalPrice = new BigDecimal(dRtn.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return dTotalPrice;
	}

	/*
	 * 增加新的商品到购物车
	 * */
	public static void AddGoodsToCart(  String szGoodsID , 
			String szBizID , 
			String szBizName , 
			String szGoodsName , 
			int iCount ,  
			double unitPirce){
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			// The match is by goods ID only, so the shop, name and price arguments are ignored
			// when merging.
			if( CartDetailInfo.get(i).GoodsID.equals( szGoodsID ) ){
				CartDetailInfo.get(i).Count = CartDetailInfo.get(i).Count + iCount;
				return;
			}
		}

		GoodsOfCart new_goods = new GoodsOfCart(szGoodsName , 
				szGoodsID , 
				szBizID , 
				szBizName , 
				iCount , 
				unitPirce);
		CartDetailInfo.add(new_goods);
	}

	/*
	 * 从购物车中删除商品
	 * */
	public static boolean DelGoodsFromCart( String szGoodsID, int iCount ){
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			if( CartDetailInfo.get(i).GoodsID.equals( szGoodsID ) ){
				// With 5 in the cart, removing 2 leaves 3, removing 5 drops the entry, and
				// removing 6 changes nothing and returns false.
				if( CartDetailInfo.get(i).Count > iCount ){
					CartDetailInfo.get(i).Count -= iCount;
					return true;
				}else if( CartDetailInfo.get(i).Count == iCount ){
					CartDetailInfo.remove( CartDetailInfo.get(i) );
					return true;
				}else{
					return false;
				}
			}
		}
		// Also false when the goods ID is not in the cart.
		return false;
	}

	/*
	 * 清空购物车所有内容
	 * */
	public static void ClearCart(){
		CartDetailInfo.clear();
	}

	/*
	 * 返回购物车中商品总数
	 * */
	public static int GetAllGoodsCount(){
		int iResult = 0;
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			iResult += CartDetailInfo.get(i).Count;
		}
		return iResult;
	}

	/*
	 * 取得所有店铺ID
	 * */
	public static List<String> GetAllBizID(){ 
		List<String> lstReturn = new ArrayList<String>();
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			// Keeps the first-seen order and skips duplicates.
			if( !lstReturn.contains( CartDetailInfo.get(i).BizID ) ){
				lstReturn.add(CartDetailInfo.get(i).BizID);
			}
		}
		return lstReturn;
	}

	/*
	 * 取得所有店铺名称
	 * */
	public static List<String> GetAllBizName(){ 
		List<String> lstReturn = new ArrayList<String>();
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			// Deduplicated by name, so two shops with the same name give one entry here but two in
			// GetAllBizID.
			if( !lstReturn.contains( CartDetailInfo.get(i).BizName ) ){
				lstReturn.add(CartDetailInfo.get(i).BizName);
			}
		}
		return lstReturn;
	}

	/*
	 * 取得某店铺的所有商品ID
	 * */
	public static List<String> GetAllGoodsBiz(String szBizID){
		List<String> lstReturn = new ArrayList<String>();
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			if( CartDetailInfo.get(i).BizID.equals( szBizID ) ){
				lstReturn.add(CartDetailInfo.get(i).GoodsID);
			}
		}
		// An empty result becomes null, so callers must check for null; getAllGoodsUnitPrice
		// returns an empty list instead.
		if( lstReturn.size() <= 0 ){
			lstReturn = null;
		}
		return lstReturn;
	}

	/*
	 * 取得某店铺的所有商品名称
	 * */
	public static List<String> GetAllGoodsBizName(String szBizID){
		List<String> lstReturn = new ArrayList<String>();
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			if( CartDetailInfo.get(i).BizID.equals( szBizID ) ){
				lstReturn.add(CartDetailInfo.get(i).GoodsName);
			}
		}
		if( lstReturn.size() <= 0 ){
			lstReturn = null;
		}
		return lstReturn;
	}

	/*
	 * 取得某店铺的所有商品数量
	 * */
	public static List<Integer> GetAllGoodsCount(String szBizID){
		List<Integer> lstReturn = new ArrayList<Integer>();
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			if( CartDetailInfo.get(i).BizID.equals( szBizID ) ){
				lstReturn.add(CartDetailInfo.get(i).Count);
			}
		}
		if( lstReturn.size() <= 0 ){
			lstReturn = null;
		}
		return lstReturn;
	}

	/*
	 * 取得某店铺的所有商品单价
	 * */
	public static List<Double> getAllGoodsUnitPrice(String szBizID){
		List<Double> lstReturn = new ArrayList<Double>();
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			if( CartDetailInfo.get(i).BizID.equals( szBizID ) ){
				lstReturn.add(CartDetailInfo.get(i).UnitPrice);
			}
		}
		return lstReturn;
	}
	
	public static Double getTotalPrice(String szBizID){
		double dReturn = 0.0;
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			if( CartDetailInfo.get(i).BizID.equals( szBizID ) ){
				double d = CartDetailInfo.get(i).UnitPrice;
				dReturn += CartDetailInfo.get(i).Count * d;
			}
		}
		
		// Rounded the same way as getAllTotalPrice; a shop with no entries gives 0.0.
		double dTotalPrice = new BigDecimal(dReturn).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return dTotalPrice;
	}

	/*
	 * 取得某ID对应的商品名称
	 * */
	public static String GetGoodsNameFromID(String szGoodsID){
		// Returns the name of the first matching entry, or null if the ID is absent.
		for( int i = 0; i < CartDetailInfo.size(); i++ ){
			if( CartDetailInfo.get(i).GoodsID.equals( szGoodsID ) ){
				return CartDetailInfo.get(i).GoodsName;
			}
		}
		return null;
	}
}
