package com.ibm.tenx.app.security.hash;

import java.io.Serializable;

/**
 * Serializable, so objects holding an algorithm can be serialized with it. Every hash method
 * returns encoded text, not raw digest bytes.
 */
public interface HashingAlgorithm extends Serializable
{
	// Gets the name of this hashing algorithm, e.g. "SHA-1".
	public String getName();

	// Returns whether this hashing algorithm will produce a standard length hash.
	public boolean producesStandardLengthHash();

	// Gets the length of the raw hash in bytes.
	public int getHashLengthInBytes();

	// this method will return an unsalted hash
	public String hash(String clearText);

	// this method will return a hash computed over the clear text followed by the optional salt.
	// If shouldConcatenateSalt is true and a salt is given, the salt is appended after the hash.
	public String hash(String clearText, byte [] salt, boolean shouldConcatenateSalt);
}
