package com.jaltatia.mobile.hybridframework.framework.Manager.progress;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain progress; it registers and declares nothing yet.
 */
public class progress extends InternalPluginBase {
}
