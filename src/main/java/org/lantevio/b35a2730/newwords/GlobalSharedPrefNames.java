/*
 * Shared-preference keys for the chosen source and target language ids.
 */
package org.lantevio.b35a2730.newwords;

class GlobalSharedPrefNames {
    public static final String LanguageFromName = "LanguageFrom";
    public static final String LanguageToName = "LanguageTo";
}
