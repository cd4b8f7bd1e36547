/*
 * Abstract JRE web server for an application stored under a base resource path, derived from a
 * package as /pkg/path/www/. defineRoutes registers cached static handlers for gfx, lib, style,
 * script and themes, then the action handler and any caller-supplied routes, and finally a dynamic
 * file handler under "~/". beforeOpen reads the language list and each language file once and
 * caches the translators. Until that cache exists, the translator and language getters defer to
 * the base class.
 */
package eu.prideno.wwwsrv.impl.jre;

import eu.prideno.common.files.StringList;
import eu.prideno.common.files.StringListDuplicateAction;
import eu.prideno.common.files.StringListEmptyValueAction;
import eu.prideno.common.logging.Log;
import eu.prideno.wwwsrv.ActionHandler;
import eu.prideno.wwwsrv.AddContext;
import eu.prideno.wwwsrv.BaseTranslator;
import eu.prideno.wwwsrv.ErrorHandlerIntf;
import eu.prideno.wwwsrv.HandlerClassRepository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

public abstract class JrePreparedWebServer extends JreWebServer {

    /**
     * This is null when the server is built from a null package, and then no static, dynamic or
     * language-file translators are set up.
     */
    final protected String basePackagePath;

    @Override
    public List<File> getSourceDebugDirectories() {
        return debugSourceDirectories;
    }

    public JreDynamicFileHandler getDynamicFileHandler() {
        return dynamicFileHandler;
    }

    /**
     * Assigned only in defineRoutes, so it is null before routes are defined or when
     * basePackagePath is null.
     */
    protected JreDynamicFileHandler dynamicFileHandler = null;

    /**
     * The same list instance is returned by getSourceDebugDirectories and passed to the dynamic
     * file handler.
     */
    protected final List<File> debugSourceDirectories = new ArrayList<>();

    public JrePreparedWebServer(String basePackagePath) {
        this.basePackagePath = basePackagePath;
        // This overridable method is called from the constructor, so a subclass override runs
        // before the subclass's own fields are initialized.
        preDefineSourcePaths();
    }

    public JrePreparedWebServer(Package pck) {
        this(getRootPath(pck));
    }

    private static String getRootPath(Package pck) {
        if (pck == null) {
            return null;
        }
        // For example, package com.example gives "/com/example/www/". The unnamed package's empty
        // name would give "//www/", and replacing "//" turns that into "/www/".
        return ("/" + pck.getName().replace(".", "/") + "/www/").replace("//", "/");
    }

    private Consumer<AddContext> additionalRoutes;

    public void setAdditionalRoutes(Consumer<AddContext> additionalRoutes) {
        this.additionalRoutes = additionalRoutes;
    }

    @Override
    protected void defineRoutes(AddContext ac) {
        if (basePackagePath != null) {
            // The max-age values are 86400 seconds (one day) for gfx, 31536000 (365 days) for lib,
            // and 3600 (one hour) for style, script and themes.
            ac.add(new JreStaticFileHandler(basePackagePath, "gfx/", "~/gfx/", 86400, false));
            ac.add(new JreStaticFileHandler(basePackagePath, "lib/", "~/lib/", 31536000, false));
            ac.add(new JreStaticFileHandler(basePackagePath, "style/", "~/style/", 3600, false));
            ac.add(new JreStaticFileHandler(basePackagePath, "script/", "~/script/", 3600, false));
            ac.add(new JreStaticFileHandler(basePackagePath, "themes/", "~/themes/", 3600, false));
        }

        ac.add(new ActionHandler("~/action/"));
        if (additionalRoutes != null) {
            additionalRoutes.accept(ac);
        }
        if (basePackagePath != null) {
            // The "~/" dynamic handler is registered last, after the more specific static, action
            // and caller routes.
            ac.add(dynamicFileHandler = new JreDynamicFileHandler(debugSourceDirectories, basePackagePath, "~/"));
        }
    }

    @Override
    protected ErrorHandlerIntf defineErrorHandler() {
        return new JreErrorHandler(basePackagePath);
    }

    public String getBasePackagePath() {
        return basePackagePath;
    }

    @Override
    protected void listClasses(HandlerClassRepository classes) throws Exception {
        throw new UnsupportedOperationException("Not supported.");
    }

    /**
     * These caches are filled by beforeOpen and stay null until then.
     */
    Map<String, String> cachedLanguageMap = null;
    Map<String, JrePreparedTranslator> cachedTranslatorMap = null;
    JrePreparedTranslator[] cachedTranslators = null;

    @Override
    public void beforeOpen() {
        try {
            loadLanguages();
            if (cachedLanguageMap != null && basePackagePath != null) {
                // Keys compare ignoring case, so getTranslator("EN") finds a translator stored as
                // "en".
                cachedTranslatorMap = new TreeMap<>(String::compareToIgnoreCase);

                for (Map.Entry<String, String> entry : cachedLanguageMap.entrySet()) {
                    InputStream stream = JreDebuggableStaticFile.openFileStream(debugSourceDirectories, basePackagePath + "lang/" + entry.getKey() + ".lang", true);
                    // A language with no file gets no translator; a single such language is noted.
                    if (stream == null && cachedLanguageMap != null && cachedLanguageMap.size() == 1) {
                        Log.info("Only the default language " + "\"" + String.join(", ", cachedLanguageMap.values()) + "\"" + " is defined and no language files found");
                    } else if (stream != null) {
                        cachedTranslatorMap.put(entry.getKey(), new JrePreparedTranslator(entry.getKey(), entry.getValue(), stream));
                    }
                }
                // The array follows the TreeMap's case-insensitive key order. If a translator
                // constructor throws, control jumps to the catch before this point, so the array
                // stays null while the partly filled map is still used.
                cachedTranslators = new JrePreparedTranslator[cachedTranslatorMap.size()];
                int i = 0;
                for (JrePreparedTranslator value : cachedTranslatorMap.values()) {
                    cachedTranslators[i] = value;
                    i++;
                }

            }

        } catch (IOException ex) {
            Log.error("Error while loading language list", ex);
        }

    }

    @Override
    public BaseTranslator getTranslator(String langSymbol) {
        // A missing symbol in the built map returns null; there is no fallback to the base class
        // for it.
        if (cachedTranslatorMap == null) {
            return super.getTranslator(langSymbol);
        }
        return cachedTranslatorMap.get(langSymbol);
    }

    @Override
    public BaseTranslator[] getTranslators() {
        if (cachedTranslators == null) {
            return super.getTranslators();
        }
        return cachedTranslators;
    }

    @Override
    public Map<String, String> getSupportedLanguagesMap() throws IOException {
        if (cachedLanguageMap != null) {
            return cachedLanguageMap;
        }
        return super.getSupportedLanguagesMap();
    }

    /**
     * The list lang/accept-public.list supplies language symbols and names. Each symbol selects
     * the file lang/<symbol>.lang, and each name is passed to that translator. A missing or empty
     * list falls back to the base class's map, and entries with empty values are dropped by the
     * Ignore option.
     */
    private void loadLanguages() throws IOException {
        StringList sl = new StringList();

        try (InputStream is = JreDebuggableStaticFile.openFileStream(debugSourceDirectories, basePackagePath + "lang/accept-public.list", true)) {
            if (is == null) {
                cachedLanguageMap = super.getSupportedLanguagesMap();
                return;
            }
            sl.loadFromStream(is);
        }
        if (sl.isEmpty()) {
            cachedLanguageMap = super.getSupportedLanguagesMap();
            return;
        }

        cachedLanguageMap = sl.map(StringListDuplicateAction.Replace, StringListEmptyValueAction.Ignore, true);

    }

    protected void preDefineSourcePaths() {
        // This relative path resolves against the process's working directory.
        debugSourceDirectories.add(new File("src"));
    }

}
