/*
 * GoogleApi subclass typed by People.PeopleOptions1p; its constructor passes null superclass
 * arguments.
 */
package com.google.android.gms.people;

import com.google.android.gms.common.api.GoogleApi;

public class DataLayerClient extends GoogleApi<People.PeopleOptions1p> {

    protected DataLayerClient() {
        super(null, null, null);
    }

}
