/*
 * Scans the folders under the components path, reads each folder's component.xml into an
 * RDComponentInfo and keeps it under the folder's name. The shared instance owns the map, and init
 * and getComponentInfo lock on it, so a lookup waits for a running scan. Before the first init,
 * every lookup returns null.
 */
package com.jaltatia.mobile.hybridframework.framework;

import android.util.Log;

import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;
import com.jaltatia.mobile.hybridframework.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The components of the copied app: every folder of the components folder that holds a
 * component.xml. The one named "main" opens first.
 */
public class RDComponentInfoManager {
	public static final String MAIN_COMPONENT = "main";
	private static final RDComponentInfoManager sInstance = new RDComponentInfoManager();
	/**
	 * Keyed by folder name, and names within one folder are unique, so no component overwrites
	 * another.
	 */
	private final Map<String, RDComponentInfo> mComponents = new TreeMap<String, RDComponentInfo>();

	public static RDComponentInfoManager getInstance() {
		return sInstance;
	}

	public synchronized void init() {
		// Clearing first makes a reload drop components whose folders were removed.
		mComponents.clear();
		File[] folders = new File(ResManagerFactory.getResManager().getPath(ResManager.COMPONENTS_URI)).listFiles();
		// listFiles returns null when the path is no readable folder, which leaves the map empty.
		for (int i = 0; folders != null && i < folders.length; i++) {
			File xml = new File(folders[i], "component.xml");
			if (!xml.isFile()) {
				continue;
			}
			try {
				RDComponentInfo info = XmlUtil.readXml(new FileInputStream(xml), RDComponentInfo.class);
				info.name = folders[i].getName();
				info.path = folders[i].getAbsolutePath();
				info.url = info.entry;
				info.absUrl = "file://" + info.path + File.separator + info.entry;
				mComponents.put(info.name, info);
			} catch (IOException e) {
				Log.e("RDComponentInfoManager", "can not read " + xml, e);
			}
		}
	}

	public void reload() {
		init();
	}

	public synchronized RDComponentInfo getComponentInfo(String name) {
		return mComponents.get(name);
	}

	public RDComponentInfo getMainComponent() {
		return getComponentInfo(MAIN_COMPONENT);
	}
}
