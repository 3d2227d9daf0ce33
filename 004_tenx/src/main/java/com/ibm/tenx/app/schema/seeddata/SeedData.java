package com.ibm.tenx.app.schema.seeddata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.identity.IdentityGenerator;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Used by {@link SeedDataManager} to synchronize seed data to its initial
 * configuration.
 */
public interface SeedData extends Serializable
{
	/**
	 * Synchronizes seed data to its initial configuration.
	 * 
	 * @param con
	 *            a DB connection
	 * @param seqMgr
	 *            a sequence manager
	 * @throws BaseException
	 */
	public void synchronize(Connection con, IdentityGenerator seqMgr) throws BaseException;
}
