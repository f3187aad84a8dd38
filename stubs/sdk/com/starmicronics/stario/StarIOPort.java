// Stand-in for the Star Micronics StarIO SDK port (com.starmicronics.stario.StarIOPort).
package com.starmicronics.stario;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class StarIOPort {

    private static final Map<String, StarIOPort> PORTS = new HashMap<>();

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private boolean open;

    public static synchronized StarIOPort getPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        if (portName == null || portName.isEmpty()) {
            throw new StarIOPortException("Cannot open port " + portName);
        }
        StarIOPort port = PORTS.get(portName);
        if (port == null) {
            port = new StarIOPort();
            PORTS.put(portName, port);
        }
        port.open = true;
        return port;
    }

    public static synchronized void releasePort(StarIOPort port) throws StarIOPortException {
        port.open = false;
    }

    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        if (!open) {
            throw new StarIOPortException("Port is closed");
        }
        // Always returns a fresh status with every flag false; the StarIO SDK reads these flags
        // from the printer itself.
        return new StarPrinterStatus();
    }

    public synchronized void writePort(byte[] data, int offset, int length) throws StarIOPortException {
        if (!open) {
            throw new StarIOPortException("Port is closed");
        }
        written.write(data, offset, length);
    }

}
