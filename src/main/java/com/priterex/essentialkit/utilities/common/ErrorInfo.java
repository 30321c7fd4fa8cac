package com.priterex.essentialkit.utilities.common;

/**
 * What a failed request hands to its listener: the feature's error code and a description.
 */
public final class ErrorInfo {
    /**
     * Any enum type fits, so each feature can use its own codes.
     */
    public final Enum<?> code;
    public final String description;

    public ErrorInfo(Enum<?> code, String description) {
        this.code = code;
        this.description = description;
    }
}
