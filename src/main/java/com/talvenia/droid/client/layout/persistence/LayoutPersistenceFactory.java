/*
 * Creates layout stores from a kept Android Context; the default store is an SQLite database
 * opened through that context.
 */
package com.talvenia.droid.client.layout.persistence;

import android.content.Context;

import com.talvenia.droid.client.layout.persistence.sqlite.SQLiteLayoutPersistence;

public class LayoutPersistenceFactory {

    private Context context;

    public LayoutPersistenceFactory(final Context context){
        this.context = context;
    }

    public LayoutPersistence defaultLayoutPersistence(){
        return new SQLiteLayoutPersistence(context);
    }


}
