/*
 * Loads the native zbar library and declares its decode entry point.
 */
package com.gx.doudou;

public class ZbarManager {
	static
	{
		System.loadLibrary("zbar");
	}
	
	public native String decode(byte[] data,int width,int height,boolean isCrop,int x,int y,int cwidth,int cheight);
	
}
