// Stand-in for the VK Android SDK 2.x (com.vk:android-sdk-core): permissions a login asks for.
package com.vk.api.sdk.auth;

/**
 * Only two of the SDK's scopes.
 */
public enum VKScope {
    EMAIL,
    WALL
}
