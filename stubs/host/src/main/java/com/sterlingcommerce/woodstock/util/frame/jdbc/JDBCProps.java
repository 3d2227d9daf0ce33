/*
 * Stand-in for the integration server's JDBC pool settings (host API): the pool's URL and user.
 */
package com.sterlingcommerce.woodstock.util.frame.jdbc;

public class JDBCProps {
	public String url;
	public String userid;

	JDBCProps(String url, String userid) {
		this.url = url;
		this.userid = userid;
	}
}
