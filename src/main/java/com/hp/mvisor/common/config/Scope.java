package com.hp.mvisor.common.config;

/**
 * Whether a capture session takes all members of a group, or all devices of a user, or only the
 * ones listed.
 */
public enum Scope {
    ALL,
    SPECIFIC
}
