/*
 * Stand-in for DBFlow's BaseModel (DBFlow is served by no reachable registry): a row that inserts
 * itself through its table's adapter.
 */
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    @SuppressWarnings("unchecked")
    public long insert() {
        return FlowManager.getModelAdapter((Class<BaseModel>) getClass()).insert(this);
    }
}
