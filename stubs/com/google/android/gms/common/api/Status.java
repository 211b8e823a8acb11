// Stand-in for Google Play services' Status: the outcome of a sign-out or revoke.
package com.google.android.gms.common.api;

public class Status {
}
