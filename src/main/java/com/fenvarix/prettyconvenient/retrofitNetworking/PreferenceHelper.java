/*
 * Wraps one injected SharedPreferences with typed put, get, presence and removal helpers. Each
 * write opens its own editor and calls apply(), so the next read sees the value at once while the
 * disk write finishes in the background. Reads fall back to the default they are given, or to an
 * empty string for the one-argument string getter.
 */
package com.fenvarix.prettyconvenient.retrofitNetworking;

import android.content.SharedPreferences;

import javax.inject.Inject;

public class PreferenceHelper {

    private final SharedPreferences sharedPreferences;

    @Inject
    public PreferenceHelper(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public void putPreferences(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Stores a boolean exactly as putBoolPreferences does.
     */
    public void putPreferences(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putBoolPreferences(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putIntPreferences(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public boolean getPreferences(String key, boolean value) {
        return sharedPreferences.getBoolean(key, value);
    }

    public boolean getBoolPreferences(String key, boolean value) {
        return sharedPreferences.getBoolean(key, value);
    }

    public int getIntPreferences(String key, int value) {
        return sharedPreferences.getInt(key, value);
    }

    /**
     * Returns "" when the key is absent; SharedPreferences throws ClassCastException if the key
     * holds a non-string value.
     */
    public String getPreferences(String key) {
        return sharedPreferences.getString(key, "");
    }

    public String getPreferences(String key, String value) {
        return sharedPreferences.getString(key, value);
    }

    /**
     * True only for a stored non-empty string: a key saved as "" gives false, and a key holding a
     * boolean or int makes getString throw.
     */
    public boolean isKeyAvailable(String key) {
        return (sharedPreferences.contains(key) && getPreferences(key).length() > 0);
    }

    /**
     * Checks only that the key exists, whatever its type or value.
     */
    public boolean isKeyAvailableBoolean(String key) {
        return sharedPreferences.contains(key);
    }

    public void removePreference(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * Removes every key in this preferences file, not just the ones written through this class.
     */
    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }

}
