/*
 * PosServerStub: a stand-in for the restaurant's POS server, the TCP server that the app reaches
 * through SocketConnection (the activation's server address, default port 7777). It replaces that
 * server so the app can be run and tested without the restaurant's installation.
 *
 * It reads rooms, tables, waiters (PINs and permissions), categories, products, prices, product
 * buttons, variants, comments and printers from one data file (stubs/pos-data.json, whose arrays
 * carry the keys that SYNCDATA sends), keeps the conti that the app sends, and answers the nine
 * *_MOBI_REQUEST requests from that state. Printers are devices and are not rebuilt: every print
 * (order ticket per printer, reprint, pre-bill, turn call, message) is written as a ticket to the
 * log file, as is one line per request.
 *
 * Framing: one request per connection, one JSON object + "\n" each way, UTF-8. Listens on
 * 127.0.0.1 only. Run alone: java stubs.pos.PosServerStub [port [dataPath [logPath]]]
 * (defaults 7777, stubs/pos-data.json, target/pos-stub.log), with org.json on the class path.
 */
package stubs.pos;

import it.brasabex.mobipos_order.socketconnection.SocketConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parses the data file once in the constructor and indexes tables, rooms, printers, products and
 * waiters by id into maps that share the parsed objects, so a table's Stato and NConto changed
 * later also appear in the next SYNCDATA reply. start() binds the socket and runs one accept
 * thread, which hands each connection to a daemon thread of its own; every request then passes
 * through the synchronized rispondi(), so the conti map, the tables and the prossimoId counter are
 * changed by one request at a time. PRINTDATA appends rows with new server ids to a conto, which
 * UPDATETAVOLO and the reprint, pre-bill and turn requests read back in ordinate() order. The
 * pre-bill sets Stato 2, while ANNULLA drops a whole conto and ANNULLAPIETANZA drops one row with
 * its V and C rows, setting Stato 0 once no conto of the table has rows left. stop() closes the
 * socket and waits for the accept thread before logging the end.
 */
public class PosServerStub {

    /** A connection that sends nothing for this long is dropped (the app's network scan only connects). */
    private static final int IDLE_TIMEOUT = 5000;

    /** The ten arrays of the SYNCDATA reply, as they are stored in the data file. */
    private static final String[] ARRAYS = {"Tavoli", "Sale", "StpComande", "Camerieri", "Prodotti",
            "Varianti", "Commenti", "Categorie", "Prezzi", "PulsantiProdotti"};

    private final JSONObject data;
    private final Path log;
    // The objects of the data file's arrays; Tavoli's are updated in place (Stato, NConto).
    private final Map<Integer, JSONObject> tavoli = new HashMap<>();
    private final Map<Integer, JSONObject> sale = new HashMap<>();
    private final Map<Integer, JSONObject> stampanti = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> prodotti = new HashMap<>();
    private final Map<Integer, JSONObject> camerieri = new HashMap<>();
    // "IdSala/IdTavolo/NConto" -> the conto's rows, in the form UPDATETAVOLO returns them.
    private final Map<String, List<JSONObject>> conti = new HashMap<>();
    private int prossimoId = 1;
    private ServerSocket server;
    private Thread accettatore;

    public PosServerStub(String dataPath, String logPath) {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
            indicizza("Tavoli", "IdTavolo", tavoli);
            indicizza("Sale", "IdSala", sale);
            indicizza("StpComande", "IdStampante", stampanti);
            indicizza("Prodotti", "Id", prodotti);
            indicizza("Camerieri", "IdCameriere", camerieri);
            log = Paths.get(logPath).toAbsolutePath();
            Files.createDirectories(log.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Data file not readable: " + dataPath, e);
        }
    }

    private void indicizza(String array, String chiave, Map<Integer, JSONObject> indice) throws JSONException {
        JSONArray a = data.getJSONArray(array);
        for (int i = 0; i < a.length(); i++) {
            indice.put(a.getJSONObject(i).getInt(chiave), a.getJSONObject(i));
        }
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public int start(int port) {
        final ServerSocket ss;
        try {
            ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = ss;
        Thread t = accettatore = new Thread(() -> accetta(ss), "PosServerStub-" + ss.getLocalPort());
        t.setDaemon(true);
        t.start();
        scrivi(ora() + " AVVIO 127.0.0.1:" + ss.getLocalPort() + "\n");
        return ss.getLocalPort();
    }

    public void stop() {
        if (server != null) {
            try {
                server.close();
                accettatore.join(); // an accept() under way still takes connections until it returns
            } catch (IOException | InterruptedException e) {
                // already closed
            }
            scrivi(ora() + " ARRESTO\n");
            server = null;
        }
    }

    private void accetta(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                Thread t = new Thread(() -> servi(s), "PosServerStub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One request, one reply, then close. Nothing sent, idle or unparsable: close without a reply. */
    private void servi(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(IDLE_TIMEOUT);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String riga = in.readLine();
            if (riga == null || riga.trim().isEmpty()) {
                return;
            }
            String risposta = rispondi(riga, String.valueOf(socket.getRemoteSocketAddress()));
            if (risposta != null) {
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                out.write(risposta);
                out.write("\n");
                out.flush();
            }
        } catch (IOException e) {
            // idle time-out or the client went away
        }
    }

    private synchronized String rispondi(String riga, String da) {
        JSONObject req;
        try {
            req = new JSONObject(riga);
        } catch (JSONException e) {
            scrivi(ora() + " RICHIESTA NON VALIDA da " + da + "\n");
            return null;
        }
        String header = req.optString("Header");
        String nome = header.replace("_MOBI_REQUEST", "");
        scrivi(ora() + " RICHIESTA " + header + " da " + da + "\n");
        try {
            switch (header) {
                case "SYNCDATA_MOBI_REQUEST": return syncData().toString();
                case "UPDATETAVOLO_MOBI_REQUEST": return updateTavolo(req).toString();
                case "PRINTDATA_MOBI_REQUEST": return printData(req).toString();
                case "RISTAMPACOMANDA_MOBI_REQUEST": return ristampaComanda(req).toString();
                case "PRINTPRECONTO_MOBI_REQUEST": return printPreconto(req).toString();
                case "ANNULLA_MOBI_REQUEST": return annulla(req).toString();
                case "ANNULLAPIETANZA_MOBI_REQUEST": return annullaPietanza(req).toString();
                case "PRINTTURNO_MOBI_REQUEST": return printTurno(req).toString();
                case "PRINTMESSAGE_MOBI_REQUEST": return printMessage(req).toString();
                default: return risposta(nome, -6, "Richiesta sconosciuta: " + header).toString();
            }
        } catch (JSONException e) {
            scrivi(ora() + " ERRORE " + e.getMessage() + "\n");
            try {
                return risposta(nome, -6, String.valueOf(e.getMessage())).toString();
            } catch (JSONException e2) {
                return null;
            }
        }
    }

    private JSONObject syncData() throws JSONException {
        JSONObject r = new JSONObject();
        r.put("Header", "SYNCDATA_MOBI_RESPONSE");
        for (String a : ARRAYS) {
            r.put(a, data.getJSONArray(a));
        }
        return r;
    }

    private JSONObject updateTavolo(JSONObject req) throws JSONException {
        JSONObject r;
        if (tavolo(req) == null) {
            r = risposta("UPDATETAVOLO", -6, tavoloSconosciuto(req));
            r.put("Movimenti", new JSONArray());
            return r;
        }
        r = new JSONObject();
        r.put("Header", "UPDATETAVOLO_MOBI_RESPONSE");
        JSONArray movimenti = new JSONArray();
        for (JSONObject m : ordinate(conto(req))) {
            movimenti.put(m);
        }
        r.put("Movimenti", movimenti);
        return r;
    }

    private JSONObject printData(JSONObject req) throws JSONException {
        JSONObject t = tavolo(req);
        if (t == null) {
            return risposta("PRINTDATA", -6, tavoloSconosciuto(req));
        }
        JSONArray mov = req.optJSONArray("Movimenti");
        if (mov == null || mov.length() == 0) {
            return risposta("PRINTDATA", -99999);
        }
        // Server ids first, so that V/C rows can find their P row wherever it is in the batch.
        Map<Long, Integer> idServer = new HashMap<>();
        for (int i = 0; i < mov.length(); i++) {
            idServer.put(mov.getJSONObject(i).optLong("Id"), prossimoId++);
        }
        List<JSONObject> conto = conti.computeIfAbsent(chiave(req), k -> new ArrayList<>());
        List<JSONObject> nuove = new ArrayList<>();
        for (int i = 0; i < mov.length(); i++) {
            JSONObject m = mov.getJSONObject(i);
            int id = idServer.get(m.optLong("Id"));
            Integer padre = idServer.get(m.optLong("Riferimento"));
            int riferimento = figlio(m) && padre != null ? padre : id;
            JSONObject riga = riga(m, req, id, riferimento);
            conto.add(riga);
            nuove.add(riga);
        }
        t.put("Stato", 1);
        t.put("NConto", Math.max(t.optInt("NConto"), req.optInt("NConto")));
        nuove = ordinate(nuove);
        for (JSONObject st : stampanti.values()) {
            List<String> corpo = righeProdotti(instradate(nuove, st), nuove);
            if (!corpo.isEmpty()) {
                int coperti = coperti(nuove);
                if (coperti > 0) {
                    corpo.add(0, "COPERTI: " + coperti);
                }
                stampa(st, "COMANDA", req, corpo);
            }
        }
        return risposta("PRINTDATA", 0);
    }

    private JSONObject ristampaComanda(JSONObject req) throws JSONException {
        if (tavolo(req) == null) {
            return risposta("RISTAMPACOMANDA", -6, tavoloSconosciuto(req));
        }
        JSONArray ids = req.optJSONArray("idSTPComande");
        if (ids == null || ids.length() == 0) {
            return risposta("RISTAMPACOMANDA", -4);
        }
        List<JSONObject> conto = ordinate(conto(req));
        List<String> errori = new ArrayList<>();
        int stampe = 0;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject st = stampanti.get(ids.optInt(i));
            if (st == null) {
                errori.add("Stampante " + ids.opt(i) + " sconosciuta");
                continue;
            }
            List<String> corpo = righeProdotti(instradate(conto, st), conto);
            if (!corpo.isEmpty()) {
                stampa(st, "RISTAMPA COMANDA", req, corpo);
                stampe++;
            }
        }
        return risposta("RISTAMPACOMANDA", stampe == 0 ? -99999 : 0, errori.toArray(new String[0]));
    }

    private JSONObject printPreconto(JSONObject req) throws JSONException {
        JSONObject t = tavolo(req);
        if (t == null) {
            return risposta("PRINTPRECONTO", -6, tavoloSconosciuto(req));
        }
        List<JSONObject> conto = ordinate(conto(req));
        if (conto.isEmpty()) {
            return risposta("PRINTPRECONTO", -6, "Nessun movimento nel conto");
        }
        List<String> corpo = new ArrayList<>();
        double totale = 0;
        for (JSONObject m : conto) {
            totale += m.optDouble("Totale", 0);
            String riga = figlio(m) ? "    " + m.optString("DescrizioneProdotto")
                    : qta(m.optDouble("Qty", 0)) + " x " + m.optString("DescrizioneProdotto");
            corpo.add(m.optDouble("Totale", 0) != 0 || !figlio(m) ? String.format(Locale.ITALY, "%-30s %9.2f", riga, m.optDouble("Totale", 0)) : riga);
        }
        corpo.add("");
        corpo.add(String.format(Locale.ITALY, "%-30s %9.2f", "TOTALE EURO", totale));
        JSONObject st = stampanti.get(data.optInt("IdStampantePreconto"));
        stampa(st != null ? st : stampanti.values().iterator().next(), "PRECONTO", req, corpo);
        t.put("Stato", 2);
        return risposta("PRINTPRECONTO", 0);
    }

    private JSONObject annulla(JSONObject req) throws JSONException {
        JSONObject t = tavolo(req);
        if (t == null) {
            return risposta("ANNULLA", -6, tavoloSconosciuto(req));
        }
        List<JSONObject> tolte = conti.remove(chiave(req));
        scrivi(ora() + " ANNULLATO CONTO " + chiave(req) + " (" + (tolte == null ? 0 : tolte.size()) + " righe)\n");
        aggiornaStato(t);
        return risposta("ANNULLA", 0);
    }

    private JSONObject annullaPietanza(JSONObject req) throws JSONException {
        JSONObject t = tavolo(req);
        if (t == null) {
            return risposta("ANNULLAPIETANZA", -6, tavoloSconosciuto(req));
        }
        int remoteId = req.optInt("RemoteId");
        List<JSONObject> conto = conto(req);
        boolean trovata = false;
        for (JSONObject m : conto) {
            trovata |= m.optInt("Id") == remoteId && !figlio(m);
        }
        if (!trovata) {
            return risposta("ANNULLAPIETANZA", -6, "Riga " + remoteId + " non trovata nel conto");
        }
        conto.removeIf(m -> m.optInt("Id") == remoteId || (figlio(m) && m.optInt("Riferimento") == remoteId));
        scrivi(ora() + " ANNULLATA RIGA " + remoteId + " DEL CONTO " + chiave(req) + "\n");
        aggiornaStato(t);
        return risposta("ANNULLAPIETANZA", 0);
    }

    private JSONObject printTurno(JSONObject req) throws JSONException {
        if (tavolo(req) == null) {
            return risposta("PRINTTURNO", -6, tavoloSconosciuto(req));
        }
        int turno = req.optInt("Turno");
        List<JSONObject> delTurno = new ArrayList<>();
        for (JSONObject m : ordinate(conto(req))) {
            if (m.optInt("NTurno") == turno) {
                delTurno.add(m);
            }
        }
        int stampe = 0;
        for (JSONObject st : stampanti.values()) {
            List<String> corpo = righeProdotti(instradate(delTurno, st), delTurno);
            if (!corpo.isEmpty()) {
                corpo.add(0, "SI PUO' SERVIRE IL TURNO " + turno);
                stampa(st, "CHIAMATA TURNO " + turno, req, corpo);
                stampe++;
            }
        }
        if (stampe == 0) {
            return risposta("PRINTTURNO", -6, "Nessun articolo nel turno " + turno);
        }
        return risposta("PRINTTURNO", 0);
    }

    private JSONObject printMessage(JSONObject req) throws JSONException {
        JSONArray lista = req.optJSONArray("StpComande");
        List<String> errori = new ArrayList<>();
        int stampe = 0;
        for (int i = 0; lista != null && i < lista.length(); i++) {
            int id = lista.getJSONObject(i).optInt("IdStampante");
            JSONObject st = stampanti.get(id);
            if (st == null) {
                errori.add("Stampante " + id + " sconosciuta");
                continue;
            }
            List<String> corpo = new ArrayList<>();
            corpo.add(req.optString("Message"));
            stampa(st, "MESSAGGIO", req, corpo);
            stampe++;
        }
        if (stampe == 0) {
            errori.add("Nessuna stampante");
        }
        return risposta("PRINTMESSAGE", stampe == 0 ? -6 : 0, errori.toArray(new String[0]));
    }

    /** The table of the request, when it exists in the request's room. */
    private JSONObject tavolo(JSONObject req) {
        JSONObject t = tavoli.get(req.optInt("IdTavolo"));
        return t != null && t.optInt("IdSala") == req.optInt("IdSala") ? t : null;
    }

    private String tavoloSconosciuto(JSONObject req) {
        return "Tavolo " + req.optInt("IdTavolo") + " della sala " + req.optInt("IdSala") + " sconosciuto";
    }

    private String chiave(JSONObject req) {
        return req.optInt("IdSala") + "/" + req.optInt("IdTavolo") + "/" + req.optInt("NConto");
    }

    private List<JSONObject> conto(JSONObject req) {
        List<JSONObject> c = conti.get(chiave(req));
        return c != null ? c : new ArrayList<>();
    }

    /** Free (0) when no conto of the table has rows left. */
    private void aggiornaStato(JSONObject t) throws JSONException {
        String prefisso = t.optInt("IdSala") + "/" + t.optInt("IdTavolo") + "/";
        for (Map.Entry<String, List<JSONObject>> e : conti.entrySet()) {
            if (e.getKey().startsWith(prefisso) && !e.getValue().isEmpty()) {
                return;
            }
        }
        t.put("Stato", 0);
    }

    /** A received row as UPDATETAVOLO returns it: the 27 keys of the request rows plus RemoteId. */
    private JSONObject riga(JSONObject m, JSONObject req, int id, int riferimento) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("Id", id);
        r.put("IdProdotto", m.optInt("IdProdotto"));
        r.put("IdIva", m.optInt("IdIva"));
        r.put("IdColore", m.optInt("IdColore"));
        r.put("IdListino", m.optInt("IdListino"));
        r.put("IdCassiere", m.optInt("IdCassiere"));
        r.put("Stampato", 1);
        r.put("Riferimento", riferimento);
        r.put("InConto", m.optInt("InConto"));
        r.put("IdTavolo", req.optInt("IdTavolo"));
        r.put("IdSala", req.optInt("IdSala"));
        r.put("Tipo", m.optString("Tipo"));
        r.put("DescrizioneProdotto", m.optString("DescrizioneProdotto"));
        r.put("DescrizioneProdottoEcr", m.optString("DescrizioneProdottoEcr"));
        r.put("Taglia", m.optString("Taglia"));
        r.put("Barcode", m.optString("Barcode"));
        r.put("Sconto", m.optDouble("Sconto", 0));
        r.put("Qty", m.optDouble("Qty", 0));
        r.put("Prezzo", m.optDouble("Prezzo", 0));
        r.put("PrezzoScontato", m.optDouble("PrezzoScontato", 0));
        r.put("Totale", m.optDouble("Totale", 0));
        r.put("DataIns", m.optString("DataIns"));
        r.put("DataVar", m.optString("DataVar"));
        r.put("Fidelity", m.optString("Fidelity"));
        r.put("NConto", req.optInt("NConto"));
        r.put("NTurno", m.optInt("NTurno", 1));
        r.put("Trasmesso", 1);
        r.put("RemoteId", id);
        return r;
    }

    private static boolean figlio(JSONObject m) {
        return "V".equals(m.optString("Tipo")) || "C".equals(m.optString("Tipo"));
    }

    /** P and O rows by turn (stable), each followed by its V and C rows. */
    private static List<JSONObject> ordinate(List<JSONObject> righe) {
        List<JSONObject> capi = new ArrayList<>();
        for (JSONObject m : righe) {
            if (!figlio(m)) {
                capi.add(m);
            }
        }
        capi.sort(Comparator.comparingInt(m -> m.optInt("NTurno")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : capi) {
            out.add(c);
            out.addAll(figli(righe, c.optInt("Id")));
        }
        return out;
    }

    private static List<JSONObject> figli(List<JSONObject> righe, int idPadre) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : righe) {
            if (figlio(m) && m.optInt("Riferimento") == idPadre) {
                out.add(m);
            }
        }
        return out;
    }

    /** The P rows whose product is routed to the printer (IdStpComanda1..5). */
    private List<JSONObject> instradate(List<JSONObject> righe, JSONObject stampante) {
        int idStampante = stampante.optInt("IdStampante");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : righe) {
            JSONObject p = prodotti.get(m.optInt("IdProdotto"));
            if (!"P".equals(m.optString("Tipo")) || p == null) {
                continue;
            }
            for (int k = 1; k <= 5; k++) {
                if (p.optInt("IdStpComanda" + k) == idStampante) {
                    out.add(m);
                    break;
                }
            }
        }
        return out;
    }

    private static int coperti(List<JSONObject> righe) {
        double n = 0;
        for (JSONObject m : righe) {
            if ("O".equals(m.optString("Tipo"))) {
                n += m.optDouble("Qty", 0);
            }
        }
        return (int) n;
    }

    /** The products by turn, each with its variants and comments indented. */
    private static List<String> righeProdotti(List<JSONObject> prodotti, List<JSONObject> tutte) {
        List<String> corpo = new ArrayList<>();
        int turno = Integer.MIN_VALUE;
        for (JSONObject p : prodotti) {
            if (p.optInt("NTurno") != turno) {
                turno = p.optInt("NTurno");
                corpo.add("--- TURNO " + turno + " ---");
            }
            corpo.add(qta(p.optDouble("Qty", 0)) + " x " + p.optString("DescrizioneProdotto"));
            for (JSONObject f : figli(tutte, p.optInt("Id"))) {
                corpo.add("    " + f.optString("DescrizioneProdotto"));
            }
        }
        return corpo;
    }

    private void stampa(JSONObject stampante, String titolo, JSONObject req, List<String> corpo) {
        StringBuilder sb = new StringBuilder();
        sb.append("======== STAMPANTE ").append(stampante.optInt("IdStampante")).append(" ")
                .append(stampante.optString("Descrizione")).append(" (").append(stampante.optString("IpAddress")).append(") ========\n");
        sb.append(titolo).append('\n');
        sb.append(ora()).append('\n');
        JSONObject t = tavolo(req);
        if (t != null) {
            JSONObject sala = sale.get(t.optInt("IdSala"));
            sb.append(sala != null ? sala.optString("Descrizione") : "SALA " + t.optInt("IdSala")).append(" - ")
                    .append(t.optString("DescrizioneTavolo")).append(" - CONTO ").append(req.optInt("NConto")).append('\n');
        }
        JSONObject c = camerieri.get(req.optInt("IdCameriere"));
        sb.append("CAMERIERE: ").append(c != null ? c.optString("Nominativo") : String.valueOf(req.optInt("IdCameriere"))).append('\n');
        sb.append("----------------------------------------\n");
        for (String r : corpo) {
            sb.append(r).append('\n');
        }
        sb.append("========================================\n");
        scrivi(sb.toString());
    }

    /** Header NAME_MOBI_RESPONSE, Code, and the errors under the key the caller reads ("Erros" for PRINTTURNO). */
    private static JSONObject risposta(String nome, int code, String... errori) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("Header", nome + "_MOBI_RESPONSE");
        r.put("Code", code);
        JSONArray e = new JSONArray();
        for (String s : errori) {
            e.put(s);
        }
        r.put("PRINTTURNO".equals(nome) ? "Erros" : "Errors", e);
        return r;
    }

    private static String qta(double q) {
        return q == Math.rint(q) ? String.valueOf((long) q) : String.format(Locale.ITALY, "%.3f", q);
    }

    private static String ora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Appends to the log file; each write is closed, so it is flushed. */
    private synchronized void scrivi(String testo) {
        try {
            Files.write(log, testo.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("PosServerStub: log not writable: " + e.getMessage());
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : SocketConnection.DEFAULT_PORT;
        String dati = args.length > 1 ? args[1] : "stubs/pos-data.json";
        String log = args.length > 2 ? args[2] : "target/pos-stub.log";
        PosServerStub stub = new PosServerStub(dati, log);
        int bound = stub.start(port);
        System.out.println("PosServerStub listening on 127.0.0.1:" + bound + ", data " + dati + ", log " + log);
        Thread.currentThread().join();
    }
}
