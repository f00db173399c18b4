package com.jaltatia.mobile.hybridframework.framework.Manager.http;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain HttpManager; it registers and declares nothing yet.
 */
public class HttpManager extends InternalPluginBase {
}
