package com.quanerio.unionpay.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanerio.unionpay.LoginActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class Utils {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The md5 of the UTF-8 bytes of str, as 32 lower-case hex digits. */
	public static String getMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobileNum(String tel) {
		return tel != null && MOBILE.matcher(tel).matches();
	}

	/**
	 * The server no longer knows the session: forget it, say so and go back to the login screen.
	 * Called with the application context too, so the screen starts in a new task.
	 */
	public static void sessionTimeout(Context context) {
		Session.getInstance().logout();
		Toast.makeText(context, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/** Makes the list as tall as all its rows, for a list inside a scrolling parent. */
	public static void setListViewHeightBasedOnChildren(PullToRefreshListView pullToRefreshListView) {
		ListView listView = pullToRefreshListView.getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = pullToRefreshListView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		pullToRefreshListView.setLayoutParams(params);
	}
}
