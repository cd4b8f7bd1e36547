/*
 * Serves symbol-to-text translations read from a language stream into a StringList and a map built
 * from it. When the stream is a ReadyInputStream its file is kept, which lets define write new
 * values back and lets translate reload the file whenever its modification time differs from the
 * last one seen. Without a file the map is fixed after construction and define throws. Reads,
 * writes and reloads are synchronized on the instance, so they do not interleave.
 */
package eu.prideno.wwwsrv.impl.jre;

import eu.prideno.common.files.StringList;
import eu.prideno.common.files.StringListDuplicateAction;
import eu.prideno.common.files.StringListEmptyValueAction;
import eu.prideno.common.logging.Log;
import eu.prideno.wwwsrv.BaseTranslator;
import eu.prideno.wwwsrv.ReadyInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class JrePreparedTranslator extends BaseTranslator {
     private StringList list = null;
    private Map<String, String> map = null;
    private final File langFile;
    private final InputStream inputStream;
    private long lastMod;

    /**
     * The stream is read and closed here. lastMod stays 0, so the first translate on a file-backed
     * instance reloads the file once more.
     */
    JrePreparedTranslator(String symbol, String name, InputStream inputStream) throws IOException {
        super(symbol, name);
        this.inputStream = inputStream;
        if (inputStream instanceof ReadyInputStream) {
            this.langFile = ((ReadyInputStream) inputStream).getFile();
        } else {
            this.langFile = null;
        }
        
        this.list = new StringList();
        try (InputStream is = inputStream) {
            list.loadFromStream(is);
        }
        // Duplicate keys and empty values are handled by the Replace and AddEmpty options, the
        // same ones used on reload.
        this.map = this.list.map(StringListDuplicateAction.Replace, StringListEmptyValueAction.AddEmpty, true);

    }


    @Override
    protected synchronized void define(String symbol, String value) {

        if (langFile == null) {
            throw new RuntimeException("The lang resource is read-only");
        }
        // List and map are both updated so the value is visible at once. The save also changes the
        // file's modification time, so the next translate reloads it. A failed save is only
        // logged, leaving memory ahead of the file.
        list.setValue(symbol, value);
        map.put(symbol, value);
        try {
            list.saveToFile(langFile);
        } catch (IOException ex) {
            Log.error("Error while writing to lang file", ex);
        }
    }

    @Override
    public synchronized String translate(String symbol) {
        if (langFile != null) {
            checkUpdate();
        }
        return this.map.get(symbol);
    }

    // Reloads the language file when its modification time has changed
    private synchronized void checkUpdate() {
        long mod = langFile.lastModified();
        if (mod != this.lastMod) {
            StringList list = new StringList();

            // The new list replaces the fields only after a full load. On an IOException the old
            // map stays and lastMod is not updated, so the next translate tries again.
            try (FileInputStream is = new FileInputStream(langFile)) {
                list.clear();
                list.loadFromStream(is);
                this.map = list.map(StringListDuplicateAction.Replace, StringListEmptyValueAction.AddEmpty, true);
                this.list = list;
                lastMod = mod;
            } catch (IOException e) {
            }

        }
    }
}
