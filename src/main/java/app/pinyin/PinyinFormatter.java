/*
 * Looks up each reading the shared table holds for a character and rewrites each one in place
 * through SyllableFormatter with the caller's output format.
 */
package app.pinyin;

import app.pinyin.exception.BadFormatCombinationException;
import app.pinyin.format.PinyinOutputFormat;

public abstract class PinyinFormatter {
    private static String[] formatPinyins(char ch, PinyinOutputFormat outputFormat) throws BadFormatCombinationException {
        String[] pinyins = lookupPinyins(ch);
        // A null array means the character has no usable entry, and it is returned unchanged.
        if (pinyins != null)
            for (int index = 0; index < pinyins.length; index++)
                pinyins[index] = SyllableFormatter.format(pinyins[index], outputFormat);
        return (pinyins);
    }

    private static String[] lookupPinyins(char ch) {
        return (UnicodePinyinTable.getInstance().getPinyins(ch));
    }

    public static String[] toPinyinStrings(char ch, PinyinOutputFormat outputFormat) throws BadFormatCombinationException {
        return (formatPinyins(ch, outputFormat));
    }
}
