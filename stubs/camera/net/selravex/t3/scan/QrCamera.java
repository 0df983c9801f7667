// Stand-in for the phone's camera with its QR decoder (a device): the open scan screen listens
// here, and whoever plays the camera (the phone console's `scan <text>`) hands it the decoded text.
package net.selravex.t3.scan;

public final class QrCamera {
    private static ScanningResultListener listener;

    private QrCamera() {
    }

    public static synchronized void open(ScanningResultListener l) {
        listener = l;
    }

    public static synchronized void close(ScanningResultListener l) {
        if (listener == l) listener = null;
    }

    /** Returns false when no scan screen is open. */
    public static synchronized boolean scan(String text) {
        if (listener == null) return false;
        listener.onScanned(text);
        return true;
    }
}
