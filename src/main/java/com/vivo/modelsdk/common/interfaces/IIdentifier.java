package com.vivo.modelsdk.common.interfaces;

/**
 * Device identifiers the host app hands to the SDK; they go into every query and download request.
 */
public interface IIdentifier {
    String getGuid();

    String getImei();

    String getVaid();

    String getGaid();

    boolean getGaidLimited();

    String getSn();
}
