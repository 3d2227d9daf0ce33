/*
 * Stand-in for the integration server installer's ulimit reader (host API): the soft limit of a
 * resource, as the shell's ulimit reports it; -1 for "unlimited". Resource numbers follow Linux
 * (RLIMIT_*): 0 cpu, 1 fsize, 2 data, 3 stack, 4 core, 5 rss, 6 nproc, 7 nofile, 8 memlock, 9 as.
 */
package com.sterlingcommerce.woodstock.install.antinstaller.validate.utils;

import com.sterlingcommerce.woodstock.install.utils.CommonUtils;

public class ULimits {

	private static final String[] FLAGS = { "-t", "-f", "-d", "-s", "-c", "-m", "-u", "-n", "-l", "-v" };

	public static int soft(int r) {
		if (r < 0 || r >= FLAGS.length) {
			throw new IllegalArgumentException("Unknown resource " + r);
		}
		String out = CommonUtils.ExecuteCommandReturnOutput(new String[] { "sh", "-c", "ulimit -S " + FLAGS[r] });
		if (out.equals("unlimited")) {
			return -1;
		}
		long v = Long.parseLong(out);
		return v > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) v;
	}
}
