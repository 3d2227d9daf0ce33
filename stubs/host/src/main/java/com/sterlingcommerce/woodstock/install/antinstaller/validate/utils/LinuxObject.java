/*
 * Stand-in for the integration server installer's disk check on Linux (host API).
 */
package com.sterlingcommerce.woodstock.install.antinstaller.validate.utils;

import java.io.File;

public class LinuxObject {

	/**
	 * Free space usable on the disk holding dir, in kilobits (bytes * 8 / 1024, so 8,388,608 per
	 * GiB: the unit the health check divides by); 0 for a missing folder.
	 */
	public long getFreeDiskSpace(String dir) {
		return new File(dir).getUsableSpace() * 8 / 1024;
	}
}
