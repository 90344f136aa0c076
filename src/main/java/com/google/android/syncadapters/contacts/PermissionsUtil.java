package com.google.android.syncadapters.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/** A class housing permission-related utility methods and variables. */
public final class PermissionsUtil {

  /** A static array of all Contact provider related permission dependencies. */
  private static final String[] REQUIRED_PERMISSIONS = new String[] {
    Manifest.permission.READ_CONTACTS,
    Manifest.permission.WRITE_CONTACTS,
  };

  /**
   * Checks whether {@code context} is missing {@link ContactsSyncAdapter}'s permission
   * dependencies.
   *
   * @return {@code true} if the passed in {@code context} is missing {@link ContactsSyncAdapter}'s
   *     permission dependencies; {@code false} otherwise.
   */
  public static boolean isMissingPermissions(Context context) {
    // Every listed permission must be granted; the first one that is not ends the loop with true,
    // and callers then return without doing their work.
    for (String requiredPermission : REQUIRED_PERMISSIONS) {
      if (context.checkSelfPermission(requiredPermission) != PackageManager.PERMISSION_GRANTED) {
        if (Log.isLoggable("ContactsSyncAdapter", Log.VERBOSE)) {
          Log.v("ContactsSyncAdapter", "Insufficient permissions, bailing out");
        }
        return true;
      }
    }
    // Reached only when nothing is missing; an empty permission list would also land here.
    return false;
  }
}
