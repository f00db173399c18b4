package com.jaltatia.mobile.hybridframework.framework.Manager.module;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.jaltatia.mobile.hybridframework.engine.RDResourceManager;

/**
 * The notification of a download: its content view (layout_download_notification) has the
 * progress bar pb and the text tv.
 */
public class NotificationBean extends Notification {

	@SuppressWarnings("deprecation")
	public NotificationBean(Context context, int icon, String title, long when) {
		super(icon, title, when);
		RDResourceManager rm = RDResourceManager.getInstance();
		contentView = new RemoteViews(context.getPackageName(), rm.getLayoutId("layout_download_notification"));
		contentView.setTextViewText(rm.getId("tv"), title);
		flags |= FLAG_ONGOING_EVENT;
	}
}
