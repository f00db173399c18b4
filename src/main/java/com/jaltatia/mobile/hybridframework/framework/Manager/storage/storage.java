package com.jaltatia.mobile.hybridframework.framework.Manager.storage;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain storage; it registers and declares nothing yet.
 */
public class storage extends InternalPluginBase {
}
