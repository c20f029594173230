package com.gx.doudou.util;

/**
 * One cell of the menu grid: its title and icon, or an image address that replaces the icon.
 */
public class MenuInfo {
	public String title;
	public int imageId;
	public String imageURL;

	public MenuInfo(String title, int imageId) {
		this.title = title;
		this.imageId = imageId;
	}
}
