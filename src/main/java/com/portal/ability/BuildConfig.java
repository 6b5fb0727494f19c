package com.portal.ability;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.portal.ability";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 122;
  public static final String VERSION_NAME = "9.6";
  public static final String BUILD_FLEET_URL = "http://fleet.example/Fleet/AppMeuVeiculo/?token=";
  public static final String BUILD_SERVER_URL = "http://203.0.113.10";
  public static final String BUILD_TIME = "20220506011501";
}
