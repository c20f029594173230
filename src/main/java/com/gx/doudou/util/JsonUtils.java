/*
 * Converts JSON text from the server into the app's model objects: chat entries, categories with
 * their group items, businesses, replies, goods and activities. Every method is static, parses its
 * own input, reads fixed keys with getString and builds one model object per array element in
 * input order, keeping no state between calls. A missing key or malformed element makes getString
 * or the parser throw JSONException. Every method except GetAllChat then returns null, so one bad
 * element discards the whole result, and several also return null at once when given a null
 * string.
 */
package com.gx.doudou.util;

import com.gx.doudou.controls.Biz_Reply;
import com.gx.doudou.controls.Category;
import com.gx.doudou.controls.ChatInfo;
import com.gx.doudou.controls.ColumnDetail_Activity;
import com.gx.doudou.controls.ColumnDetail_Biz;
import com.gx.doudou.controls.ColumnDetail_Goods;
import com.gx.doudou.controls.ColumnDetail_Pic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	//聊天信息列表Json
	public static ArrayList<ChatInfo> GetAllChat(String text){
		ChatInfo chatInfo = null;		 
		ArrayList<ChatInfo> chatInfoList =new ArrayList<ChatInfo>();
		
		// Expects an object whose "chatinfo" value is an array of entries, each with username,
		// openid, p_content, p_date, categoryName, is_pic and head_img; that value is fetched as a
		// string and parsed a second time as an array.
		try {
			JSONObject json = new JSONObject(text);
			JSONArray groupArray = new JSONArray(json.getString("chatinfo"));
			for(int j = 0; j < groupArray.length(); j++)
			{
				JSONObject obj = groupArray.getJSONObject(j);
				// A fresh ChatInfo is made per element because the list keeps a reference to each
				// one; reusing one instance would make every entry show the last element.
				chatInfo = new ChatInfo();
				chatInfo.username = obj.getString("username");
				chatInfo.openid = obj.getString("openid");
				chatInfo.p_content = obj.getString("p_content");
				chatInfo.p_date = obj.getString("p_date");
				chatInfo.categoryName = obj.getString("categoryName");
				chatInfo.is_pic = obj.getString("is_pic");
				chatInfo.head_img = obj.getString("head_img");
				chatInfoList.add(chatInfo);
			}
			return chatInfoList;
		    
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		// Reached only after a JSONException: the list then holds the entries parsed before the
		// failing one, so for three entries where the second lacks head_img the caller gets a list
		// of one rather than null.
		return chatInfoList;
	}
	
	private final static String PUBLIC_INFO_JSON = "public_info.json";
	private final static String EACH_CATEGORY = "each_category.json";
	private final static String ITEM_DETAIL = "item_detail.json";
	
	/**
	 * Parses a single category object with "id", "name" and a "groups" array, adding each group's
	 * id, name and avatar to the Category in array order through addItem.
	 */
	public static Category SingleCategoryByID(String szJSON){
		
		String tempjson = szJSON;
		String categoryName = "";
		String categoryID = "";
		String groupItemsList = "";
		String groupItemName = "";
		String groupItemID = "";
		String groupItemAvatar = "";
		Category category = null ;
		
		try {
			JSONObject object = new JSONObject(tempjson);
			categoryID = object.getString("id");
			categoryName = object.getString("name");
			// The Category is created before the groups are read so that items can be added to it
			// as each group is parsed.
			category = new Category(categoryID, categoryName);
			groupItemsList = object.getString("groups");
			JSONArray groupArray = new JSONArray(groupItemsList);
			for(int j = 0; j < groupArray.length(); j++)
			{
				JSONObject obj = groupArray.getJSONObject(j);
				groupItemName = obj.getString("name");
				groupItemID = obj.getString("id");
				groupItemAvatar = obj.getString("avatar");
				category.addItem(groupItemID, groupItemName, groupItemAvatar);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A failure in any group also discards the Category already built, so the caller gets
			// null rather than a partly filled category.
			category = null;
		}		
		return category;
	}
	
	/** 
	 * 从json string解析出对应的Category实体列表 
	 * @param szCategoryJson 分类json
	 * @return 解析失败时返回null
	 */  
	public static ArrayList<Category> CategoryByID(String szCategoryJson){
		ArrayList<Category> listData;
		
		String categoryName = "";
		String categoryID = "";
		String groupItemsList = "";
		String groupItemName = "";
		String groupItemID = "";
		String groupItemAvatar = "";
		
		String tempjson = "";
		// An empty input stays empty here; the JSONArray constructor then throws, so "" yields
		// null while "[]" yields an empty list.
		if(!szCategoryJson.equals("")){
			tempjson = szCategoryJson;
		}else{
			tempjson = "";
		}
		
		listData = new ArrayList<Category>();		
		try {
			// Expects a top-level array of category objects with the same shape SingleCategoryByID
			// reads; for example [{"id":"1","name":"A","groups":[]}] gives one Category with no
			// items.
			JSONArray array = new JSONArray(tempjson);
			
			for(int i =0; i < array.length(); i++)
			{
				JSONObject object = array.getJSONObject(i);
				categoryID = object.getString("id");
				categoryName = object.getString("name");
				Category category = new Category(categoryID, categoryName);
				groupItemsList = object.getString("groups");
				JSONArray groupArray = new JSONArray(groupItemsList);
				for(int j = 0; j < groupArray.length(); j++)
				{
					JSONObject obj = groupArray.getJSONObject(j);
					groupItemName = obj.getString("name");
					groupItemID = obj.getString("id");
					groupItemAvatar = obj.getString("avatar");
					category.addItem(groupItemID, groupItemName, groupItemAvatar);
				}
				listData.add(category);
			}
		} catch (JSONException e) {
			// Any malformed category or group discards the whole list, not just that entry.
			listData = null;
		}		
		return listData;
	}
	
	/** 
	 * 专栏详情分类按照BIZ分类 
	 * @param szColumnJson 
	 * @return 解析失败时返回null
	 */  
	public static ArrayList<ColumnDetail_Biz> ColumnByID_Biz(String szColumnJson){
		
		String tempjson = szColumnJson;
		ArrayList<ColumnDetail_Biz> listData;
		ColumnDetail_Biz column ;
		// Null input returns null at once; an empty string reaches the parser and also ends in
		// null through the catch below.
		if(tempjson == null)
		{
			return null;
		}
		else 
		{
			String itemsList = "";
			String itemName = "";
			String itemID = "";
			String itemAvatar = "";
			String itemAddress = "";
			String itemPhone = "";
			String itemIntro = "";
			String itemHot = "";
			String itemVIP = "";
			
			listData = new ArrayList<ColumnDetail_Biz>();		
			try {
					// Only the "groups" array of the top-level object is read; other keys of that
					// object are ignored.
					JSONObject object = new JSONObject(tempjson);			
					itemsList = object.getString("groups");
					JSONArray groupArray = new JSONArray(itemsList);
					for(int j = 0; j < groupArray.length(); j++)
					{
						JSONObject obj = groupArray.getJSONObject(j);
						itemName = obj.getString("name");
						itemID = obj.getString("id");
						itemAvatar = obj.getString("avatar");
						itemAddress = obj.getString("address");
						itemPhone = obj.getString("phone");
						itemIntro = obj.getString("intro");
						itemHot = obj.getString("hot");
						itemVIP = obj.getString("vip");
						// ColumnDetail_Biz takes intro before address and phone, so the argument
						// order differs from the order the keys are read in; keep it matched to
						// the constructor when adding fields.
						column = new ColumnDetail_Biz(itemName, itemID, itemAvatar, itemIntro, itemAddress, itemPhone, itemHot, itemVIP);
						listData.add(column);
					}
			    } catch (JSONException e) {
			        listData = null;
			    }
			return listData;
		}
	}
	
	/** 
	 * 商家推荐
	 */
	public static ArrayList<ColumnDetail_Biz> Biz_Recommend(String szColumnJson){
		
		String tempjson = szColumnJson;
		ArrayList<ColumnDetail_Biz> listData;
		ColumnDetail_Biz column ;
		if(tempjson == null)
		{
			return null;
		}
		else 
		{
			String itemName = "";
			String itemID = "";
			String itemAvatar = "";
			String itemAddress = "";
			String itemPhone = "";
			String itemIntro = "";
			String itemHot = "";
			String itemVIP = "";
			
			listData = new ArrayList<ColumnDetail_Biz>();		
			try {
					// Same per-item keys as ColumnByID_Biz, but the input is the bare array rather
					// than an object holding it under "groups".
					JSONArray groupArray = new JSONArray(szColumnJson);
					for(int j = 0; j < groupArray.length(); j++)
					{
						JSONObject obj = groupArray.getJSONObject(j);
						itemName = obj.getString("name");
						itemID = obj.getString("id");
						itemAvatar = obj.getString("avatar");
						itemAddress = obj.getString("address");
						itemPhone = obj.getString("phone");
						itemIntro = obj.getString("intro");
						itemHot = obj.getString("hot");
						itemVIP = obj.getString("vip");
						column = new ColumnDetail_Biz(itemName, itemID, itemAvatar, itemIntro, itemAddress, itemPhone, itemHot, itemVIP);
						listData.add(column);
					}
			    } catch (JSONException e) {
			        listData = null;
			    }
			return listData;
		}
	}
	
	/** 
	 * 专栏详情分类按照PIC分类 
	 * @param szColumnJson 
	 * @return 解析失败时返回null
	 */  
	public static ArrayList<ColumnDetail_Pic> ColumnByID_Pic(String szColumnJson){
		
		String tempjson = szColumnJson;
		ArrayList<ColumnDetail_Pic> listData;
		ColumnDetail_Pic column ;
		if(tempjson == null)
		{
			return null;
		}
		else{
			String groupItemsList = "";
			String groupItemName = "";
			String groupItemID = "";
			String groupItemAvatar = "";
			
			listData = new ArrayList<ColumnDetail_Pic>();		
			try {
					// Each entry in "groups" needs only name, id and avatar; any extra keys are
					// skipped.
					JSONObject object = new JSONObject(tempjson);			
					groupItemsList = object.getString("groups");
					JSONArray groupArray = new JSONArray(groupItemsList);
					for(int j = 0; j < groupArray.length(); j++)
					{
						JSONObject obj = groupArray.getJSONObject(j);
						groupItemName = obj.getString("name");
						groupItemID = obj.getString("id");
						groupItemAvatar = obj.getString("avatar");
						column = new ColumnDetail_Pic(groupItemName, groupItemID, groupItemAvatar);
						listData.add(column);
					}
				}catch (JSONException e) {
						listData = null;
				}		
			return listData;
		}
	}
	
	
	
	/** 
	 * 店铺评论列表
	 */
	public static ArrayList<Biz_Reply> ReplyByID(String szReplyJson){
		
		String tempjson = szReplyJson;
		ArrayList<Biz_Reply> listData;
		Biz_Reply reply ;
		String szName = "";
		String szContent = "";
		String szDatetime = "";

		if(tempjson == null)
		{
			return null;
		}
		else 
		{			
			listData = new ArrayList<Biz_Reply>();		
			try {
					// Input is a bare array of replies; each needs name, content and date, and the
					// "date" text is passed on as the reply's date-time without parsing.
					JSONArray groupArray = new JSONArray(tempjson);
					for(int j = 0; j < groupArray.length(); j++)
					{
						JSONObject obj = groupArray.getJSONObject(j);
						szName = obj.getString("name");
						szContent = obj.getString("content");
						szDatetime = obj.getString("date");
						reply = new Biz_Reply(szName, szContent, szDatetime);
						listData.add(reply);
					}
			    } catch (JSONException e) {
			        listData = null;
			    }
			return listData;
		}
	}
	
	/** 
	 * 获取所有的商家 
	 * @param szBizListJson 
	 * @return 解析失败时返回null
	 */  
	public static ArrayList<ColumnDetail_Pic> GetAllBiz(String szBizListJson){
			
		String tempjson = szBizListJson;
		ArrayList<ColumnDetail_Pic> listData;
		ColumnDetail_Pic column ;
		if(tempjson == null)
		{
			return null;
		}
		else{
			String groupItemsList = "";
			String groupItemName = "";
			String groupItemID = "";
			String groupItemAvatar = "";
			
			listData = new ArrayList<ColumnDetail_Pic>();		
			try {
					JSONArray groupArray = new JSONArray(tempjson);
					for(int j = 0; j < groupArray.length(); j++)
					{
						JSONObject obj = groupArray.getJSONObject(j);
						// The display name comes from "title" here, unlike ColumnByID_Pic, which
						// builds the same ColumnDetail_Pic type from "name".
						groupItemName = obj.getString("title");
						groupItemID = obj.getString("id");
						groupItemAvatar = obj.getString("avatar");
						column = new ColumnDetail_Pic(groupItemName, groupItemID, groupItemAvatar);
						listData.add(column);
					}
				}catch (JSONException e) {
						listData = null;
				}		
			return listData;
		}
	}
	
	/** 
	 * 获取所有的货物信息 
	 * @param szGoodsListJson 
	 * @return 解析失败时返回null
	 */  
	public static ArrayList<ColumnDetail_Goods> GetAllGoods(String szGoodsListJson){
		
		String tempjson = szGoodsListJson;
		ArrayList<ColumnDetail_Goods> listData;
		ColumnDetail_Goods column ;
		if(tempjson == null)
		{
			return null;
		}
		else 
		{
			String itemName = "";
			String itemID = "";
			String itemOldPrice = "";
			String itemNowPrice = "";
			String itemAvatar = "";
			String itemCount = "";
			String itemBizID = "";
			String itemMaxCountPerUser = "";
			
			listData = new ArrayList<ColumnDetail_Goods>();		
			try {
					JSONArray groupArray = new JSONArray(tempjson);
					for(int j = 0; j < groupArray.length(); j++)
					{
						JSONObject obj = groupArray.getJSONObject(j);
						itemName = obj.getString("title");
						// The goods id is read from "GoodsID", not "id"; the capitalised keys must
						// match the server text exactly, since getString lookups are
						// case-sensitive.
						itemID = obj.getString("GoodsID");
						itemAvatar = obj.getString("avatar");
						itemCount = obj.getString("Count");
						itemMaxCountPerUser = obj.getString("MaxCountPerUser");
						itemNowPrice = obj.getString("NowPrice");
						itemOldPrice = obj.getString("OldPrice");
						itemBizID = obj.getString("BizID");
						// The constructor expects name, business id, goods id, avatar, count,
						// per-user maximum, old price, then current price, which differs from the
						// read order above.
						column = new ColumnDetail_Goods(itemName, itemBizID, itemID, itemAvatar, itemCount,itemMaxCountPerUser, itemOldPrice, itemNowPrice);
						// BizName is set on the field after construction, but a missing BizName
						// still throws and drops the whole list.
						column.BizName = obj.getString("BizName");
						listData.add(column);
					}
			    } catch (JSONException e) {
			        listData = null;
			    }
			return listData;
		}
	}
	
	/** 
	 * 获取所有的活动信息 
	 * @param szActivityListJson 
	 * @return 解析失败时返回null
	 */  
	public static ArrayList<ColumnDetail_Activity> GetAllActivity(String szActivityListJson){
			
		String tempjson = szActivityListJson;
		ArrayList<ColumnDetail_Activity> listData;
		ColumnDetail_Activity column ;
		if(tempjson == null)
		{
			return null;
		}
		else{
			
			String itemName = "";
			String itemID = "";
			String itemDesc = "";
			String itemNum = "";
			String itemAvatar = "";
			String itemBigPic = "";
			
			listData = new ArrayList<ColumnDetail_Activity>();		
			try {
					JSONArray groupArray = new JSONArray(tempjson);
					for(int j = 0; j < groupArray.length(); j++)
					{
						JSONObject obj = groupArray.getJSONObject(j);
						itemName = obj.getString("title");
						itemID = obj.getString("id");
						itemAvatar = obj.getString("avatar");
						// Both the small avatar and the "bigPic" image are required for every
						// activity.
						itemBigPic = obj.getString("bigPic");
						itemDesc = obj.getString("desc");
						itemNum = obj.getString("num");
						// Argument order is title, id, avatar, big picture, description, then num.
						column = new ColumnDetail_Activity(itemName, itemID, itemAvatar, itemBigPic, itemDesc, itemNum);
						listData.add(column);
					}
				}catch (JSONException e) {
						listData = null;
				}		
			return listData;
		}
	}
}
