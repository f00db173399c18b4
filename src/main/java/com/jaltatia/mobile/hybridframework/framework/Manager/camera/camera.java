package com.jaltatia.mobile.hybridframework.framework.Manager.camera;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain camera; it registers and declares nothing yet.
 */
public class camera extends InternalPluginBase {
}
