/*
 * Looks up text by key in a Hashtable that ResourceParser builds from a named resource. Each table
 * is cached by its resolved name across all instances. The variant alters that name, and setting
 * it drops this instance's table, so the next lookup reloads it through getTable, loadTable and
 * resolveName. getString falls back to the key itself, and the format methods pass that string to
 * StringSubstitutor.
 */
package com.braberix.util;

import com.braberix.util.io.BufferedDataSource;
import com.braberix.util.io.HashtableBuilder;
import com.braberix.util.io.ResourceDataSource;
import com.braberix.util.io.ResourceParser;
import com.braberix.util.io.ValueConsumer;

import java.util.Hashtable;

public class LocalizedText {
    /**
     * Shared by all instances and keyed by resolved resource name. Nothing here removes entries,
     * so a loaded table is reused by any later instance that resolves to the same name.
     */
    private final static Hashtable cache = new Hashtable();
    private final String baseName; 
    private final ValueConsumer consumer;
    private String variant;
    /**
     * Null until the first lookup after construction or after setVariant.
     */
    private Hashtable table;
    
    public LocalizedText(String baseName, ValueConsumer consumer, String variant) {
        this.baseName = baseName;
        this.consumer = consumer;
        setVariant(variant);
    }
    
    public LocalizedText(String baseName, ValueConsumer consumer) {
        this(baseName, consumer, null);
    }
    
    public String getBaseName() {
        return baseName;
    }
    
    public String getVariant() {
        return variant;
    }
    
    public void setVariant(String variant) {
        this.variant = variant;
        table = null;
    }
    
    public Object lookup(String key) {
        // If loading the table fails in any way, the key itself is returned, so callers see the
        // key instead of an exception. A key missing from a loaded table gives null.
        try {
            return getTable().get(key);
        } catch(Exception ex) {
            return key;
        }
    }
    
    public String getString(String key) {
        Object value = lookup(key);
        // A null lookup result falls back to the key. For example, a missing "title" yields
        // "title".
        return value != null ? value.toString() : key;
    }
    
    public String format(String key, Object[] arguments) {
        return StringSubstitutor.substitute(getString(key), arguments);
    }
    
    public String format(String key, Hashtable values) {
        return StringSubstitutor.substitute(getString(key), values);
    }
    
    public String format(String key, Object argument) {
        return format(key, new Object[] { argument });
    }
    
    public String format(String key, Throwable argument) {
        // Uses the throwable's message, or its toString when the message is null, as the only
        // argument.
        return format(key, new Object[] { argument.getMessage() != null ? argument.getMessage() : argument.toString() });
    }

    public String format(String key, Object argument1, Object argument2) {
        return format(key, new Object[] { argument1, argument2 });
    }

    public String format(String key, Object argument1, Object argument2, Object argument3) {
        return format(key, new Object[] { argument1, argument2, argument3 });
    }
    
    public String[] getStringArray(String key) {
        try {
            // If splitting throws, a one-element array holding just the key is returned.
            return StringTools.split(getString(key), ",", true);
        } catch(Exception ex) {
            return new String[] { key };
        }
    }
    
    public char getChar(String key) {
        // Throws StringIndexOutOfBoundsException when the resolved string is empty.
        return getString(key).charAt(0);
    }
    
    public boolean containsKey(String key) {
        try {
            return getTable().containsKey(key);
        } catch(Exception ex) {
            return false;
        }
    }
    
    private Hashtable getTable() throws Exception {
        if (table == null) {
            table = loadTable();
        }
        return table;
    }

    protected Hashtable loadTable() throws Exception {
        String name = resolveName();
        // Checking the cache first lets instances with the same base name and variant share one
        // parsed table.
        Hashtable table = (Hashtable) cache.get(name);
        if (table == null) {
            table = (Hashtable) new ResourceParser(
                    new BufferedDataSource(new ResourceDataSource(name),
                            2048), new HashtableBuilder(
                            null, consumer)).parse();
            cache.put(name, table);
        }
        return table;
    }
    
    protected String resolveName() {
        // Without a valid variant, the base name is used unchanged.
        if (!StringTools.isValidString(variant)) {
            return baseName;
        }
        
        int idx = baseName.lastIndexOf('.');
        // With no dot or only a leading dot, an underscore and the variant are appended: "texts"
        // with variant "de" gives "texts_de". Otherwise, the variant is inserted directly before
        // the last dot.
        return (idx == -1 || idx == 0) 
                        ? baseName+"_"+variant
                        : baseName.substring(0, idx)+variant+baseName.substring(idx);
    }
}
