package com.jaltatia.mobile.hybridframework.framework.Manager.actionsheet;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain actionSheet; it registers and declares nothing yet.
 */
public class actionSheet extends InternalPluginBase {
}
