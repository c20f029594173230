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
     * Parameters do not map by name: tv_week→time_addition, tv_type→title, tv_title→status.
     * iconResourceID stays 0.
     */
    public Timeline(String tv_date,String tv_time,String tv_week,String tv_type,String tv_title,String tv_desc){
    	this.date=tv_date;
    	this.time=tv_time;
    	this.time_addition=tv_week;
    	this.title=tv_type;
    	this.status=tv_title;
    	this.desc=tv_desc;
    }
   
    
}
