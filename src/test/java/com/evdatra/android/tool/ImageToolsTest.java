/*
 * Saves a small bitmap with ImageTools into a temporary folder and reads it back, checking how the
 * directory and file name are joined. NATIVE graphics mode gives a real bitmap that can be encoded
 * and decoded.
 */
package com.evdatra.android.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedPicturesAreReadBackWithOrWithoutPng() {
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		String dir = new File(folder.getRoot(), "laifu/xingcheng").getPath();

		// A name without ".png" gets the suffix added, and the returned path is absolute.
		String path = ImageTools.savePhotoToSDCard(bitmap, dir, "HeadPic");
		assertEquals(new File(dir, "HeadPic.png").getAbsolutePath(), path);
		// Reading works with a trailing slash on the directory and with or without the suffix. The
		// width of 4 shows the stored image was decoded.
		assertEquals(4, ImageTools.getPhotoFromSDCard(dir + "/", "HeadPic").getWidth());
		assertNotNull(ImageTools.getPhotoFromSDCard(dir, "HeadPic.png"));

		assertEquals(new File(dir, "calendar_cover.png").getAbsolutePath(),
				ImageTools.savePhotoToSDCard(bitmap, dir + "/", "calendar_cover.png"));
		// A name that was never saved gives null.
		assertNull(ImageTools.getPhotoFromSDCard(dir, "CoverPic"));
	}
}
