/*
 * Describes the FRTimeLog database to DBFlow, linking it to FRTLogDatabase and registering one
 * table adapter, for log events; the database is on disk, at version 1, with consistency checks,
 * backup and foreign key support turned off.
 */
package com.raizlabs.android.dbflow.config;

import com.accenture.plugin.core.FRTLogDatabase;
import com.accenture.plugin.model.FRTLogEvent_Table;

/**
 * This is generated code. Please do not modify
 */
public final class FRTLogDatabaseFRTimeLog_Database extends DatabaseDefinition {

  public FRTLogDatabaseFRTimeLog_Database(DatabaseHolder holder) {
    // Registers the log event table adapter with the holder, so that model is mapped to this
    // database.
    addModelAdapter(new FRTLogEvent_Table(this), holder);
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return FRTLogDatabase.class;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final String getDatabaseName() {
    return "FRTimeLog";
  }

  @Override
  public final int getDatabaseVersion() {
    return 1;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean isInMemory() {
    return false;
  }
}
