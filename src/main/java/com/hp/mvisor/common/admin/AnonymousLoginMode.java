package com.hp.mvisor.common.admin;

/**
 * Whether the anonymity mode is on.
 */
public class AnonymousLoginMode {

    private boolean enabled;
}
