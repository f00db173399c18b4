package com.jaltatia.mobile.hybridframework.framework.Manager;

import android.net.Uri;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;

import java.io.File;

/**
 * Turns res:// addresses into paths of app storage. The hybrid app lies in files/hybrid:
 * res://app is its app folder (application.xml, component/, i18n/, splash/ ...), res://plugin its
 * plugin folder, and res://cache the cache folder. Any other res:// address lies in the app
 * folder, as res://i18n/string does. A plain name or a path passes through.
 */
public class ResManager extends InternalPluginBase {
	public static final String SCHEME = "res";
	public static final String APP_URI = "res://app";
	public static final String COMPONENTS_URI = "res://app/component";
	public static final String PLUGIN_URI = "res://plugin";
	public static final String CACHE_URI = "res://cache";

	private static final ResManager sInstance = new ResManager();

	public ResManager() {
	}

	public static ResManager getInstance() {
		return sInstance;
	}

	public static ResManager getInstanceInternal() {
		return sInstance;
	}

	public boolean isLegalSchema(Uri uri) {
		return uri != null && SCHEME.equals(uri.getScheme());
	}

	public String getPath(String uri) {
		String prefix = SCHEME + "://";
		if (uri == null || !uri.startsWith(prefix)) {
			return uri;
		}
		String rest = uri.substring(prefix.length());
		RDCloudApplication app = RDCloudApplication.getApp();
		if (rest.equals("cache") || rest.startsWith("cache/")) {
			return new File(app.getCacheDir(), rest.substring("cache".length())).getAbsolutePath();
		}
		File root = new File(app.getFilesDir(), "hybrid");
		if (!(rest.equals("app") || rest.startsWith("app/") || rest.equals("plugin") || rest.startsWith("plugin/"))) {
			root = new File(root, "app");
		}
		return new File(root, rest).getAbsolutePath();
	}
}
