/*
 * Wraps one java.security MessageDigest per instance and turns clear text plus an optional salt
 * into an encoded hash string. The factory methods pair each JCA algorithm name with its digest
 * length in bytes. The constructor looks the digest up once and wraps NoSuchAlgorithmException in
 * BaseRuntimeException. Hashing locks the digest, may append the salt to the digest bytes, and
 * then calls encodeHash, which subclasses override to change the text form.
 */
package com.ibm.tenx.app.security.hash;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StandardHashingAlgorithm implements HashingAlgorithm
{
	public static final String SHA1 = "SHA-1";
	public static final String SHA2 = "SHA-512";
	public static final String MD2 = "MD2";
	public static final String MD5 = "MD5";

	private String _name;
	private int _hashLength;
	/**
	 * Every hash call on this instance shares this digest, so each use of it is synchronized on
	 * the digest itself.
	 */
	private MessageDigest _digest;

	protected StandardHashingAlgorithm(String name, int hashLength)
	{
		_name = name;
		_hashLength = hashLength;

		try
		{
			_digest = MessageDigest.getInstance(_name);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new BaseRuntimeException(e);
		}
	}

	public static StandardHashingAlgorithm createSHA2()
	{
		return new StandardHashingAlgorithm(SHA2, 64);
	}

	public static StandardHashingAlgorithm createSHA1()
	{
		return new StandardHashingAlgorithm(SHA1, 20);
	}

	public static StandardHashingAlgorithm createMD2()
	{
		return new StandardHashingAlgorithm(MD2, 16);
	}

	public static StandardHashingAlgorithm createMD5()
    {
		return new StandardHashingAlgorithm(MD5, 16);
    }

	public int getHashLengthInBytes()
	{
		return _hashLength;
	}
	public String hash(String clearText)
	{
		return hash(clearText, null, false);
	}

	public String hash(String clearText, byte [] salt, boolean shouldConcatenateSalt)
	{
		byte[] bytes = StringUtil.getBytes(clearText);
		byte[] hash;
		synchronized (_digest)
		{
			// reset clears state left by an earlier call, and the lock keeps the reset, update and
			// digest steps of different threads from interleaving.
			_digest.reset();
			_digest.update(bytes);
			if (salt != null) _digest.update(salt);
			hash = _digest.digest();
		}

		// Example: a 20-byte SHA-1 digest with an 8-byte salt and the flag set becomes 28 bytes
		// before encoding; without a salt or without the flag, only the digest is encoded.
		if (salt != null && shouldConcatenateSalt)
		{
			hash = concatenate(hash, salt);
		}
		return encodeHash(hash);
	}

	// converts the raw hash bytes to a string; subclasses may encode differently
	protected String encodeHash(byte[] hash)
	{
		return StringUtil.toBase64(new String(hash));
	}

	private static byte[] concatenate(byte[] l, byte[] r)
	{
	    byte[] b = new byte[l.length + r.length];
	    System.arraycopy(l, 0, b, 0, l.length);
	    System.arraycopy(r, 0, b, l.length, r.length);
	    return b;
	}

	@Override
	public boolean producesStandardLengthHash()
	{
		return true;
	}

	public String getName()
	{
		return _name;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
