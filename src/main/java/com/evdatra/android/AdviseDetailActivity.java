package com.evdatra.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page of the "link" extra (an ad, a banner or a message's link) inside the app.
 */
public class AdviseDetailActivity extends LiveBaseActivity {

	TextView title;
	WebView webView;

	@Override
	public void initPages() {
		showleftBack();
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.advise_detail));
		webView = (WebView) findViewById(R.id.web_detail);
		// Without a WebViewClient, links tapped inside the page open in an outside browser instead
		// of staying in this view.
		webView.setWebViewClient(new WebViewClient());
		String link = getIntent().getStringExtra("link");
		// A missing or empty "link" leaves the view blank.
		if (link != null && !link.equals("")) {
			webView.loadUrl(link);
		}
	}

	@Override
	protected void onClickListener(int id) {
	}

	@Override
	public int setModelId() {
		// Files this screen under the calendar slot of the bottom bar.
		return R.layout.index;
	}

	@Override
	public int setLayoutId() {
		return R.layout.advise_detail;
	}
}
