/*
 * Reads the title, image list and link from the intent. The images fill a gallery whose selection
 * drives the page counter, and the link loads in a web view that keeps navigation inside the app.
 */
package com.evdatra.android;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.evdatra.android.view.GalleryAdapter;

import java.util.ArrayList;

/**
 * One news item (from the news home and RibaoListActivity): its images in a gallery with the page
 * number under them, then the page of its "link".
 */
public class RibaoDetailActivity extends LiveBaseActivity {

	TextView title, currentPage;
	Gallery gallery;
	WebView webView;
	ArrayList<String> images;

	@Override
	@SuppressWarnings("unchecked")
	public void initPages() {
		showleftBack();
		title = (TextView) findViewById(R.id.title);
		String titleText = getIntent().getStringExtra("title");
		// Without a "title" extra the ribao_detail string is used.
		title.setText(titleText != null ? titleText : getString(R.string.ribao_detail));
		images = (ArrayList<String>) getIntent().getSerializableExtra("images");
		gallery = (Gallery) findViewById(R.id.pic_gallery);
		currentPage = (TextView) findViewById(R.id.current_page);
		// With no images the whole gallery area (hackpage) is hidden, so the counter never shows a
		// total of zero.
		if (images == null || images.isEmpty()) {
			findViewById(R.id.hackpage).setVisibility(View.GONE);
		} else {
			gallery.setAdapter(new GalleryAdapter(this, images));
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Positions start at 0, so the third of five images reads "3/5".
					currentPage.setText((position + 1) + "/" + images.size());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Shows the first page without waiting for a selection callback.
			currentPage.setText("1/" + images.size());
		}
		webView = (WebView) findViewById(R.id.web_detail);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		String link = getIntent().getStringExtra("link");
		if (link != null && !link.equals("")) {
			webView.loadUrl(link);
		}
	}

	@Override
	protected void onClickListener(int id) {
	}

	@Override
	public int setModelId() {
		return R.layout.index;
	}

	@Override
	public int setLayoutId() {
		return R.layout.ribao_detail;
	}
}
