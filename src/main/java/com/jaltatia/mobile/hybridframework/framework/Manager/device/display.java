package com.jaltatia.mobile.hybridframework.framework.Manager.device;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain display; it registers and declares nothing yet.
 */
public class display extends InternalPluginBase {
}
