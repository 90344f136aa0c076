/*
 * Declares a non-final class implementing PhenotypeApi with no members of its own.
 */
package com.google.android.gms.internal;

import com.google.android.gms.phenotype.PhenotypeApi;

public class zzdyl implements PhenotypeApi {
}
