/*
 * Keeps one lazily created Properties table, keyed by a character's upper-case hex code, and
 * splits each entry's parenthesised, comma-separated text into readings. Loading happens once, in
 * the private constructor run by the holder class. Read errors are only printed, not rethrown.
 */
package app.pinyin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

class UnicodePinyinTable {
    private Properties table = null;

    private UnicodePinyinTable() {
        loadTable();
    }

    private String lookupPinyin(char ch) {
        // For example, a char with code 0x4e2d is looked up under the key 4E2D.
        String entry = getTable().getProperty(Integer.toHexString(ch).toUpperCase());
        return isValidEntry(entry) ? entry : null;
    }

    static UnicodePinyinTable getInstance() {
        return (UnicodePinyinTable.TableHolder.instance);
    }

    private Properties getTable() {
        return (table);
    }

    private void loadTable() {
        try {
            setTable(new Properties());
            getTable().load(ResourceLoader.openResourceStream("/pinyindb/unicode_to_hanyu_pinyin.txt"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // An entry is usable when it is wrapped in parentheses and is not the "(none0)" placeholder.
    private boolean isValidEntry(String entry) {
        return ((entry != null) && (!entry.equals("(none0)")) && (entry.startsWith("(")) && (entry.endsWith(")")));
    }

    private void setTable(Properties properties) {
        table = properties;
    }

    String[] getPinyins(char ch) {
        String str = lookupPinyin(ch);
        if (str != null)
            return str.substring(str.indexOf("(") + 1, str.lastIndexOf(")")).split(",");
        else
            return null;
    }

    // Holds the lazily created single instance.
    private static abstract class TableHolder {
        static final UnicodePinyinTable instance = new UnicodePinyinTable();
    }
}
