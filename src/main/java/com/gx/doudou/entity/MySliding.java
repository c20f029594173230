/*
 * Pairs an id with a boxed Boolean sel, which starts out null rather than false.
 */
package com.gx.doudou.entity;

public class MySliding extends Entity {  

	public String id;// 实体唯一标识
	public Boolean sel;

}
