package com.jaltatia.mobile.hybridframework.framework.Manager.appcontrol;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain Window; it registers and declares nothing yet.
 */
public class Window extends InternalPluginBase {
}
