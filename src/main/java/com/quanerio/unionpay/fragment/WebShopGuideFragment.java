package com.quanerio.unionpay.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanerio.unionpay.R;
import com.quanerio.unionpay.cnst.Const;

/**
 * 商户导购页: the third tab of AttentionCommunityActivity, the merchant site in a WebView.
 * AttentionCommunityActivity steps back through the page history with shopWebView on the back
 * key, so links open inside this WebView and not in a browser.
 */
public class WebShopGuideFragment extends Fragment {

	/** Set in onCreateView; read by AttentionCommunityActivity.onKeyDown. */
	public WebView shopWebView;

	public WebShopGuideFragment() {
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web_shop_guide, container, false);
		shopWebView = (WebView) view.findViewById(R.id.shopWebView);
		WebSettings settings = shopWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		shopWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// false: the WebView loads the link itself, so the back key can return to the
				// page before it.
				return false;
			}
		});
		shopWebView.loadUrl(Const.WAP_SHOP_URL);
		return view;
	}
}
