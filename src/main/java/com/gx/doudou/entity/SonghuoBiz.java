/*
 * Plain string record of a business with opening times and delivery area; every field, the times
 * included, is text.
 */
package com.gx.doudou.entity;

public class SonghuoBiz extends Entity {
	public String id;// 实体唯一标识
	public String title;
	public String avatar;// 图片
	public String startTime;
	public String isClosing;//= 0： 正常营业 =1：暂停营业中 
	public String endTime;
	public String DeliverArea;
}
