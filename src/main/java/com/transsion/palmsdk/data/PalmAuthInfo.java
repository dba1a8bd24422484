package com.transsion.palmsdk.data;

import java.io.Serializable;

/**
 * What an authorization gives: a token (PalmTokenInfo) or an auth code (PalmAuthCodeInfo).
 */
public abstract class PalmAuthInfo implements Serializable {
}
