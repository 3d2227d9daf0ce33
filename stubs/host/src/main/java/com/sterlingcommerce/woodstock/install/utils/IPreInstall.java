/*
 * Stand-in for the integration server installer's pre-install hook of a service (host API).
 */
package com.sterlingcommerce.woodstock.install.utils;

import java.util.Properties;

public interface IPreInstall {
	void doPreInstallTasks(Properties p, String dir) throws com.sterlingcommerce.woodstock.install.module_loader.ServiceInstallException;
}
