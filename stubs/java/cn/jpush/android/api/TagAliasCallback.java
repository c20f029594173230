package cn.jpush.android.api;

import java.util.Set;

/**
 * Stands in for the JPush SDK's answer to setAliasAndTags; code 0 means the alias and tags were set.
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
