/*
 * Callback pair for a title's more and upload buttons, each passing a Category.
 */
package com.gx.doudou.controls;

public interface OnTitleMoreButtonClick {
	public void OnMoreButtonClick(Category cat);
	public void OnUploadButtonClick(Category cat);

}
