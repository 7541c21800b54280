/*
 * Mutable record of int ids and flags, double stock and packaging amounts, text fields, a quantity
 * and an optional PulsanteProdotto. Two constructors fill the same fields in almost the same
 * order. The first sets qty to 1.0 and takes a PulsanteProdotto, while the second takes qty from
 * the caller and leaves pulsanteProdotto null. Every getter and setter reads or writes one field
 * directly, with no validation and no derived values.
 */
package it.brasabex.mobipos_order.models;

public class Prodotto {
    /**
     * escludiFiscale, abilitato, showAsButton and aPeso are plain ints, and nothing here limits
     * them to 0 or 1. No id is checked against other records.
     */
    private int id, idIva, idCategoria, idUm,
            escludiFiscale, abilitato, showAsButton, idCategoria1,
            idCategoria2, idCategoria3, idCategoria4, idCategoria5, aPeso;
    /**
     * This stays null unless it is passed to the first constructor or set later through
     * setPulsanteProdotto.
     */
    private PulsanteProdotto pulsanteProdotto;
    /**
     * Any of these strings may be null, and the getters return them exactly as stored.
     */
    private String codice, descrizione, descrizioneScontrino, note, imageButton;
    private double scortaMin, scortaMax, esistenza,
            pezziXconf, peso, qty;

    /**
     * Both constructors take 24 arguments. The compiler tells them apart by the 17th argument (int
     * idCategoria1 here, double qty in the other) and by the last one (PulsanteProdotto here, int
     * aPeso in the other).
     */
    public Prodotto(int id, String codice, String descrizione, String descrizioneScontrino,
                    int idIva, int idCategoria, int idUm, int escludiFiscale,
                    int abilitato, double scortaMin, double scortaMax, double esistenza,
                    double pezziXconf, double peso, String note, int showAsButton, int idCategoria1,
                    int idCategoria2, int idCategoria3, int idCategoria4, int idCategoria5, String imageButton, int aPeso, PulsanteProdotto pulsanteProdotto) {
        this.id = id;
        this.codice = codice;
        this.descrizione = descrizione;
        this.descrizioneScontrino = descrizioneScontrino;
        this.idIva = idIva;
        this.idCategoria = idCategoria;
        this.idUm = idUm;
        this.escludiFiscale = escludiFiscale;
        this.abilitato = abilitato;
        this.scortaMin = scortaMin;
        this.scortaMax = scortaMax;
        this.esistenza = esistenza;
        this.pezziXconf = pezziXconf;
        this.peso = peso;
        this.note = note;
        this.showAsButton = showAsButton;
        // qty is the only field not taken from an argument here: it starts at 1.0, and setQty
        // replaces it later.
        this.qty = 1.0;
        this.idCategoria1 = idCategoria1;
        this.idCategoria2 = idCategoria2;
        this.idCategoria3 = idCategoria3;
        this.idCategoria4 = idCategoria4;
        this.idCategoria5 = idCategoria5;
        this.imageButton = imageButton;
        this.aPeso = aPeso;
        this.pulsanteProdotto = pulsanteProdotto;
    }
    /**
     * qty is taken directly after showAsButton. pulsanteProdotto is never assigned, so
     * getPulsanteProdotto returns null until setPulsanteProdotto is called.
     */
    public Prodotto(int id, String codice, String descrizione, String descrizioneScontrino,
                    int idIva, int idCategoria, int idUm, int escludiFiscale,
                    int abilitato, double scortaMin, double scortaMax, double esistenza,
                    double pezziXconf, double peso, String note, int showAsButton, double qty, int idCategoria1,
                    int idCategoria2, int idCategoria3, int idCategoria4, int idCategoria5, String imageButton, int aPeso) {
        this.id = id;
        this.codice = codice;
        this.descrizione = descrizione;
        this.descrizioneScontrino = descrizioneScontrino;
        this.idIva = idIva;
        this.idCategoria = idCategoria;
        this.idUm = idUm;
        this.escludiFiscale = escludiFiscale;
        this.abilitato = abilitato;
        this.scortaMin = scortaMin;
        this.scortaMax = scortaMax;
        this.esistenza = esistenza;
        this.pezziXconf = pezziXconf;
        this.peso = peso;
        this.note = note;
        this.showAsButton = showAsButton;
        // The value is stored as given, so zero, negative or fractional quantities are kept.
        this.qty = qty;
        this.idCategoria1 = idCategoria1;
        this.idCategoria2 = idCategoria2;
        this.idCategoria3 = idCategoria3;
        this.idCategoria4 = idCategoria4;
        this.idCategoria5 = idCategoria5;
        this.imageButton = imageButton;
        this.aPeso = aPeso;
    }

    /**
     * This can return null, depending on which constructor built the object.
     */
    public PulsanteProdotto getPulsanteProdotto() {
        return pulsanteProdotto;
    }

    public void setPulsanteProdotto(PulsanteProdotto pulsanteProdotto) {
        this.pulsanteProdotto = pulsanteProdotto;
    }

    public int getaPeso() {
        return aPeso;
    }

    public void setaPeso(int aPeso) {
        this.aPeso = aPeso;
    }

    public String getImageButton() {
        return imageButton;
    }

    public void setImageButton(String imageButton) {
        this.imageButton = imageButton;
    }

    /**
     * idCategoria1 through idCategoria5 are independent of idCategoria and of each other, so
     * setting one leaves the others unchanged.
     */
    public int getIdCategoria1() {
        return idCategoria1;
    }

    public void setIdCategoria1(int idCategoria1) {
        this.idCategoria1 = idCategoria1;
    }

    public int getIdCategoria2() {
        return idCategoria2;
    }

    public void setIdCategoria2(int idCategoria2) {
        this.idCategoria2 = idCategoria2;
    }

    public int getIdCategoria3() {
        return idCategoria3;
    }

    public void setIdCategoria3(int idCategoria3) {
        this.idCategoria3 = idCategoria3;
    }

    public int getIdCategoria4() {
        return idCategoria4;
    }

    public void setIdCategoria4(int idCategoria4) {
        this.idCategoria4 = idCategoria4;
    }

    public int getIdCategoria5() {
        return idCategoria5;
    }

    public void setIdCategoria5(int idCategoria5) {
        this.idCategoria5 = idCategoria5;
    }

    /**
     * Replaces the quantity outright, including the 1.0 default set by the first constructor. To
     * add to the quantity, read getQty first.
     */
    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getQty() {
        return qty;
    }

    public void setShowAsButton(int showAsButton) {
        this.showAsButton = showAsButton;
    }

    public int getShowAsButton() {
        return showAsButton;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getDescrizioneScontrino() {
        return descrizioneScontrino;
    }

    public void setDescrizioneScontrino(String descrizioneScontrino) {
        this.descrizioneScontrino = descrizioneScontrino;
    }

    public int getIdIva() {
        return idIva;
    }

    public void setIdIva(int idIva) {
        this.idIva = idIva;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public int getIdUm() {
        return idUm;
    }

    public void setIdUm(int idUm) {
        this.idUm = idUm;
    }

    public int getEscludiFiscale() {
        return escludiFiscale;
    }

    public void setEscludiFiscale(int escludiFiscale) {
        this.escludiFiscale = escludiFiscale;
    }

    public int getAbilitato() {
        return abilitato;
    }

    public void setAbilitato(int abilitato) {
        this.abilitato = abilitato;
    }

    /**
     * scortaMin and scortaMax are never compared, so a minimum above the maximum is stored
     * unchanged.
     */
    public double getScortaMin() {
        return scortaMin;
    }

    public void setScortaMin(double scortaMin) {
        this.scortaMin = scortaMin;
    }

    public double getScortaMax() {
        return scortaMax;
    }

    public void setScortaMax(double scortaMax) {
        this.scortaMax = scortaMax;
    }

    /**
     * The value is a double with no clamping, so fractional or negative values pass through as
     * set.
     */
    public double getEsistenza() {
        return esistenza;
    }

    public void setEsistenza(double esistenza) {
        this.esistenza = esistenza;
    }

    /**
     * The value is kept as a double, and no method here multiplies or divides qty by it.
     */
    public double getPezziXconf() {
        return pezziXconf;
    }

    public void setPezziXconf(double pezziXconf) {
        this.pezziXconf = pezziXconf;
    }

    /**
     * peso and aPeso are separate fields, and setting one leaves the other as it was.
     */
    public double getPeso() {
        return peso;
    }

    public void setPeso(double peso) {
        this.peso = peso;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
