/*
 * Contract for a serializable action that declares its parameters and runs with named input
 * values, reporting failure as a WebServiceException.
 */
package com.ibm.tenx.ws;

import com.ibm.tenx.core.util.HasNamedValues;

import java.io.Serializable;
import java.util.List;

public interface WebServiceAction extends Serializable {

	public List<WebServiceParameter> getParameters();
	
	public void execute(HasNamedValues input) throws WebServiceException;
	
}
