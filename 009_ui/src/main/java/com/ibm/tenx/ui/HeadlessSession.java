/*
 * A Session subclass that adds no members or behavior of its own.
 */
package com.ibm.tenx.ui;

public class HeadlessSession extends Session
{
}
