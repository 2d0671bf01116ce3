/*
 * Holds the name and schema version of the log database.
 */
package com.accenture.plugin.core;

public final class FRTLogDatabase {

	public static final String NAME = "FRTimeLog";

	public static final int VERSION = 1;
}
