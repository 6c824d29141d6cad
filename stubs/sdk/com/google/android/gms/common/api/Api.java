// Stand-in for a Google Play services API token that a client asks for.
package com.google.android.gms.common.api;

public final class Api {
}
