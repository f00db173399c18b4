package com.jaltatia.mobile.hybridframework.framework.Manager.properties;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain PropertiesManager; it registers and declares nothing yet.
 */
public class PropertiesManager extends InternalPluginBase {
}
