/*
 * Immutable pair of word-from and word-to strings that each row of the split-translation adapters
 * displays.
 */
package org.lantevio.b35a2730.newwords;

public final class AdapterForDialogSplitTranslationsItemData {
    public final String wordFrom;
    public final String wordTo;
    
    public AdapterForDialogSplitTranslationsItemData(String wordFrom, String wordTo) {
        this.wordFrom = wordFrom;
        this.wordTo = wordTo;
    }
}
