/*
 * Device stand-in for the Bixolon printer SDK's jpos.POSPrinter, which no registry serves: no
 * printer is reached. open finds the logical name among the entries BXLConfigLoader saved; the
 * print calls fail unless the printer is open, claimed and enabled, and write what they would
 * print to the log, tag POSPrinter. The paper is 576 dots wide.
 */
package jpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import com.bxl.config.editor.BXLConfigLoader;

public class POSPrinter {
    private static final String TAG = "POSPrinter";
    private final Context context;
    private String address;
    private boolean claimed;
    private boolean deviceEnabled;
    private boolean asyncMode;

    public POSPrinter(Context context) {
        this.context = context;
    }

    public void open(String logicalName) throws JposException {
        for (BXLConfigLoader.Entry entry : new BXLConfigLoader(context).getEntries()) {
            if (entry.getLogicalName().equals(logicalName)) {
                address = entry.getAddress();
                return;
            }
        }
        throw new JposException("No entry saved for " + logicalName);
    }

    public void claim(int timeout) throws JposException {
        if (address == null) {
            throw new JposException("The printer is not open");
        }
        claimed = true;
    }

    public boolean getDeviceEnabled() {
        return deviceEnabled;
    }

    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        if (!claimed) {
            throw new JposException("The printer is not claimed");
        }
        this.deviceEnabled = deviceEnabled;
    }

    public boolean getAsyncMode() {
        return asyncMode;
    }

    public void setAsyncMode(boolean asyncMode) {
        this.asyncMode = asyncMode;
    }

    public int getRecLineWidth() {
        return 576;
    }

    public void printNormal(int station, String data) throws JposException {
        checkReady();
        Log.i(TAG, data);
    }

    public void printBitmap(int station, Bitmap bitmap, int width, int alignment) throws JposException {
        checkReady();
        Log.i(TAG, "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public void close() throws JposException {
        if (address == null) {
            throw new JposException("The printer is not open");
        }
        address = null;
        claimed = false;
        deviceEnabled = false;
    }

    private void checkReady() throws JposException {
        if (!claimed || !deviceEnabled) {
            throw new JposException("The printer is not claimed and enabled");
        }
    }
}
