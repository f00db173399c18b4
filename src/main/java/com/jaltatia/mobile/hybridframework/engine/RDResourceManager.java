/*
 * Looks up resource ids by name and resource type through ResourceUtil, from one shared instance;
 * each getter only picks the type, such as id, anim or layout.
 */
package com.jaltatia.mobile.hybridframework.engine;

import com.jaltatia.mobile.hybridframework.util.ResourceUtil;

/**
 * Resource ids by name; 0 when there is none.
 */
public class RDResourceManager {
	private static final RDResourceManager sInstance = new RDResourceManager();

	public static RDResourceManager getInstance() {
		return sInstance;
	}

	public int getId(String name) {
		return ResourceUtil.getResId(name, "id");
	}

	public int getAnimId(String name) {
		return ResourceUtil.getResId(name, "anim");
	}

	public int getLayoutId(String name) {
		return ResourceUtil.getResId(name, "layout");
	}

	/**
	 * Strings go through their own ResourceUtil call rather than the lookup by type name.
	 */
	public int getStringId(String name) {
		return ResourceUtil.getResStringID(name);
	}

	public int getDrawableId(String name) {
		return ResourceUtil.getResId(name, "drawable");
	}

	public int getMipmapId(String name) {
		return ResourceUtil.getResId(name, "mipmap");
	}

	public int getResDimenId(String name) {
		return ResourceUtil.getResId(name, "dimen");
	}
}
