/*
 * Holds one timeline node as text fields: date, time, title, status, description and an extra
 * heading, plus an int icon resource id for its dot.
 */
package com.gx.doudou.entity;

public class Timeline extends Entity {
	public String date;      // 时间节点的日期（yyyy－MM－dd）
    public String time; //时间节点的时间 （HH：mm：ss）
    public String title;//时间节点的标题
    public String status;//状态
    public String desc;//时间节点的描述
    public String time_addition; //附加的主题
  
    public int iconResourceID; //时间节点的小圆点的资源id
    
    /**
     * iconResourceID stays 0.
     */
    public Timeline(String date,String time,String time_addition,String title,String status,String desc){
    	this.date=date;
    	this.time=time;
    	// Argument order differs from field order: time_addition is the third parameter, before
    	// title, so callers must pass it there.
    	this.time_addition=time_addition;
    	this.title=title;
    	this.status=status;
    	this.desc=desc;
    }
   
    
}
