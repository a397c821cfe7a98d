/*
 * Stand-in for ShareSDK's one-key share (a share service): show() hands the title, link and text
 * to the system's share chooser (ACTION_SEND) instead of ShareSDK's platform list.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private String title, titleUrl, text;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void show(Context context) {
		if (ShareSDK.getContext() == null) {
			throw new IllegalStateException("ShareSDK.initSDK was not called");
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text + "\n" + titleUrl);
		context.startActivity(Intent.createChooser(send, title));
	}
}
