/*
 * Device stand-in for the Bixolon printer SDK's BXLConfigLoader, which no registry serves: keeps
 * the printers' entries (logical name and Bluetooth address) in a file among the app's files,
 * where jpos.POSPrinter's stand-in looks them up on open.
 */
package com.bxl.config.editor;

import android.content.Context;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BXLConfigLoader {
    private static final String FILE = "bxl_entries.properties";
    private final Context context;
    private final Properties entries = new Properties();

    public BXLConfigLoader(Context context) {
        this.context = context;
        try (InputStream in = context.openFileInput(FILE)) {
            entries.load(in);
        } catch (IOException e) {
            // No entry saved yet.
        }
    }

    public List<Entry> getEntries() {
        List<Entry> list = new ArrayList<>();
        for (String name : entries.stringPropertyNames()) {
            list.add(new Entry(name, entries.getProperty(name)));
        }
        return list;
    }

    public void addEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
        entries.setProperty(logicalName, address);
    }

    public void removeEntry(String logicalName) {
        entries.remove(logicalName);
    }

    public void saveFile() throws IOException {
        try (OutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            entries.store(out, null);
        }
    }

    public static class Entry {
        private final String logicalName;
        private final String address;

        Entry(String logicalName, String address) {
            this.logicalName = logicalName;
            this.address = address;
        }

        public String getLogicalName() {
            return logicalName;
        }

        public String getAddress() {
            return address;
        }
    }
}
