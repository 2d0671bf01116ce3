package com.raizlabs.android.dbflow.config;

/**
 * This is generated code. Please do not modify
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

  public GeneratedDatabaseHolder() {
    // Each database definition registers itself and its tables with this holder.
    new FRTLogDatabaseFRTimeLog_Database(this);
  }
}
