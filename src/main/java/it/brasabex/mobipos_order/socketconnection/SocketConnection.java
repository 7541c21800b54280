package it.brasabex.mobipos_order.socketconnection;

import it.brasabex.mobipos_order.models.ActivationObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One request to the POS server over TCP: connect(), one SendToServer(), disconnect(). The server
 * address of the activation is "host" or "host:port" (DEFAULT_PORT when no port is given). Each
 * message is the UTF-8 text of one JSON object followed by "\n", in both directions.
 */
public class SocketConnection {

    public static final int DEFAULT_PORT = 7777;

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 20000;

    private final ActivationObject ao;
    private Socket socket;

    public SocketConnection(ActivationObject ao) {
        this.ao = ao;
    }

    /** Opens the connection. Failures (refused, unknown host, time-out, bad port) throw IOException. */
    public void connect() throws IOException {
        String address = ao.getServerAddress() == null ? "" : ao.getServerAddress().trim();
        String host = address;
        int port = DEFAULT_PORT;
        int colon = address.indexOf(':');
        // Only one ':' means host:port; a bare IPv6 address has several.
        if (colon > 0 && colon == address.lastIndexOf(':')) {
            host = address.substring(0, colon);
            try {
                port = Integer.parseInt(address.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                throw new IOException("Porta non valida: " + address);
            }
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        socket.setSoTimeout(READ_TIMEOUT);
    }

    /**
     * Sends the request and reads one reply line. Returns null when the server closes without a
     * reply or the reply is not a JSON object; write/read failures and time-outs close the
     * connection and throw IOException.
     */
    public JSONObject SendToServer(JSONObject request) throws IOException {
        String line;
        try {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(request.toString());
            out.write("\n");
            out.flush();

            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            line = in.readLine();
        } catch (IOException e) {
            disconnect();
            throw e;
        }
        if (line == null || line.trim().length() == 0) {
            return null;
        }
        try {
            return new JSONObject(line);
        } catch (JSONException e) {
            return null;
        }
    }

    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }
}
