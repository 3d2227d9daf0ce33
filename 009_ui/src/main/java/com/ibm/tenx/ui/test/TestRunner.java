package com.ibm.tenx.ui.test;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.gwt.shared.ComponentType;

/**
 * Top-level component for running integration tests on the client
 */
public class TestRunner extends Component
{
	/**
	 * This identifies the component to the client as the test runner type.
	 */
	@Override
	public ComponentType getType()
	{
		return ComponentType.TEST_RUNNER;
	}
}
