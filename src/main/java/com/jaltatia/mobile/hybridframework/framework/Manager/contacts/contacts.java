package com.jaltatia.mobile.hybridframework.framework.Manager.contacts;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain contacts; it registers and declares nothing yet.
 */
public class contacts extends InternalPluginBase {
}
