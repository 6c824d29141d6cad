// Stand-in for a Google Play services OAuth scope that a client asks for.
package com.google.android.gms.common.api;

public final class Scope {
}
