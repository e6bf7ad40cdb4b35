/*
 * Builds banner views for a discovery fragment, inflating a two-slot layout and filling each
 * slot's image and title from an AdviseEntity. Images load through the hosting activity's
 * ImageLoader and options; when a bitmap arrives, its view is resized to the computed slot width,
 * keeping the bitmap's aspect ratio.
 */
package com.evdatra.android.tool;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.android.FoundAndSearchActivity;
import com.evdatra.android.FoundFragment;
import com.evdatra.android.R;
import com.evdatra.android.entity.AdviseEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class MainNewBannerUtil {
	
	FoundFragment foundFragment;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	int width;
	int imageWigth=359,imageHight=185,bigImageWidth=359,bigImageHight=372;
	float smallWidth , smallHight,bigHight ;
	LayoutInflater inflater;
	/**
	 * Requires the fragment to be attached to a FoundAndSearchActivity, since getActivity is cast,
	 * and FoundFragment.outMetrics to be set.
	 */
	public MainNewBannerUtil(FoundFragment foundFragment){
		inflater = foundFragment.getActivity().getLayoutInflater();
		this.foundFragment=foundFragment;
		imageLoader = ((FoundAndSearchActivity)foundFragment.getActivity()).imageLoader;
		options = ((FoundAndSearchActivity)foundFragment.getActivity()).options;
		width = FoundFragment.outMetrics.widthPixels;
		
		// Integer division runs before the float assignment: width 1080 gives (1080-18)/2 = 531,
		// then smallHight = 531*185/359 ≈ 273.6 and bigHight = 531*372/359 ≈ 550.2.
		smallWidth = (width-18)/2;
		smallHight = smallWidth*imageHight/imageWigth;
		bigHight = smallWidth*bigImageHight/bigImageWidth;

	}
	
	public View getTwoView(AdviseEntity pan1,AdviseEntity pan2){
		View view = inflater.inflate(R.layout.new_banner_two, null);
		
		ImageView image1 = (ImageView)view.findViewById(R.id.image1); 
		
		getImage(image1, pan1);
		
		TextView title1_text = (TextView)view.findViewById(R.id.title1_text); 
		title1_text.setText(pan1.title);
		
		// pan1 must be non-null because its title is read directly; a null pan2 leaves the second
		// slot as inflated.
		if(pan2!=null){
			ImageView image2 = (ImageView)view.findViewById(R.id.image2); 
			getImage(image2, pan2);
			
			TextView title2_text = (TextView)view.findViewById(R.id.title2_text); 
			title2_text.setText(pan2.title);
			
		}
		return view;
	}
	
	public void getImage(final ImageView imageView ,AdviseEntity pan){
		if(pan != null){
			imageView.setVisibility(View.VISIBLE);
			// All images share the fragment's bannerListener, so the entity tagged on the view is
			// what tells clicks apart.
			imageView.setTag(pan);
			imageView.setOnClickListener(foundFragment.bannerListener);
			imageLoader.displayImage(pan.image, imageView, options,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// Overwrites the shared size fields with this bitmap's size; e.g. a 720x360
					// bitmap at width 531 gives height 265.5, cast to 265.
					imageWigth = loadedImage.getWidth();
					imageHight = loadedImage.getHeight();
					float showHight = smallWidth*imageHight/imageWigth;
					imageView.setLayoutParams(new LinearLayout.LayoutParams((int)smallWidth,(int)showHight));
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
	}
	
}
