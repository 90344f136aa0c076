/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.google.android.gms.people;

public interface Graph {
}
