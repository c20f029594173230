/*
 * Plain string record of a subtype: its id, a TypeID and its name.
 */
package com.gx.doudou.entity;

public class SM_Goods_SubType extends Entity {
	
	public String id;
	public String TypeID;
	public String SubTypeName;
	
}
