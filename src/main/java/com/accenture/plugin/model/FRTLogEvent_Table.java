/*
 * Maps FRTLogEvent objects to and from the `FRTLogEvent` SQLite table through DBFlow's
 * ModelAdapter. The Property constants name the eight columns. The SQL strings define table
 * creation, insert, update and delete, and the bind methods fill each statement's placeholders in
 * the same column order those strings list. Insert paths leave `id` out so that AUTOINCREMENT
 * assigns it, and updateAutoIncrement copies a generated key onto the model. loadFromCursor fills
 * an existing model from a row by column name, while exists and getPrimaryConditionClause find a
 * row by `id`.
 */
package com.accenture.plugin.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class FRTLogEvent_Table extends ModelAdapter<FRTLogEvent> {

  public static final Property<Long> id = new Property<Long>(FRTLogEvent.class, "id");

  public static final Property<Long> time = new Property<Long>(FRTLogEvent.class, "time");

  public static final Property<String> group = new Property<String>(FRTLogEvent.class, "group");

  public static final Property<String> event = new Property<String>(FRTLogEvent.class, "event");

  public static final Property<String> data1 = new Property<String>(FRTLogEvent.class, "data1");

  public static final Property<String> data2 = new Property<String>(FRTLogEvent.class, "data2");

  public static final Property<String> data3 = new Property<String>(FRTLogEvent.class, "data3");

  public static final Property<String> data4 = new Property<String>(FRTLogEvent.class, "data4");

  /**
   * Order matches the column lists in the SQL strings below. getAllColumnProperties hands out this
   * same array instance, so changing its contents would affect every caller.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, time, group, event, data1, data2, data3, data4};

  @Override
  public final Class<FRTLogEvent> getModelClass() {
    return FRTLogEvent.class;
  }

  @Override
  public final FRTLogEvent newInstance() {
    return new FRTLogEvent();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so both "time" and "`time`" reach the `time`
    // case; any name that isn't one of the eight columns throws.
    name = QueryBuilder.quoteIfNeeded(name);
    switch (name) {
      case "`id`": {
        return id;
      }
      case "`time`": {
        return time;
      }
      case "`group`": {
        return group;
      }
      case "`event`": {
        return event;
      }
      case "`data1`": {
        return data1;
      }
      case "`data2`": {
        return data2;
      }
      case "`data3`": {
        return data3;
      }
      case "`data4`": {
        return data4;
      }
      default:
          throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
  }

  @Override
  public final void updateAutoIncrement(FRTLogEvent model, Number id) {
    // The key arrives as a generic Number and is narrowed with longValue, so an Integer 5 is
    // stored as 5L.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(FRTLogEvent model) {
    return model.id;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes `id`, giving eight placeholders; bindToStatement fills them. The plain insert query
    // below omits `id` and has seven.
    return "INSERT INTO `FRTLogEvent`(`id`,`time`,`group`,`event`,`data1`,`data2`,`data3`,`data4`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `FRTLogEvent`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER, `group` TEXT, `event` TEXT, `data1` TEXT, `data2` TEXT, `data3` TEXT, `data4` TEXT)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `FRTLogEvent` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `FRTLogEvent`(`time`,`group`,`event`,`data1`,`data2`,`data3`,`data4`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`FRTLogEvent`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `FRTLogEvent` SET `id`=?,`time`=?,`group`=?,`event`=?,`data1`=?,`data2`=?,`data3`=?,`data4`=? WHERE `id`=?";
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, FRTLogEvent model) {
    // Keys carry backticks to match the quoted column names. A null field is put as null, so the
    // column gets SQL NULL.
    contentValues.put("`time`", model.time);
    contentValues.put("`group`", model.group);
    contentValues.put("`event`", model.event);
    contentValues.put("`data1`", model.data1);
    contentValues.put("`data2`", model.data2);
    contentValues.put("`data3`", model.data3);
    contentValues.put("`data4`", model.data4);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, FRTLogEvent model) {
    // `id` is added first, then the seven non-key columns are added by reusing the insert binding.
    contentValues.put("`id`", model.id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FRTLogEvent model, int start) {
    // start shifts every index. With start 0, placeholders 1–7 match getInsertStatementQuery.
    // bindToStatement passes 1, so `time` lands at 2 after `id` at 1, matching the eight
    // placeholders of getCompiledStatementQuery.
    statement.bindNumberOrNull(1 + start, model.time);
    statement.bindStringOrNull(2 + start, model.group);
    statement.bindStringOrNull(3 + start, model.event);
    statement.bindStringOrNull(4 + start, model.data1);
    statement.bindStringOrNull(5 + start, model.data2);
    statement.bindStringOrNull(6 + start, model.data3);
    statement.bindStringOrNull(7 + start, model.data4);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, FRTLogEvent model) {
    statement.bindNumberOrNull(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, FRTLogEvent model) {
    // Nine placeholders: 1–8 are the SET list, and 9 is the WHERE clause. model.id is bound again
    // there, so the row is matched by the model's current id.
    statement.bindNumberOrNull(1, model.id);
    statement.bindNumberOrNull(2, model.time);
    statement.bindStringOrNull(3, model.group);
    statement.bindStringOrNull(4, model.event);
    statement.bindStringOrNull(5, model.data1);
    statement.bindStringOrNull(6, model.data2);
    statement.bindStringOrNull(7, model.data3);
    statement.bindStringOrNull(8, model.data4);
    statement.bindNumberOrNull(9, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, FRTLogEvent model) {
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, FRTLogEvent model) {
    // A NULL column value leaves id and time as null rather than 0; the string columns are read
    // with the library's default value.
    model.id = cursor.getLongOrDefault("id", null);
    model.time = cursor.getLongOrDefault("time", null);
    model.group = cursor.getStringOrDefault("group");
    model.event = cursor.getStringOrDefault("event");
    model.data1 = cursor.getStringOrDefault("data1");
    model.data2 = cursor.getStringOrDefault("data2");
    model.data3 = cursor.getStringOrDefault("data3");
    model.data4 = cursor.getStringOrDefault("data4");
  }

  @Override
  public final boolean exists(FRTLogEvent model, DatabaseWrapper wrapper) {
    // The id test is false only for a non-null id of 0 or less. For example, id 0 or -3 returns
    // false without querying. A null id or a positive id runs a count query on the primary clause,
    // and the method reports whether any row matched.
    return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
    .from(FRTLogEvent.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(FRTLogEvent model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The primary key is `id` alone, so the clause is the single condition `id` = model.id.
    clause.and(id.eq(model.id));
    return clause;
  }

  public FRTLogEvent_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }
}
