/*
 * Holds one engine-tampering report as string fields filled through setters, checks that it is
 * complete, and turns it into a string map for sending. checkParameters requires the error region,
 * dyn, correct region, OS version and core version to be non-empty; the error code and client id
 * are not checked. getMapParams copies all seven fields under snake_case keys, and because a
 * HashMap accepts null values, unset fields still appear as keys mapped to null.
 */
package com.vivo.push.appreport.entity;

import android.text.TextUtils;

import com.vivo.vivoannotations.NoPorGuard;

import java.util.HashMap;
import java.util.Map;

/**
 * 引擎篡改数据类
 */
@NoPorGuard
public class EngineTamperingItem {
  /**
   * 错误区域
   */
  private String mErrorRegion;
  /**
   * 动态数据
   */
  private String mDyn;
  /**
   * 正确区域
   */
  private String mCorrectRegion;
  /**
   * 手机版本
   */
  private String mOsVersion;
  /**
   * 算法版本
   */
  private String mCoreVer;
  /**
   * 错误码
   */
  private String mErrorCode;
  /**
   * 设备注册id
   */
  private String mClientId;

  /**
   * Stops at the first null or empty required field, so with mDyn null it returns false without
   * reading mCorrectRegion.
   */
  public boolean checkParameters() {
    if (TextUtils.isEmpty(mErrorRegion)) {
      return false;
    }
    if (TextUtils.isEmpty(mDyn)) {
      return false;
    }
    if (TextUtils.isEmpty(mCorrectRegion)) {
      return false;
    }
    if (TextUtils.isEmpty(mOsVersion)) {
      return false;
    }
    return !TextUtils.isEmpty(mCoreVer);
  }

  public String getClientId() {
    return mClientId;
  }

  public String getCoreVer() {
    return mCoreVer;
  }

  public String getCorrectRegion() {
    return mCorrectRegion;
  }

  public String getDyn() {
    return mDyn;
  }

  public String getErrorCode() {
    return mErrorCode;
  }

  public String getErrorRegion() {
    return mErrorRegion;
  }


  /**
   * A new map is built on every call, so changing the returned map does not change this item.
   */
  public Map<String, String> getMapParams() {
    Map<String, String> mapParams = new HashMap<>();
    mapParams.put("os_version", mOsVersion);
    mapParams.put("core_ver", mCoreVer);
    mapParams.put("error_code", mErrorCode);
    mapParams.put("client_id", mClientId);
    mapParams.put("error_region", mErrorRegion);
    mapParams.put("correct_region", mCorrectRegion);
    mapParams.put("dyn", mDyn);
    return mapParams;
  }

  public String getOsVersion() {
    return mOsVersion;
  }

  public void setClientId(String clientId) {
    mClientId = clientId;
  }

  public void setCoreVer(String coreVer) {
    mCoreVer = coreVer;
  }

  public void setCorrectRegion(String correctRegion) {
    mCorrectRegion = correctRegion;
  }

  public void setDyn(String dyn) {
    mDyn = dyn;
  }

  public void setErrorCode(String errorCode) {
    mErrorCode = errorCode;
  }

  public void setErrorRegion(String errorRegion) {
    mErrorRegion = errorRegion;
  }

  public void setOsVersion(String osVersion) {
    mOsVersion = osVersion;
  }
}
