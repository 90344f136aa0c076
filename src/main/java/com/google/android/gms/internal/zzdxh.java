/*
 * Declares a final class implementing InteractionFeedback, with no members of its own.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.InteractionFeedback;

public final class zzdxh implements InteractionFeedback {
}
