/*
 * Stand-in for the integration server's key-store passphrase check (host API). The host keeps
 * the SHA-256 of its passphrase as si_config PASSPHRASE_SHA256. The passphrase given at start
 * comes from the system property host.passphrase, the environment variable HOST_PASSPHRASE, or
 * else is asked for on the console. No configured passphrase, or a wrong one, is refused.
 */
package com.sterlingcommerce.security.kcapi;

import com.sterlingcommerce.woodstock.security.Digest;
import com.sterlingcommerce.woodstock.util.frame.Manager;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

public class PrivateKeyInfo {

	public static boolean ensurePassphraseSetAndCorrect() {
		String configured = Manager.getProperty("si_config", "PASSPHRASE_SHA256");
		if (configured == null || configured.trim().length() == 0) {
			System.err.println("No passphrase is set for this installation.");
			return false;
		}
		String given = System.getProperty("host.passphrase");
		if (given == null) {
			given = System.getenv("HOST_PASSPHRASE");
		}
		if (given == null) {
			given = ask();
		}
		return given != null && Digest.sha256(given).equalsIgnoreCase(configured.trim());
	}

	private static String ask() {
		Console console = System.console();
		if (console != null) {
			char[] p = console.readPassword("Enter passphrase: ");
			return p == null ? null : new String(p);
		}
		System.out.print("Enter passphrase: ");
		try {
			return new BufferedReader(new InputStreamReader(System.in)).readLine();
		} catch (IOException e) {
			return null;
		}
	}
}
