package com.ibm.tenx.app.schema.seeddata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.identity.IdentityGenerator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to synchronize seed data to its initial configuration.
 */
public class SeedDataManager
{
	/**
	 * Eagerly created, so every caller shares one instance and one synchronized flag.
	 */
	private static final SeedDataManager s_instance = new SeedDataManager();

	private List<SeedData>	_seedData;
	/**
	 * Set only after every SeedData has run without throwing. If one throws, the flag stays false
	 * and a later call runs the whole list again from the start.
	 */
	private boolean			_synchronized;

	private SeedDataManager()
	{
		_seedData = new ArrayList<SeedData>();
		_seedData.add(new TenantSeedData());
	}

	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return the singleton instance of this class
	 */
	public static SeedDataManager getInstance()
	{
		return s_instance;
	}

	/**
	 * Returns true if the seed data has been synchronized.
	 * 
	 * @return true if the seed data has been synchronized
	 */
	public synchronized boolean isSynchronized()
	{
		return _synchronized;
	}

	/**
	 * Synchronizes seed data to its initial configuration. This method may only
	 * be called once. After this method has been called,
	 * {@link #isSynchronized()} will always return <i>true</i>.
	 * 
	 * @param con
	 *            a DB connection
	 * @param seqMgr
	 *            a sequence manager
	 * @throws BaseException
	 */
	public synchronized void synchronizeSeedData(Connection con, IdentityGenerator seqMgr)
			throws BaseException
	{
		if (_synchronized)
		{
			throw new BaseRuntimeException("Seed data is already synchronized!");
		}

		// Runs in list order on the caller's connection. Each entry added in the constructor is
		// synchronized once per successful call.
		for (SeedData seedData : _seedData)
		{
			seedData.synchronize(con, seqMgr);
		}

		_synchronized = true;
	}
}
