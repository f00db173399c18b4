/*
 * Exposes device platform details and app-level controls to JavaScript through a plugin registry.
 * addMethodProp publishes two values as properties read once at registration, then registers the
 * names of annotated methods the script side may call; those methods read Build fields or delegate
 * to the App singleton.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.appcontrol;

import android.os.Build;
import android.view.WindowManager;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.PluginData;
import com.jaltatia.mobile.hybridframework.framework.RDComponentInfo;
import com.jaltatia.mobile.hybridframework.util.JSObjConvertor;

public class AppWidget extends InternalPluginBase {

	@Override
	public void addMethodProp(PluginData pluginData) {
		// Passing null is fine here because getPlatformName ignores its arguments and just returns
		// the device model.
		pluginData.addProperty("platformName", this.getPlatformName(null));
		pluginData.addProperty("platformVersion", Build.VERSION.RELEASE);

		// Methods registered with a return hand back their result, while exit and cleanCache are
		// registered as plain calls with no value.
		pluginData.addMethodWithReturn("isFullScreen");
		pluginData.addMethodWithReturn("getPlatform");
		pluginData.addMethod("exit");
		pluginData.addMethodWithConvertReturn("getCurrentComponentInfo");
		pluginData.addMethod("cleanCache");

		pluginData.addMethodWithReturn("getMainComponentName");
	}

	@JavascriptFunction
	public String getPlatformName(String[] args) {
		return android.os.Build.MODEL;
	}

	@JavascriptFunction
	public String getPlatformVersion(String[] args) {
		return android.os.Build.VERSION.RELEASE;
	}

	@JavascriptFunction
	public boolean isFullScreen(String[] args) {
		// Other flags, such as FLAG_HARDWARE_ACCELERATED, may be set beside FLAG_FULLSCREEN.
		return (App.getInstance().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@JavascriptFunction
	public String getPlatform(String[] args) {
		return "Android";
	}

	@JavascriptFunction
	public void exit(String[] args) {
		App.getInstance().finish();
	}

	@JavascriptFunction
	public String getCurrentComponentInfo(String[] args) {
		// The component info object is turned into a string by JSObjConvertor before it is
		// returned.
		RDComponentInfo info = App.getInstance().getCurrentComponentInfo();
		return JSObjConvertor.convertJS(info);
	}

	@JavascriptFunction
	public void cleanCache(String[] args) {
	}

	@JavascriptFunction
	public String getMainComponentName(String[] args) {
		return App.getInstance().getMainComponentName();
	}
}
