package com.jaltatia.mobile.hybridframework.framework.Manager.file;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain FileManager; it registers and declares nothing yet.
 */
public class FileManager extends InternalPluginBase {
}
