package com.jaltatia.mobile.hybridframework.framework.Manager.geolocation;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain geolocation; it registers and declares nothing yet.
 */
public class geolocation extends InternalPluginBase {
}
