// Stand-in for Google+ people calls: the current person is the signed-in account, and with one
// account no other people are visible to it.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PlayAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.StatusResult;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

public class People {
    public Person getCurrentPerson(GoogleApiClient client) {
        PlayAccount account = client.account();
        return client.isConnected() ? new Person(account.id, account.displayName) : null;
    }

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        // This stub always returns an empty buffer and ignores the page token. The real call
        // returns the people visible to the app, a page at a time.
        return new PendingResult<>(new LoadPeopleResult(client.status(), new PersonBuffer(new ArrayList<Person>())));
    }

    public static class LoadPeopleResult extends StatusResult {
        private final PersonBuffer people;

        LoadPeopleResult(Status status, PersonBuffer people) {
            super(status);
            this.people = people;
        }

        public PersonBuffer getPersonBuffer() {
            return people;
        }
    }
}
