package eu.prideno.wwwsrv;

import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.utils.StringUtils;
import eu.prideno.wwwsrv.annotations.Published;
import eu.prideno.wwwsrv.sessions.BaseSession;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/**
 * TreeMap containing key-value pairs used for PageScript template formatting. + server variables and session data provider
 */
public class DataValues extends TreeMap<String, String> {

    /**
     * With the no-argument constructor both are null, so session-based keys throw a
     * RuntimeException. Only stored keys are then safe to read.
     */
    private final BaseSession session;
    private final BaseHttpExchange httpExchange;

    private int designTimeLine;
    private File designTimeFile;
    private StringList designTimeList;
    private int designTimeStart;
    private int designTimeEnd;
    /**
     * Holds the line rewritten by the last @{lang:new...}. setDesignTimePosition resets it to
     * null.
     */
    String updatedLine = null;

    /**
     * Common option keys
     */
    public final static String LANG_PREFIX = "lang:";
    public final static String HTTP_SESSION_VALUES = "http:session:values:";
    public final static String HTTP_SESSION_PERSISTENT = "http:session:persistent:";
    public final static String HTTP_SESSION_PERMISSION = "http:permission:";
    public final static String HTTP_SESSION = "http:session:";
    
    /**
     * Create an empty case-insensitive TreeMap without a session or an HTTP exchange to provide additional values.
     */
    public DataValues() {
        super(String::compareToIgnoreCase);
        session = null;
        httpExchange = null;
    }
    
    /**
     * Create an empty case-insensitive TreeMap that will pass user request to provide additional values, so
     * <code>@{http:session:}</code> value can get the session data.
     * 
     * @param session The session object related to the same HTTP request.
     * @param httpExchange The client-server exchange needed to resolve default language and translation code.
     */
    public DataValues(BaseSession session, BaseHttpExchange httpExchange) {
        super(String::compareToIgnoreCase);
        this.session = session;
        this.httpExchange = httpExchange;
    }

    /**
     * Add new translator entry shared by all translators.
     * Called as the page script processor calls {@link DataValues#get(java.lang.Object)} when <code>@{lang:new...}</code>
     * is encountered.
     * 
     * @param value The word or phrase to be translated.
     */
    private void newTranslatorEntry(String value) {
        // Returns silently when no design-time list is set or the line index lies past its end.
        if(designTimeList == null || designTimeList.count() <= designTimeLine)
            return;
        String line = designTimeList.get(designTimeLine);
        // The line must contain exactly "@{lang:new" at designTimeStart, with at least one more
        // character after it.
        if(designTimeStart + 10 >= line.length() || !line.substring(designTimeStart, designTimeStart + 10).equals("@{lang:new"))
            return;
        BaseTranslator enTranslator = httpExchange.webServer.getTranslator("en");
        if(enTranslator == null) {
            Log.warning("No default translator found");
            return;
        }
        String symbol;
        do { // Generate random hex string and check if it's free in the English translation
            // Draws new symbols until the English translator returns null for one, so the symbol
            // is unused in that language.
            symbol = StringUtils.secureRandomHex(3);
        } while(enTranslator.translate(symbol) != null);

        StringBuilder sb = new StringBuilder();
        // Replaces designTimeStart..designTimeEnd inclusive. In "a @{lang:new Hi} b" with start 2
        // and end 15, the result is "a @{lang:SYMBOL} b".
        if(designTimeStart > 0)
            sb.append(line.substring(0, designTimeStart));
        sb.append("@{" + LANG_PREFIX + symbol + "}");
        if(designTimeEnd < line.length())
            sb.append(line.substring(designTimeEnd + 1));
        // Every translator gets the source phrase as its value, so all languages show it until it
        // is translated.
        for(BaseTranslator translator : httpExchange.webServer.getTranslators())
            translator.define(symbol, value);
        updatedLine = sb.toString();
        // The in-memory list is changed first. A failed save is only logged and the change stays
        // in memory.
        designTimeList.set(designTimeLine, updatedLine);
        try {
            designTimeList.saveToFile(designTimeFile);
        } catch (IOException ex) {
            Log.warning("Error while updating gx translation in design time", ex);
        }
    }

    /**
     * Send the <code>Recordset</code> data to <code>PageScript</code> templates as a
     * collection of data.
     *
     * @param rs The <code>Recordset</code> variable containing the resulting data.
     * @param scope The prefix (a valid variable or constant name) to receive the collection data.
     * @param data The target <code>DataValues</code> instance to receive the data.
     */
    void provideRecordsetData(Recordset rs, String scope, DataValues data) {
        if(rs == null)
            return;

        // With scope "users" the count goes under "users:$$count" and fields under
        // "users:FIELD:ROW". The row number comes from rs.getRowIndex().
        String countKey = scope + ":" + "$$count";
        String countValue = String.valueOf(rs.getRowCount());

        data.put(countKey, countValue);

        rs.first();
        while (!rs.eof()) {
            for(int i = 0; i < rs.getFieldCount(); i ++) {
                data.put(scope + ":" + rs.getFieldName(i) + ":" + String.valueOf(rs.getRowIndex()), rs.getValue(i));
            }
            rs.next();
        }
    }

    /**
     * Builder of an inline collection of records stored in this map under the <code>name:key:row</code> keys, with
     * the record count stored under <code>name:$$count</code>.
     */
    public class DataValueCollection {

        /**
         * Stays -1 until addRecord(). The stored count is always rowId + 1; two addRecord() calls
         * give "2" and rows 0 and 1.
         */
        int rowId = -1;
        String name;

        /**
         * Start a new empty collection.
         *
         * @param name The base name of the collection - the collection scope.
         */
        public DataValueCollection(String name) {
            this.name = name;
            // Creating a collection with a used name resets its count to "0". Row keys from
            // earlier use remain in the map.
            put(name + ":$$count", "0");
        }

        /**
         * Set the value for the specific key in the current record.
         *
         * @param key The key name that is the middle part of the <code>name:key:row</code> key.
         * @param value The value to set for the <code>name:key:row</code> key.
         * @return <em>This</em> instance to continue appending values to the collection (returns <code>this</code>).
         */
        public DataValueCollection set(String key, String value) {
            if(rowId < 0)
                throw new RuntimeException("No record created yet. Use 'addRecord'");
            put(name + ":" + key + ":" + String.valueOf(rowId), value);
            return this;
        }

        /**
         * Add another record to the current collection.
         * 
         * @return <em>This</em> instance to continue appending values to the collection (returns <code>this</code>).
         */
        public DataValueCollection addRecord() {
            rowId ++;
            put(name + ":" + "$$count", String.valueOf(rowId + 1));
            return this;
        }
    }

    /**
     * Start a new collection of repeated templates.
     *
     * @param name The name of the collection - the prefix that is reserved and used to send the records of
     * the collection.
     * @return The
     * {@link DataValueCollection}
     * instance to set values to the collection.
     */
    public DataValueCollection inlineCollection(String name) {
        return new DataValueCollection(name);
    }

    /**
     * Set the new integer value in this map as a String (corresponds to <code>put(String, String)</code>, but handles integers).
     * 
     * @param key The name of the value.
     * @param value The value to set.
     */
    public void put(String key, int value) {
        put(key, "" + value);
    }

    /**
     * Set the new boolean value in this map as a String (corresponds to <code>put(String, String)</code>, but handles booleans).
     * 
     * @param key The name of the value.
     * @param value The value to set.
     */
    public void put(String key, boolean value) {
        put(key, value ? "true" : "false");
    }
    
    /**
     * Retrieves the value stored in <em>this</em> map for <code>key</code> or tries to find the value provided from the
     * session or from translation dictionaries.
     * <p>
     * This provides the following data not set in the map: 
     * {@code  http:session:values:, http:session:persistent:, http:session:class, http:permission:PERM, lang:, lang:selected:(symbol, name), lang:list:
     * }
     * and other session properties published by the {@code get*} and {@code is*} methods ({@code http:session:NAME}).
     * If the value isn't found, this returns <code>null</code>.
     * 
     * @param key The key for the value stored in this map.
     * @return The value stored in this map or the value retrieved from the server data or <code>null</code> if the key is not found.
     */
    @Override
    public String get(Object key) {
        String keyString;
        if(key == null) {
            keyString = "null";
        } else if (key instanceof String) {
            keyString = (String) key;
        } else {
            keyString = key.toString();
        }
        
        String value = super.get(key);
        if(value == null) {
            // A stored value always wins over a computed one. The specific http:session: prefixes
            // must be checked before the general HTTP_SESSION prefix, which would otherwise match
            // them.
            if(keyString.startsWith(LANG_PREFIX))
                return provideLanguageSupportValue(keyString.substring(LANG_PREFIX.length()));
            if(keyString.startsWith(HTTP_SESSION_VALUES))
                return provideSessionValue(keyString.substring(HTTP_SESSION_VALUES.length()));
            if(keyString.startsWith(HTTP_SESSION_PERMISSION))
                return provideSessionPermission(keyString.substring(HTTP_SESSION_PERMISSION.length()));
            if(keyString.startsWith(HTTP_SESSION_PERSISTENT))
                return provideSessionPersistentValue(keyString.substring(HTTP_SESSION_PERSISTENT.length()));
            if(keyString.equals(HTTP_SESSION + "class"))
                return session.getClass().getSimpleName();
            if(keyString.startsWith(HTTP_SESSION))
                    return provideSessionProperty(keyString.substring(HTTP_SESSION.length()));
            if(keyString.endsWith("::group"))
                return null; //Return null for unspecified group values

            return null;
        }
        return value;
    }

    /**
     * Perform the action on all values of this map together with the values provided by the session, sorted by key.
     * Only allowed in the design mode.
     * 
     * @param action The lambda expression that uses the provided BiConsumer parameters <code>act(String key, String value)</code>.<br>
     * Example: {@code map.forEach((k, v) -> System.out.println("Found data value: " + k + " = " + v));}
     */
    @Override
    public void forEach(BiConsumer<? super String, ? super String> action) {
        // Throws outside design mode even when the map holds only stored entries, because the
        // session entries are always built.
        Stream.concat(entrySet().stream(), buildDesignTimeKeySet()).sorted((o1, o2) -> o1.getKey().compareToIgnoreCase(o2.getKey())).forEachOrdered(t -> action.accept(t.getKey(), t.getValue()));
    }
    
    /**
     * Returns the value from the session value map referred by the name.
     *
     * @param key The key of the value.
     * @return The value String for <code>key</code> in the session value map.
     */
    private String provideSessionValue(String key) {
        if(session != null)
            return session.getSessionValues().get(key);
        throw new RuntimeException("Session object isn't accessible");
    }

    /**
     * Returns "1" if the session has the requested permission or null if the current session doesn't have this permission.
     *
     * @param key The name of the permission.
     * @return "1" or <code>null</code>.
     */
    private String provideSessionPermission(String key) {
        if(session != null)
            return session.hasPermission(key) ? "1" : null;
        throw new RuntimeException("Session object isn't accessible");
    }

    /**
     * Returns the value stored in the session as a persistent value. The session must implement the
     * <code>PersistentSession</code> interface.
     *
     * @param key The unique name of the value to read from the permanent storage.
     * @return The value String of the persistent value if exists or null if not found for this session.
     */
    private String provideSessionPersistentValue(String key) {
        // This also throws when there is no session at all.
        if(session != null && session instanceof PersistentSession) {
            PersistentSession ps = (PersistentSession) session;
            return ps.getPersistent(key);
        }
        throw new RuntimeException("Session doesn't implement the PersistentSession interface");
    }

    String selectedLanguageSymbol = null;
    String selectedLanguageName = null;
    BaseTranslator selectedTranslator = null;

    /**
     * Check and fill <code>selectedLanguageSymbol</code>, <code>selectedLanguageName</code> and <code>selectedTranslator</code> based on
     * session or <code>Accept-Language</code> client HTTP request header.
     */
    private void checkSelectedTranslator() {
        // The choice is made once per instance, and later language changes in the session are not
        // seen. If nothing was selected, the search runs again on the next call.
        if(selectedTranslator != null)
            return;
        
        Map<String, String> supportedLanguagesMap = null;
        try {
            supportedLanguagesMap = httpExchange.webServer.getSupportedLanguagesMap();
        } catch (IOException ex) {
            Log.warning("Could not read the supported languages", ex);
        }
        if(supportedLanguagesMap == null)
            return;

        String symbol = null;
        if(session != null) {
            synchronized (session) {
                symbol = session.getLanguageSymbol();
            }
            if(symbol == null)
                symbol = getBestLanguage(supportedLanguagesMap);
        } else {
            symbol = getBestLanguage(supportedLanguagesMap);
        }

        // A symbol missing from the supported map leaves all three selection fields null.
        if(symbol != null && supportedLanguagesMap.containsKey(symbol)) {
            selectedLanguageName = supportedLanguagesMap.get(symbol);
            selectedLanguageSymbol = symbol;
            selectedTranslator = httpExchange.webServer.getTranslator(symbol);
        }
    }

    /**
     * Provide language support values:
     * <ul>
     * <li>lang:selected:symbol/name - the selected preferred language symbol or name
     * <li>lang:list:symbol/name:i - list of all supported language symbols or/and names by index
     * <li>lang:this string or phrase here - the phrase to be translated
     * </ul>
     * The language is taken from the session and, if not set there, from the <code>Accept-Language</code> header of the request.
     *
     * @param key The key of the language support value.
     * @return The value String for <code>key</code> in the language session map if present.
     */
    private String provideLanguageSupportValue(String key) {
        if(key.startsWith("selected:")) {
            checkSelectedTranslator();
            key = key.substring("selected:".length()); // symbol or name
            // The ":0" forms are accepted because templates append a record index, as also
            // stripped below.
            if(key.equalsIgnoreCase("symbol") || key.equalsIgnoreCase("symbol:0"))
                return selectedLanguageSymbol;
            if(key.equalsIgnoreCase("name") || key.equalsIgnoreCase("name:0"))
                return selectedLanguageName;
            return null;
        }
        if(key.startsWith("list:")) {
            key = key.substring("list:".length()); // symbol or name
            BaseTranslator[] translators = httpExchange.webServer.getTranslators();
            // "lang:list:$$count" is the number of translators. "lang:list:name:1" is the second
            // translator's name.
            if(key.equals("$$count"))
                return "" + translators.length;

            String[] kv = key.split(":");
            if(kv.length != 2)
                return null;

            try {
                int index = Integer.parseInt(kv[1]);
                if(kv[0].equalsIgnoreCase("symbol"))
                    return translators[index].getSymbol();
                if(kv[0].equalsIgnoreCase("name"))
                    return translators[index].getName();
                return null;
            } catch(Exception ex) {
                return null;
            }
        }
        // In design mode "lang:new Hello" registers "Hello" under a new symbol and renders it as
        // given.
        if(key.startsWith("new") && httpExchange.webServer.designMode && designTimeFile != null) { //Design mode
            key = key.substring(3).trim();
            if(key.endsWith(":0"))
                key = key.substring(0, key.length() - 2);
            newTranslatorEntry(key);
            return key;
        }
        if(key.endsWith(":0")) //Strip the record index suffix
            key = key.substring(0, key.length() - 2);
        checkSelectedTranslator();
        return selectedTranslator == null ? null : selectedTranslator.translate(key);
    }

    /**
     * Try to get the best supported language from the <code>Accept-Language</code> request header, falling back
     * to the first translator.
     */
    private String getBestLanguage(Map<String, String> supportedLanguagesMap) {
        String acceptedLanguages = httpExchange.requestHeaders.get("Accept-Language");
        if(acceptedLanguages != null) {
            String[] langs = acceptedLanguages.split(",");
            for(String lang : langs) {
                // "de-AT;q=0.8" becomes "de". The first supported entry in header order wins, and
                // the q weights are ignored.
                String k = lang.split(";", 2)[0].trim(); // Drop the quality value
                if(k.contains("-")) {
                    k = k.split("-", 2)[0];
                }
                if(supportedLanguagesMap.containsKey(k))
                    return k;
            }
        }
        BaseTranslator[] list = httpExchange.webServer.getTranslators();
        if(list == null || list.length == 0)
            return null;
        // This symbol may be absent from the supported map, in which case no language gets
        // selected.
        return list[0].getSymbol();
    }
    
    TreeMap<String, Method> sessionProperties = null;
    
    /**
     * Provide a published <code>get*</code> or <code>is*</code> property of the session class. The method is invoked on the
     * <code>session</code> object every time the template accesses the property. If the property value is a <code>Map</code>,
     * the second part of the key selects the map entry.
     * 
     * @param key The name part of the scoped key.
     * @return The String value of the property sent to the template or <code>null</code> if the property doesn't exist.
     */
    private String provideSessionProperty(String key) {
        // Unlike the other session keys, a missing session is logged and yields null instead of
        // throwing.
        if(session == null) {
            Log.warning("Session not present to feed session value http:session:" + key);
            return null;
        }
        if(sessionProperties == null) // Dynamic scanning as soon as the first property needs to be accessed
            scanSessionForProperties();
        
        // "Roles:admin" reads property "Roles" and, if it returns a Map, its "admin" entry. A
        // missing entry renders as the text "null".
        String[] nameScope = key.split(":", 3); //Name, method scope and param
        key = nameScope[0];
        String scope = nameScope.length > 1 ? nameScope[1] : null;
        try {
            Method m = sessionProperties.get(nameScope[0]);
            if(m == null)
                return null;
            // The getter is invoked on every access. Its value is never cached.
            Object v = m.invoke(session);
            if(v == null)
                return null;
            if(v instanceof Map)
                return String.valueOf( ((Map) v).get(scope) );
            return "" + v;
        } catch (Exception ex) {
            throw new RuntimeException("Published session property '" + key + "' is inaccessible - " + httpExchange.getDocument(), ex);
        }
    }

    void setDesignTimeList(StringList list) {
        // Other list types are ignored and leave any previous list in place.
        if(!(list instanceof FileBasedStringList))
            return;
        designTimeList = list;
        if(httpExchange.webServer.designMode && list instanceof FileBasedStringList) {
            designTimeFile = ((FileBasedStringList) list).getFile();
        } else {
            designTimeFile = null;
        }
    }

    void setDesignTimePosition(int line, int start, int end) {
        designTimeLine = line;
        designTimeStart = start;
        designTimeEnd = end;
        updatedLine = null;
    }
    
    /**
     * Scan the session object for parameterless methods annotated with {@link Published} that can be read with the
     * <code>http:session:</code> prefix in page scripts.
     */
    private void scanSessionForProperties() {
        if(session != null) {
            sessionProperties = new TreeMap<>(String::compareToIgnoreCase);
            for(Method m : session.getClass().getMethods())
                if( m.isAnnotationPresent( Published.class ) && m.getParameterCount() == 0 && m.getReturnType() != null) {
                    String name = m.getName();
                    if(name.startsWith("get"))
                        name = name.substring(3);
                    else if (name.startsWith("is") && m.getReturnType() == boolean.class)
                        name = name.substring(2);
                    sessionProperties.put(name, m);
                }
        }
    }
    
    /**
     * Build a list of all values provided by the session.
     *
     * @return The stream of the key-value entries.
     */
    private Stream<Map.Entry<String, String>> buildDesignTimeKeySet() {
        if(!httpExchange.webServer.designMode) //Listing is only allowed in the design mode
            throw new RuntimeException("Listing data collection values is not allowed in server run-time mode");
        
        ArrayList<Map.Entry<String, String>> keys = new ArrayList<>();
        
        if(session != null) {
            session.getSessionValues().forEach((t, u) -> keys.add(new AbstractMap.SimpleImmutableEntry(HTTP_SESSION_VALUES + t, u)));
            session.getSessionPermissions().forEach((p) -> keys.add(new AbstractMap.SimpleImmutableEntry(HTTP_SESSION_PERMISSION + p, "1")));
            if(session instanceof PersistentSession) {
                PersistentSession ps = (PersistentSession) session;
                ps.getPersistentValues().forEach((t, u) -> keys.add(new AbstractMap.SimpleImmutableEntry(HTTP_SESSION_PERSISTENT + t, u)));
            }
            if(sessionProperties == null) // Dynamic scanning as soon as the first property needs to be accessed
                scanSessionForProperties();
            sessionProperties.forEach((t, u) -> {
                String value = "inaccessible: ";
                try {
                    // A failing getter is listed as "inaccessible: " followed by the exception
                    // class name, instead of aborting the listing.
                    value = String.valueOf( u.invoke(session) );
                } catch (Exception ex) {
                    value += ex.getClass().getName();
                }
                keys.add(new AbstractMap.SimpleImmutableEntry(HTTP_SESSION + t, value));
            });
            
        }
        
        return keys.stream();
    }
    
}
