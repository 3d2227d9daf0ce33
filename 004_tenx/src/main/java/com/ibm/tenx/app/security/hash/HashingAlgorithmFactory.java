/*
 * Maps an algorithm name to a new StandardHashingAlgorithm through one shared instance. Names
 * match the class constants without regard to case, so "sha-512" yields the SHA-512 variant, and
 * any other name throws BaseRuntimeException.
 */
package com.ibm.tenx.app.security.hash;

import com.ibm.tenx.core.exception.BaseRuntimeException;

public class HashingAlgorithmFactory
{
	private static HashingAlgorithmFactory s_instance = new HashingAlgorithmFactory();

	private HashingAlgorithmFactory()
	{
    }

    public static HashingAlgorithmFactory getInstance()
    {
       return s_instance;
    }

    /**
     * A null name throws NullPointerException at the first comparison, and each successful call
     * returns a new algorithm object.
     */
    public HashingAlgorithm createHashingAlgorithm(String name)
    {
    	if (name.equalsIgnoreCase(StandardHashingAlgorithm.SHA2))
    	{
    		return StandardHashingAlgorithm.createSHA2();
    	}
    	else if (name.equalsIgnoreCase(StandardHashingAlgorithm.SHA1))
    	{
    		return StandardHashingAlgorithm.createSHA1();
    	}
    	else if (name.equalsIgnoreCase(StandardHashingAlgorithm.MD2))
    	{
    		return StandardHashingAlgorithm.createMD2();
    	}
    	else if (name.equalsIgnoreCase(StandardHashingAlgorithm.MD5))
    	{
    		return StandardHashingAlgorithm.createMD5();
    	}
    	else
    	{
    		throw new BaseRuntimeException("Unrecognized hashing algorithm: " + name);
    	}
    }
}
