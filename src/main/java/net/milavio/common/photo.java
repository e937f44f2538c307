/*
 * Pairs an image file path with its decoded bitmap and a selection flag.
 */
package net.milavio.common;

import android.graphics.Bitmap;

public class photo {
	public String  photoUri = "";
	public Bitmap bitmap = null;
	public boolean isSeleted = false;
			
	public photo(String uri, Bitmap bitmap) {
		this.photoUri = uri;
		this.bitmap = bitmap;
	}
}
