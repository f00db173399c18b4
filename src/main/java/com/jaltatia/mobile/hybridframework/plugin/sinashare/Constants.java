package com.jaltatia.mobile.hybridframework.plugin.sinashare;

public interface Constants {
	/**
	 * APP_KEY and REDIRECT_URL are lookup keys into the plugin's app-key map, not the configured
	 * values; SCOPE is the scope that authorization asks for.
	 */
	public static final String  APP_KEY = "sinaWeibo_AppKey";
	public static final String REDIRECT_URL = "sinaWeibo_redirectURI";
	public static final String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," +
			"invitation_write";
}
