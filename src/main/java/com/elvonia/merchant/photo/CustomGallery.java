/*
 * One picker entry, used both as an album row and as a selectable picture.
 */
package com.elvonia.merchant.photo;

public class CustomGallery {

	public int album_id;
	public String sdcardPath;

	public boolean isSeleted = false;
	public String sdcardName;
	public ShopImageData imageData;
}
