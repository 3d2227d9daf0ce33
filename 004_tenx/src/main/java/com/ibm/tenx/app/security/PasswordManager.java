/*
 * Process-wide singleton that hashes passwords with a primary algorithm and an optional secondary
 * one, using an optional configured salt, and generates random passwords. The setters replace
 * shared state that every later hash call reads.
 */
package com.ibm.tenx.app.security;

import com.ibm.tenx.app.security.hash.HashingAlgorithm;
import com.ibm.tenx.app.security.hash.StandardHashingAlgorithm;

import java.security.SecureRandom;

public class PasswordManager
{

	/**
	 * 73 characters: 26 lowercase letters, 26 uppercase letters, 10 digits and 11 symbols.
	 */
	private static final String PASSWORD_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*()?";

	private static final SecureRandom s_random = new SecureRandom();

	private static final PasswordManager s_instance = new PasswordManager();
	private HashingAlgorithm	_hashingAlgorithm;
	private HashingAlgorithm	_secondaryHashingAlgorithm;
	private byte[]				_salt;

	/**
	 * Defaults are the SHA-2 factory for the primary algorithm and the SHA-1 factory for the
	 * secondary one; either can be replaced through the setters.
	 */
	private PasswordManager()
	{
		_hashingAlgorithm = StandardHashingAlgorithm.createSHA2();
		_secondaryHashingAlgorithm = StandardHashingAlgorithm.createSHA1();
	}

	public static PasswordManager getInstance()
	{
		return s_instance;
	}

	public void setSalt(final byte[] salt)
	{
		_salt = salt;
	}

	public void setHashingAlgorithm(HashingAlgorithm hashingAlgorithm)
	{
		_hashingAlgorithm = hashingAlgorithm;
	}

	public void setSecondaryHashingAlgorithm(HashingAlgorithm secondaryHashingAlgorithm)
	{
		_secondaryHashingAlgorithm = secondaryHashingAlgorithm;
	}

	/**
	 * Uses the salt from setSalt and always asks for the salt to be concatenated.
	 */
	public String getHashedPassword(final String clearTextPassword)
	{
		return getHashedPassword(clearTextPassword, _salt, true);
	}

	public String getSecondaryHashedPassword(final String clearTextPassword)
	{
		return getSecondaryHashedPassword(clearTextPassword, _salt, true);
	}

	public String getHashedPassword(final String clearTextPassword, final byte[] salt,
			final boolean shouldConcatenateSalt)
	{
		// Without a salt, the algorithm's one-argument unsalted overload is used.
		if (salt == null)
		{
			return _hashingAlgorithm.hash(clearTextPassword);
		}
		return _hashingAlgorithm.hash(clearTextPassword, salt, shouldConcatenateSalt);
	}

	public String getSecondaryHashedPassword(final String clearTextPassword, final byte[] salt,
			final boolean shouldConcatenateSalt)
	{
		// Setting the secondary algorithm to null makes every secondary hash call return null.
		if (_secondaryHashingAlgorithm == null)
		{
			return null;
		}
		if (salt == null)
		{
			return _secondaryHashingAlgorithm.hash(clearTextPassword);
		}
		return _secondaryHashingAlgorithm.hash(clearTextPassword, salt, shouldConcatenateSalt);
	}

	public String createPassword(int length)
	{
		StringBuffer password = new StringBuffer();
		double pwdCharLength = PASSWORD_CHARACTERS.length();

		for (int i = 0; i < length; i++)
		{
			// nextDouble lies in [0, 1), so the index stays within 0 to 72. For example, 0.5 times
			// 73 is 36.5, giving index 36, which is 'K'. A length of zero or less returns an empty
			// string.
			int index = (int) (s_random.nextDouble() * pwdCharLength);
			password.append(PASSWORD_CHARACTERS.charAt(index));
		}
		return password.toString();
	}
}
