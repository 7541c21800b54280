/*
 * Holds one record as a Serializable object: an int id, code and description strings, int ids and
 * flags, double stock and measure values, five extra category ids, an image string and a quantity.
 * Two constructors fill the same fields; they differ only in whether qty is passed in or fixed at
 * 1. price has no constructor argument and must be set through setPrice, otherwise it stays 0.0.
 * Every field has a public getter and setter.
 */
package it.brasabex.serializable;

import java.io.Serializable;

public class ProdottoSrz implements Serializable {

    /**
     * Fixed stream version id; changing it makes previously serialized instances fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -9220840239301116598L;

    /**
     * Never set by either constructor, so it is 0.0 until setPrice is called; code that reads
     * getPrice right after construction gets zero.
     */
    private double price;

    private int  id;
    private String codice;
    private String descrizione;
    private String descrizioneScontrino;
    private int idIva;
    private int idCategoria;
    private int idUm;
    /**
     * escludiFiscale, abilitato, showAsButton and aPeso are ints stored as given, with no
     * conversion to booleans, so any int value is accepted and returned unchanged.
     */
    private int escludiFiscale;
    private int abilitato;
    private double scortaMin;
    private double scortaMax;
    private double esistenza;
    private double pezziXconf;
    private double peso;
    private String note;
    private int showAsButton;
    private double qty;
    /**
     * Five numbered category ids kept in addition to idCategoria; each has its own getter and
     * setter and no check ties them to one another.
     */
    private int idCategoria1;
    private int idCategoria2;
    private int idCategoria3;
    private int idCategoria4;
    private int idCategoria5;
    private String imageButton;
    private int aPeso;

    /**
     * Used when no quantity is supplied; qty is forced to 1. The constructor takes many ints and
     * doubles in a row, so swapping two of the same type compiles without warning.
     */
    public ProdottoSrz(int id, String codice, String descrizione, String descrizioneScontrino, int idIva, int idCategoria, int idUm, int escludiFiscale,
                       int abilitato, double scortaMin, double scortaMax, double esistenza, double pezziXconf, double peso, String note,
                       int showAsButton, int idCategoria1, int idCategoria2, int idCategoria3, int idCategoria4,
                       int idCategoria5, String imageButton, int aPeso) {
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
        // Defaults the quantity to one unit, so an object built here reports qty 1.0 rather than
        // the Java default 0.0.
        this.qty = 1;
        this.idCategoria1 = idCategoria1;
        this.idCategoria2 = idCategoria2;
        this.idCategoria3 = idCategoria3;
        this.idCategoria4 = idCategoria4;
        this.idCategoria5 = idCategoria5;
        this.imageButton = imageButton;
        this.aPeso = aPeso;
    }

    /**
     * Same as the other constructor with an extra qty argument placed between showAsButton and
     * idCategoria1; both bodies must be edited together when a field changes.
     */
    public ProdottoSrz(int id, String codice, String descrizione, String descrizioneScontrino, int idIva, int idCategoria, int idUm, int escludiFiscale,
                       int abilitato, double scortaMin, double scortaMax, double esistenza, double pezziXconf, double peso, String note,
                       int showAsButton, double qty, int idCategoria1,int idCategoria2,int idCategoria3,int idCategoria4, int idCategoria5, String imageButton, int aPeso) {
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
        // Stores the caller's quantity as given, with no lower bound, so 0 or a negative value is
        // kept unchanged.
        this.qty = qty;
        this.idCategoria1 = idCategoria1;
        this.idCategoria2 = idCategoria2;
        this.idCategoria3 = idCategoria3;
        this.idCategoria4 = idCategoria4;
        this.idCategoria5 = idCategoria5;
        this.imageButton = imageButton;
        this.aPeso = aPeso;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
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
     * Quantity can be replaced at any time after construction; no range check is made.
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

    public double getEsistenza() {
        return esistenza;
    }

    public void setEsistenza(double esistenza) {
        this.esistenza = esistenza;
    }

    public double getPezziXconf() {
        return pezziXconf;
    }

    public void setPezziXconf(double pezziXconf) {
        this.pezziXconf = pezziXconf;
    }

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
