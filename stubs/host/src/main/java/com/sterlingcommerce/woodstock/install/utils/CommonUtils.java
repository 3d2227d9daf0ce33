/*
 * Stand-in for the integration server installer's command runner (host API): runs the command
 * and returns its standard output (error output merged), trimmed, its lines joined by a space (as its
 * callers read it); "" when it cannot be run.
 */
package com.sterlingcommerce.woodstock.install.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtils {

	public static String ExecuteCommandReturnOutput(String[] cmd) {
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			p.getOutputStream().close();
			InputStream in = p.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			p.waitFor();
			return out.toString().trim().replaceAll("\\R", " ");
		} catch (IOException e) {
			return "";
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return "";
		}
	}
}
