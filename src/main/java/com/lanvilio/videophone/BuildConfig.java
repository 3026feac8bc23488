package com.lanvilio.videophone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanvilio.videophone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "formal";
  public static final int VERSION_CODE = 1483;
  public static final String VERSION_NAME = "1.28.0.79";

  public static final String OemCopyRight = "";
  public static final String OemUserAgent = "Lanvilio VC Mobile";
  public static final String WorkDir = "";
  public static final boolean ForGoogle = true;
  public static final boolean EnableLeakcanary = false;
  public static final boolean ShowLanvilioLogo = true;
  public static final boolean OemNeedHiddenUserAgreement = false;
  public static final boolean OemNeedRemoveADLogin = false;
  public static final boolean OemNeedRemoveCloudLogin = false;
  public static final boolean OemNeedRemoveYmsLogin = false;
  public static final String OemCloudLoginDefaultAddress = "";
  public static final String OemYMSLoginDefaultAddress = "";
  public static final String OemJoinMeetingCloudDefaultAddress = "";
  public static final String OemJoinMeetingYMSDefaultAddress = "";
  public static final boolean OemNeedAboutFeedbackMenu = true;
  public static final boolean OemNeedAboutHelpMenu  = true;
  public static final String OemUpdateURL = "";
  public static final boolean OemNeedCopyRight = true;
  public static final boolean OemNeedUpdateCheckMenu = false;


  public static final boolean EnableShareSdk = true;
  public static final boolean ENABLE_SFB_INVITE = true;
  public static final String ShareSdkKey = "YOUR_SHARESDK_KEY";
  public static final String ShareSdkSecret = "YOUR_SHARESDK_SECRET";

  public static final String BUGLY_APPID = "YOUR_BUGLY_APPID";
}
