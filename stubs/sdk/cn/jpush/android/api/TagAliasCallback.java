/*
 * Stand-in for JPush's answer to a tag or alias setting (cn.jpush.android.api.TagAliasCallback).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** @param responseCode 0 when the setting is taken */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
