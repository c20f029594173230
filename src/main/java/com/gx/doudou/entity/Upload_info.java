/*
 * Base string record for an upload with title, content, place, time and cell; Upload_info_jiaoyi
 * extends it.
 */
package com.gx.doudou.entity;

public class Upload_info{	
	public String title;
	public String content;
	public String place;
	public String time;
	public String cell;
}
