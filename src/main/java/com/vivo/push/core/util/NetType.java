package com.vivo.push.core.util;

/**
 * Network kinds. DynamicTimeout picks its longer limits only for kMobile.
 */
public enum NetType {
    kNoNet,
    kWifi,
    kMobile,
    kOtherNet
}
