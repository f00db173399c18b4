package com.jaltatia.mobile.hybridframework.framework.Manager.gallery;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain gallery; it registers and declares nothing yet.
 */
public class gallery extends InternalPluginBase {
}
