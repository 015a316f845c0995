package com.evdelor.oreffectpack;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's string table: the effects load their bundles into it for a language, and the host
 * and the effects look their strings up in it. A key that is not found is returned as it is.
 */
public class Translator {

    /**
     * Static, so every Translator instance shares one table. A later load overwrites equal keys
     * for all users, and keys missing from the new bundle keep their earlier strings.
     */
    private static final Map<String, String> table = new HashMap<String, String>();

    /** Loads a bundle's strings for a language, where the bundle is on the class path. */
    public void load(String bundle, String language) {
        try {
            // A bundle that cannot be found leaves the table unchanged.
            ResourceBundle rb = ResourceBundle.getBundle(bundle, new Locale(language));
            synchronized (table) {
                for (Enumeration<String> keys = rb.getKeys(); keys.hasMoreElements();) {
                    String key = keys.nextElement();
                    table.put(key, rb.getString(key));
                }
            }
        } catch (MissingResourceException ex) {
            // no table for this bundle: its keys stand for themselves
        }
    }

    /** The string for a key, or the key itself where the table has none. */
    public static String translate(String key) {
        synchronized (table) {
            String s = table.get(key);
            return s == null ? key : s;
        }
    }
}
