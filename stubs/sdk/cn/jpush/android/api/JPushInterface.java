/*
 * Stand-in for the JPush push service's client (cn.jpush.android.api.JPushInterface). It acts as
 * the service does when it accepts a setting: the registration id, tags, alias, push time and
 * whether push is stopped are kept in memory for this process. Nothing is sent anywhere; pushes
 * reach the app as broadcasts with the actions and extras named here.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_MSG_ID = "cn.jpush.android.extra.msg_id";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.extra.notification_id";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.extra.message";
	public static final String EXTRA_ALERT = "cn.jpush.android.extra.alert";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.extra.title";
	public static final String EXTRA_EXTRA = "cn.jpush.android.extra.extras";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.extra.connection_change";

	private static String sRegistrationId = "";
	private static boolean sDebug;
	private static boolean sStopped;
	private static String sAlias;
	private static Set<String> sTags = Collections.emptySet();
	private static Set<Integer> sPushDays;
	private static int sPushStartHour = 0;
	private static int sPushEndHour = 23;
	private static int sLatestNotificationNumber = 5;

	/** Registers the device once; its id stays for the process. */
	public static synchronized void init(Context context) {
		if (sRegistrationId.length() == 0) {
			sRegistrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
		}
	}

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	/** The id of this device, empty before init. */
	public static String getRegistrationID(Context context) {
		return sRegistrationId;
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		sTags = new HashSet<String>(tags);
		if (callback != null) {
			callback.gotResult(0, sAlias, sTags);
		}
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		sAlias = alias;
		if (callback != null) {
			callback.gotResult(0, sAlias, sTags);
		}
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		sAlias = alias;
		sTags = new HashSet<String>(tags);
	}

	/**
	 * @param days the days of the week (0 Sunday to 6) on which pushes are shown, null for every
	 *            day
	 */
	public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
		sPushDays = days == null ? null : new HashSet<Integer>(days);
		sPushStartHour = startHour;
		sPushEndHour = endHour;
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}

	/** How many of the latest notifications stay shown. */
	public static void setLatestNotificationNumber(Context context, int number) {
		sLatestNotificationNumber = number;
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
