/*
 * Declares a package-private class with no members.
 */
package com.google.android.gms.people.datalayer;

final class zzg {

}
