package com.google.android.syncadapters.contacts;

public final class R {

  public static final class xml {
    public static final int syncadapter = 0x7f020000;
    public static final int syncadapter_calendar = 0x7f020001;
  }

  public static final class attr {
  }
}
