/*
 * Defines two shared string constants, for registration completion and for preferences.
 */
package com.mellerix.ercode.komoditas.gcm;

public class Config {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SHARED_PREF = "komodita_firebase_";
}
