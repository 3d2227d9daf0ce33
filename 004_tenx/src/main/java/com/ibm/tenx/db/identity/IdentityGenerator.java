/*
 * Contract for assigning identity values to an entity; implementations must be Serializable.
 */
package com.ibm.tenx.db.identity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.Entity;

import java.io.Serializable;

public interface IdentityGenerator extends Serializable {

	void assignIdentity(Entity entity) throws BaseException;

}
