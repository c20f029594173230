/*
 * Callback for an image touch, passing no data.
 */
package com.gx.doudou.controls;

public interface OnImageTouchedListener {
	public void onImageTouched();
}
