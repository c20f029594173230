/*
 * Plain string record of a goods type with its SMID, name, description, memo and avatar.
 */
package com.gx.doudou.entity;

public class SM_Goods_Type extends Entity {	
	public String id;
	public String SMID;
	public String TypeName;
	public String TypeDesc;
	public String MEMO;
	public String avatar;	
}
