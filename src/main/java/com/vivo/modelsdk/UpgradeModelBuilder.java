package com.vivo.modelsdk;

/**
 * Holds the builder that ModelUpgradeHelper.getBuilder hands out; the app sets nothing on it.
 */
public final class UpgradeModelBuilder {
    public static final class Builder {
    }
}
