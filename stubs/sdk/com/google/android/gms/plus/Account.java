// Stand-in for Google+ account calls: clearing the default account signs it out.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {
    public void clearDefaultAccount(GoogleApiClient client) {
        client.account().signOut();
    }
}
