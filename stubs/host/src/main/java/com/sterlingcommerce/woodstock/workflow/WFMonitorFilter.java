/*
 * Stand-in for the integration server's business-process monitor filter (host API): a filter
 * type and its values. Type 22 filters on the instance STATE; "all" (or no value) does not
 * restrict. The other types (1 ids, 6 system ids, 33 deadline) are only ever given "all" here.
 */
package com.sterlingcommerce.woodstock.workflow;

public class WFMonitorFilter {

	static final int STATE = 22;

	final int type;
	final String[] values;

	public WFMonitorFilter() {
		this(0, new String[0]);
	}

	public WFMonitorFilter(int type, String v) {
		this(type, new String[] { v });
	}

	public WFMonitorFilter(int type, String[] v) {
		this.type = type;
		this.values = v;
	}

	boolean restricts() {
		return values.length > 0 && !(values.length == 1 && "all".equalsIgnoreCase(values[0]));
	}
}
