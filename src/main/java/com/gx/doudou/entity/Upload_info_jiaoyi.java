/*
 * Adds an isMianYi flag and a text price to the Upload_info fields.
 */
package com.gx.doudou.entity;

public class Upload_info_jiaoyi extends Upload_info {	 
	public boolean isMianYi ;
    public String price;
	
}
