/*
 * Build constants for the release variant: application ID, build type, empty flavor, version code
 * 41 and version name.
 */
package com.melrelio.apps.wifiZone;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melrelio.apps.wifiZoneGratis";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "2.1.5";
}
