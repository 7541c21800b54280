/*
 * Holds one movement record as a Serializable object made of integer and long ids, status ints,
 * strings, and double amounts, plus two values used only in memory: a background colour resource
 * and a checked flag. Two constructors fill the same fields in the same order; the shorter one
 * leaves id at 0. toJsonObject reads every stored value through its getter into an org.json
 * JSONObject under capitalised keys, while the colour and the checked flag are left out of the
 * JSON. Every field has a public getter and setter, so callers can change any value before
 * serializing.
 */
package it.brasabex.serializable;

import java.io.Serializable;

import org.json.JSONObject;

public class MovimentoRistoSrz implements Serializable {

    /**
     * Fixed stream version id; changing it makes previously serialized instances fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 4872568584093900189L;

    /**
     * Status values such as stampato, inConto and trasmesso are kept as plain ints and copied to
     * JSON unchanged, without conversion to booleans.
     */
    private int idProdotto, idIva, idColore, idListino, idCassiere, stampato, inConto, idTavolo, idSala, nConto, nTurno, trasmesso;
    /**
     * id and riferimento are longs, unlike the other ids, and are written to JSON as long numbers.
     */
    private long id, riferimento;
    private String tipo, descrizioneProdotto, descrizioneProdottoEcr, taglia, barcode, datains, datavar, fidelity;
    /**
     * Amounts are doubles and are not recomputed from each other: totale and prezzoScontato are
     * stored exactly as passed, never derived from prezzo, qty or sconto.
     */
    private double sconto, qty, prezzo, prezzoScontato, totale;
    /**
     * Holds an Android colour resource id, not a colour value; both constructors set it to
     * android.R.color.transparent and setBackgroundTurnoComanda can replace it.
     */
    private int backgroundTurnoComanda;
    /**
     * Not written by toJsonObject, but, not being transient, it is part of Java serialization.
     */
    private boolean isChecked;

    /**
     * Builds a record without a database id; id stays 0. The argument order differs from the field
     * declaration order, and many parameters share a type, so a swapped pair of ints, strings or
     * doubles is not caught by the compiler.
     */
    public MovimentoRistoSrz(int idProdotto, int idIva, int idColore, int idListino, int idCassiere,
                             int stampato, long riferimento, int inConto, int idTavolo,
                             int idSala, String tipo, String descrizioneProdotto, String descrizioneProdottoEcr,
                             String taglia, String barcode, double sconto, double qty, double prezzo, double prezzoScontato, double totale, String datains,
                             String datavar, String fidelity, int nConto, int nTurno, int trasmesso) {

        this.idProdotto = idProdotto;
        this.idIva = idIva;
        this.idColore = idColore;
        this.idListino = idListino;
        this.idCassiere = idCassiere;
        this.stampato = stampato;
        this.riferimento = riferimento;
        this.inConto = inConto;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.tipo = tipo;
        this.descrizioneProdotto = descrizioneProdotto;
        this.descrizioneProdottoEcr = descrizioneProdottoEcr;
        this.taglia = taglia;
        this.barcode = barcode;
        this.sconto = sconto;
        this.qty = qty;
        this.prezzo = prezzo;
        this.prezzoScontato = prezzoScontato;
        this.totale = totale;
        this.datains = datains;
        this.datavar = datavar;
        this.fidelity = fidelity;
        this.nConto = nConto;
        this.nTurno = nTurno;
        this.trasmesso = trasmesso;
        // Starts every record with a transparent background so that only records given a colour
        // through the setter are drawn with one.
        backgroundTurnoComanda = android.R.color.transparent;
    }

    /**
     * Same as the other constructor but with id as the first argument; the two bodies must stay in
     * sync when a field is added.
     */
    public MovimentoRistoSrz(long id, int idProdotto, int idIva, int idColore, int idListino, int idCassiere,
                             int stampato, long riferimento, int inConto, int idTavolo,
                             int idSala, String tipo, String descrizioneProdotto, String descrizioneProdottoEcr,
                             String taglia, String barcode, double sconto, double qty, double prezzo, double prezzoScontato, double totale, String datains,
                             String datavar, String fidelity, int nConto, int nTurno, int trasmesso) {

        this.id = id;
        this.idProdotto = idProdotto;
        this.idIva = idIva;
        this.idColore = idColore;
        this.idListino = idListino;
        this.idCassiere = idCassiere;
        this.stampato = stampato;
        this.riferimento = riferimento;
        this.inConto = inConto;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.tipo = tipo;
        this.descrizioneProdotto = descrizioneProdotto;
        this.descrizioneProdottoEcr = descrizioneProdottoEcr;
        this.taglia = taglia;
        this.barcode = barcode;
        this.sconto = sconto;
        this.qty = qty;
        this.prezzo = prezzo;
        this.prezzoScontato = prezzoScontato;
        this.totale = totale;
        this.datains = datains;
        this.datavar = datavar;
        this.fidelity = fidelity;
        this.nConto = nConto;
        this.nTurno = nTurno;
        this.trasmesso = trasmesso;
        backgroundTurnoComanda = android.R.color.transparent;
    }

    /**
     * Builds a new JSONObject on each call from the current getter values, so setter changes made
     * before the call are included. With org.json, putting a null String removes the key, so null
     * text fields are absent rather than present as null; putting a NaN or infinite double throws
     * a JSONException, which the throws clause passes to the caller.
     */
    public JSONObject toJsonObject() throws Exception {
        JSONObject object = new JSONObject();
        // Key names start with a capital letter and differ in spelling from some getters, for
        // example getDatains maps to DataIns and getnConto to NConto; whoever reads this JSON
        // depends on these exact strings.
        object.put("Id", getId());
        object.put("IdProdotto", getIdProdotto());
        object.put("IdIva", getIdIva());
        object.put("IdColore", getIdColore());
        object.put("IdListino", getIdListino());
        object.put("IdCassiere", getIdCassiere());
        object.put("Stampato", getStampato());
        object.put("Riferimento", getRiferimento());
        object.put("InConto", getInConto());
        object.put("IdTavolo", getIdTavolo());
        object.put("IdSala", getIdSala());
        // tipo, both descriptions, taglia, barcode, the dates and fidelity are Strings, so any of
        // them left null by the constructor disappears from the output.
        object.put("Tipo", getTipo());
        object.put("DescrizioneProdotto", getDescrizioneProdotto());
        object.put("DescrizioneProdottoEcr", getDescrizioneProdottoEcr());
        object.put("Taglia", getTaglia());
        object.put("Barcode", getBarcode());
        object.put("Sconto", getSconto());
        object.put("Qty", getQty());
        object.put("Prezzo", getPrezzo());
        object.put("PrezzoScontato", getPrezzoScontato());
        object.put("Totale", getTotale());
        object.put("DataIns", getDatains());
        object.put("DataVar", getDatavar());
        object.put("Fidelity", getFidelity());
        object.put("NConto", getnConto());
        object.put("NTurno", getnTurno());
        object.put("Trasmesso", getTrasmesso());
        return object;
    }

    public void setBackgroundTurnoComanda(int backgroundTurnoComanda) {
        this.backgroundTurnoComanda = backgroundTurnoComanda;
    }

    public int getBackgroundTurnoComanda() {
        return backgroundTurnoComanda;
    }

    public int getTrasmesso() {
        return trasmesso;
    }

    public void setTrasmesso(int trasmesso) {
        this.trasmesso = trasmesso;
    }

    public int getnTurno() {
        return nTurno;
    }

    public void setnTurno(int nTurno) {
        this.nTurno = nTurno;
    }

    public int getnConto() {
        return nConto;
    }

    public void setnConto(int nConto) {
        this.nConto = nConto;
    }

    public String getFidelity() {
        return fidelity;
    }

    public void setFidelity(String fidelity) {
        this.fidelity = fidelity;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(int idProdotto) {
        this.idProdotto = idProdotto;
    }

    public int getIdIva() {
        return idIva;
    }

    public void setIdIva(int idIva) {
        this.idIva = idIva;
    }

    public int getIdColore() {
        return idColore;
    }

    public void setIdColore(int idColore) {
        this.idColore = idColore;
    }

    public int getIdListino() {
        return idListino;
    }

    public void setIdListino(int idListino) {
        this.idListino = idListino;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    public int getStampato() {
        return stampato;
    }

    public void setStampato(int stampato) {
        this.stampato = stampato;
    }

    public long getRiferimento() {
        return riferimento;
    }

    public void setRiferimento(long riferimento) {
        this.riferimento = riferimento;
    }

    public int getInConto() {
        return inConto;
    }

    public void setInConto(int inConto) {
        this.inConto = inConto;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public void setIdTavolo(int idTavolo) {
        this.idTavolo = idTavolo;
    }

    public int getIdSala() {
        return idSala;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getDescrizioneProdotto() {
        return descrizioneProdotto;
    }

    public void setDescrizioneProdotto(String descrizioneProdotto) {
        this.descrizioneProdotto = descrizioneProdotto;
    }

    public String getDescrizioneProdottoEcr() {
        return descrizioneProdottoEcr;
    }

    public void setDescrizioneProdottoEcr(String descrizioneProdottoEcr) {
        this.descrizioneProdottoEcr = descrizioneProdottoEcr;
    }

    public String getTaglia() {
        return taglia;
    }

    public void setTaglia(String taglia) {
        this.taglia = taglia;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public double getSconto() {
        return sconto;
    }

    public void setSconto(double sconto) {
        this.sconto = sconto;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getPrezzo() {
        return prezzo;
    }

    public void setPrezzo(double prezzo) {
        this.prezzo = prezzo;
    }

    public double getPrezzoScontato() {
        return prezzoScontato;
    }

    public void setPrezzoScontato(double prezzoScontato) {
        this.prezzoScontato = prezzoScontato;
    }

    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public String getDatains() {
        return datains;
    }

    public void setDatains(String datains) {
        this.datains = datains;
    }

    public String getDatavar() {
        return datavar;
    }

    public void setDatavar(String datavar) {
        this.datavar = datavar;
    }

    /**
     * The flag has no constructor argument; it starts false in both constructors and changes only
     * through setChecked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
