package com.ml.server.sdk.entity;

/**
 * Stand-in for the cloud server SDK's entity of that name: ApiAction keeps it as it is sent.
 */
public class PushEntity {
}
