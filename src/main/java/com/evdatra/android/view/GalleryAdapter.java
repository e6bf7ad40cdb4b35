/*
 * Supplies Gallery items from a list of image URIs. Each getView builds a new MyImageView that
 * fills its parent and asks the RibaoDetailActivity's imageLoader to load the URI into it with the
 * activity's options. A failed load shows a short Toast naming the failure type, and a completed
 * load sets the bitmap on the view.
 */
package com.evdatra.android.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.Toast;

import com.evdatra.android.RibaoDetailActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	public ArrayList<String> imageList;
	private RibaoDetailActivity context;

	public GalleryAdapter(RibaoDetailActivity context,ArrayList<String> imageList) {
		this.context = context;
		this.imageList = imageList;

	}

	public int getCount() {
		// A null list reports zero items.
		return imageList != null ? imageList.size() : 0;
	}

	public Object getItem(int position) {
		return imageList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused; every call creates a fresh view.
		MyImageView iv = new MyImageView(context);
		iv.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));

		context.imageLoader.displayImage(imageList.get(position), iv,
				context.options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Turns the loader's failure type into a readable Toast message.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
						}
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}

					// The view passed back is the MyImageView created above, so the cast holds.
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((MyImageView) view).setImageBitmap(loadedImage);
					}
				});

		return iv;
	}

}
