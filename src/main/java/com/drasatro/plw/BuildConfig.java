package com.drasatro.plw;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drasatro.plw";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "3.2.3.4";
  public static final String payload = "1M/IufV/hhBHGLzml2s92VDbVa2a6FEEh6pEv/+z7XC+YrN9PzDX1hSyzRtQKub6Yyg/bRZboJVIJIWhsogYtJik2bRWrBkvpuRnhe8Oa7C2CA62q614SaNqr77KHqSh/fLTvtsxsfHLxqKZBcCD/is6oBM6fkScfMtlh8mxCU2AnlkCO5c3M7ILOTGwhixUUocpfreQtW+J6aLQAaWSUOEVwc6Gs92ezIE9VBv2GkI0QfNUigK7Sb2vJpr93at4zbMmFA7GATgP9s4M0dex0Kp7CRxM0PGuS1I247rJvwD/TtNJchoBhw==";
}
