/*
 * Holds one visitor's server-side state: a language choice, case-insensitive maps of string values
 * and objects, a permission set, scratch recordsets, a pending message dialog and cached
 * persistent values. Each put or add on these collections, and each setter, calls an empty
 * protected hook that a subclass can override to react or to save the change.
 * restorePersistentValue supplies values that are not yet cached. register and forget hand the
 * session to Sessions, which assigns or clears the id, and getSession finds the session for a
 * request through its cookie.
 */
package eu.prideno.wwwsrv.sessions;

import eu.prideno.common.files.StringList;
import eu.prideno.common.sdb.DynamicRecordset;
import eu.prideno.wwwsrv.BaseHttpExchange;
import eu.prideno.wwwsrv.annotations.Published;

import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class BaseSession {

    /**
     * Stays null until register runs; Sessions writes it directly, and a null id marks the session
     * as not registered.
     */
    String id = null;

    private String languageSymbol = null;
    /**
     * With notify false the symbol is stored without calling languageChanged.
     */
    public void changeLanguage(String symbol, boolean notify)
    { languageSymbol = symbol;
        if (notify)
            languageChanged(symbol);
    }
    public String getLanguageSymbol()
    { return languageSymbol; }
    protected void languageChanged(String symbol)
    {}

    protected void sessionValueChanged(String key, String newValue)
    {}
    /**
     * Keys compare ignoring case, so "Lang" and "lang" are one entry; the put override stores
     * first, then fires the hook with the new value and returns the previous one.
     */
    private NavigableMap<String, String> sessionValues = new ConcurrentSkipListMap<>(String::compareToIgnoreCase)
    { @Override
        public String put(String key, String value)
        { String result = super.put(key, value);
            sessionValueChanged(key, value);
            return result;
        }
    };
    public NavigableMap<String, String> getSessionValues()
    { return sessionValues; }

    protected void sessionObjectChanged(String key, Object newObject)
    {}
    private transient NavigableMap<String, Object> sessionObjects = new ConcurrentSkipListMap<>(String::compareToIgnoreCase)
    { @Override
        public Object put(String key, Object value)
        { Object result = super.put(key, value);
            sessionObjectChanged(key, value);
            return result;
        }
    };
    public NavigableMap<String, Object> getSessionObjects() {
        return this.sessionObjects;
    }

    protected void sessionPermissionAdded(String key)
    {}
    /**
     * The hook fires after every add, even when the permission was already present and add returns
     * false.
     */
    private NavigableSet<String> sessionPermissions = new ConcurrentSkipListSet<String>(String::compareToIgnoreCase)
    { @Override
        public boolean add(final String key)
        { boolean b = super.add(key);
            sessionPermissionAdded(key);
            return b;
        }
    };
    public NavigableSet<String> getSessionPermissions() {
        return this.sessionPermissions;
    }

    // creates an empty recordset on first access to a key
    private transient NavigableMap<String,DynamicRecordset> temporaryRecordsets = new ConcurrentSkipListMap<String, DynamicRecordset>(String::compareToIgnoreCase)
    {
        @Override
        public synchronized DynamicRecordset get(Object key) {
            DynamicRecordset v = super.get(key);
            if ( v == null )
            { v = new DynamicRecordset();
                put((String)key, v );
            }
            return v;
        }
    };

    public NavigableMap<String,DynamicRecordset> getTemporaryRecordsets() {
        return temporaryRecordsets;
    }

    @Published
    public String getId() {
        return this.id;
    }

    public final void register()
    { if ( this.id != null ) return;
        Sessions.registerSession(this);
    }
    public final void forget()
    { if ( this.id == null ) return;
        // The id is cleared only after Sessions has used it to remove the local and Redis entries.
        Sessions.forgetSession(this);
        this.id = null;
    }

    public static BaseSession getSession(BaseHttpExchange he )
    {
        // Splits the Cookie header at "; " and reads the cookie named session_id_ plus the local
        // port, e.g. session_id_8080 on port 8080, so servers on different ports keep separate
        // sessions.
        StringList sl = new StringList();
        sl.setBreakLine("; ");
        String cookie = he.getRequestHeaders().get("Cookie");
        if ( cookie != null )
            sl.setText(cookie);
        String sessionId = sl.getValue("session_id_"+he.getLocalAddress().getPort());
        if ( sessionId == null || sessionId.isEmpty() )
            return null;
        // Yields null when the id is known neither locally nor in Redis.
        return Sessions.validateSession(sessionId,he.getWebServer());
    }

    String dialogMessageTitle = null;
    String dialogMessageText = null;
    String dialogMessageIcon = null;

    public void setMessageDialog(String title, String msg, String icon )
    { dialogMessageIcon = icon;
        dialogMessageText = msg;
        dialogMessageTitle = title;
    }
    public void resetMessageDialog()
    { dialogMessageIcon = null;
        dialogMessageText = null;
        dialogMessageTitle = null;
    }
    @Published
    public String getDialogMessageTitle()
    { return dialogMessageTitle; }
    @Published
    public String getDialogMessageText()
    { return dialogMessageText; }
    @Published
    public String getDialogMessageIcon()
    { return dialogMessageIcon; }

    @Override
    public String toString() {
        // Shows only the first and last four characters of the id; with the 96-character ids
        // Sessions creates, 88 characters stay hidden.
        return getClass().getSimpleName()+" "+id.substring(0,4)+"***"+id.substring(id.length()-4);
    }

    public boolean hasPermission(String permissionPath)
    { return sessionPermissions.contains(permissionPath); }
    public boolean hasPermission(String permissionPath, String args)
    { return sessionPermissions.contains(permissionPath) || sessionPermissions.contains(permissionPath+"::"+args); }
    public boolean addPermission(String permissionPath)
    { return sessionPermissions.add(permissionPath); }

    /**
     * Cache keyed by filePath + "::" + dataPath, ignoring case, and guarded by its own monitor
     * rather than the session.
     */
    private final TreeMap<String, String> persistentValues = new TreeMap<>(String::compareToIgnoreCase);

    public void updatePersistentValue(String filePath, String dataPath, String value)
    {
        synchronized (persistentValues)
        { String previousValue = persistentValues.put(filePath + "::" + dataPath, value);
            // Objects.equals treats two nulls as equal, so re-storing an unchanged value, null
            // included, skips the hook.
            if ( Objects.equals(value, previousValue) )
                return;
            updatedPersistentValue(filePath, dataPath, value);
        }
    }

    public String getPersistentValue(String filePath, String dataPath)
    {
        synchronized (persistentValues)
        { String key = filePath + "::" + dataPath;
            // containsKey rather than a null check, so a null returned by restorePersistentValue
            // is cached and not restored again.
            if ( persistentValues.containsKey(key) )
                return persistentValues.get(key);
            String value = restorePersistentValue(filePath, dataPath);
            persistentValues.put(key, value);
            return value;
        }
    }
    protected void updatedPersistentValue(String filePath, String dataPath, String value)
    {}
    /**
     * By default nothing is restored, so unknown values read as null.
     */
    protected String restorePersistentValue( String filePath, String dataPath )
    { return null; }
}
