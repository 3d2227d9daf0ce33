/*
 * A seed-data entry that SeedDataManager registers, whose synchronize method throws
 * UnsupportedOperationException whenever it is called.
 */
package com.ibm.tenx.app.schema.seeddata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.identity.IdentityGenerator;

import java.sql.Connection;

public class TenantSeedData implements SeedData
{
	@Override
	public void synchronize(Connection con, IdentityGenerator seqMgr) throws BaseException
	{
		throw new UnsupportedOperationException();
	}
}
