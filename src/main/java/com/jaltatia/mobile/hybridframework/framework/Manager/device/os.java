package com.jaltatia.mobile.hybridframework.framework.Manager.device;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain os; it registers and declares nothing yet.
 */
public class os extends InternalPluginBase {
}
