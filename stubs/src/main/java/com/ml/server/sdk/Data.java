package com.ml.server.sdk;

/**
 * Stand-in for the cloud server SDK's constants, which no registry serves.
 */
public class Data {

    /** The kind of text-message code: which call it is for. */
    public enum SmsType {
        REGISTER, FOUND_PASSWORD
    }

    /** The user's role in a room. */
    public enum RoleType {
        OWNER, FAMILY, TENANT
    }
}
