/*
 * Stand-in for the integration server installer's failure of a service install step (host API).
 */
package com.sterlingcommerce.woodstock.install.module_loader;

public class ServiceInstallException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceInstallException(Throwable t) {
		super(t);
	}
}
