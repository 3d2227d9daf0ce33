/*
 * Variant of StandardHashingAlgorithm for SHA-1, MD2 and MD5 that differs only in encoding: it
 * Base64-encodes the raw digest bytes with Commons Codec instead of taking the parent's
 * string-based path. The private constructor leaves the static factories as the only way to build
 * one.
 */
package com.ibm.tenx.app.security.hash;

import org.apache.commons.codec.binary.Base64;

public class LegacyHashingAlgorithm extends StandardHashingAlgorithm
{
	private LegacyHashingAlgorithm(String name, int hashLength)
	{
		super(name, hashLength);
	}

	public static LegacyHashingAlgorithm createSHA1()
	{
		return new LegacyHashingAlgorithm(SHA1, 20);
	}

	public static LegacyHashingAlgorithm createMD2()
	{
		return new LegacyHashingAlgorithm(MD2, 16);
	}

	public static LegacyHashingAlgorithm createMD5()
    {
		return new LegacyHashingAlgorithm(MD5, 16);
    }

	@Override
	protected String encodeHash(byte[] hash)
	{
		return new String(Base64.encodeBase64(hash));
	}
}
