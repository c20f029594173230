/*
 * Holds one game-center entry as public string fields with no logic; dates and versions are kept
 * as text too.
 */
package com.gx.doudou.entity;

public class GameCenter extends Entity {
	
	public String id;//实体唯一标识
	public String Avatar;
	public String Package;
	public String MEMO;
	public String status;
	public String path;
	public String Display;
	public String startName;
	public String pDate;
	
	public String now_status;//下载，安装，升级，启动等状态
	public String LastVersion;
	
}
