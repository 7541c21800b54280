/*
 * Holds one tavolo record as a Serializable bean and exports it as an org.json JSONObject. Both
 * constructors set every field, except that the shorter one leaves idTavolo at 0. Getters and
 * setters then read and change single fields, and toJsonObject reads them through the getters into
 * one flat object.
 */
package it.brasabex.serializable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Declares no serialVersionUID, so Java serialization derives one from the class structure. Adding
 * or removing fields or members changes that id and makes previously serialized instances fail to
 * load.
 */
public class TavoloSrz implements Serializable{


    private int idTavolo;
    private String descrizioneTavolo;
    private int forma;
    private int stato;
    private int idSala;
    private int nConto;
    /**
     * idUnitoSorgente and idUnitoDestinatario are separate ints, each set by the constructors and
     * exported under its own key; nothing here links one to the other.
     */
    private int idUnitoSorgente;
    private int idUnitoDestinatario;
    private int ordinamento;

    /**
     * Leaves idTavolo at 0. After descrizioneTavolo come seven int parameters in field order, so
     * swapping two of them, such as forma and stato, compiles and stores the values in each
     * other's fields.
     */
    public TavoloSrz(String descrizioneTavolo, int forma, int stato, int idSala, int nConto, int idUnitoSorgente, int idUnitoDestinatario, int ordinamento) {
        this.descrizioneTavolo = descrizioneTavolo;
        this.forma = forma;
        this.stato = stato;
        this.idSala = idSala;
        this.nConto = nConto;
        this.idUnitoSorgente = idUnitoSorgente;
        this.idUnitoDestinatario = idUnitoDestinatario;
        this.ordinamento = ordinamento;
    }

    /**
     * Same as the shorter constructor with idTavolo added in front. The first argument, an int
     * here and a String there, decides which constructor runs.
     */
    public TavoloSrz(int idTavolo, String descrizioneTavolo, int forma, int stato, int idSala, int nConto, int idUnitoSorgente, int idUnitoDestinatario, int ordinamento) {
        this.idTavolo = idTavolo;
        this.descrizioneTavolo = descrizioneTavolo;
        this.forma = forma;
        this.stato = stato;
        this.idSala = idSala;
        this.nConto = nConto;
        this.idUnitoSorgente = idUnitoSorgente;
        this.idUnitoDestinatario = idUnitoDestinatario;
        this.ordinamento = ordinamento;
    }

    /**
     * Writes nine keys, one per field. Every value except DescrizioneTavolo is an int, so it is
     * always present. A null DescrizioneTavolo drops that key under org.json.
     * "NConto" is read through getnConto, whose lowercase n follows the field name nConto.
     */
    public JSONObject toJsonObject() throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("IdTavolo", this.getIdTavolo());
        obj.put("DescrizioneTavolo", this.getDescrizioneTavolo());
        obj.put("Forma", this.getForma());
        obj.put("Stato", this.getStato());
        obj.put("IdSala", this.getIdSala());
        obj.put("NConto", this.getnConto());
        obj.put("IdUnitoSorgente", this.getIdUnitoSorgente());
        obj.put("IdUnitoDestinatario", this.getIdUnitoDestinatario());
        obj.put("Ordinamento", this.getOrdinamento());
        return obj;
    }

    public int getIdUnitoSorgente() {
        return idUnitoSorgente;
    }

    public void setIdUnitoSorgente(int idUnitoSorgente) {
        this.idUnitoSorgente = idUnitoSorgente;
    }

    public int getIdUnitoDestinatario() {
        return idUnitoDestinatario;
    }

    public void setIdUnitoDestinatario(int idUnitoDestinatario) {
        this.idUnitoDestinatario = idUnitoDestinatario;
    }

    public int getnConto() {
        return nConto;
    }

    public void setnConto(int nConto) {
        this.nConto = nConto;
    }

    public int getIdSala() {
        return idSala;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public void setIdTavolo(int idTavolo) {
        this.idTavolo = idTavolo;
    }

    public String getDescrizioneTavolo() {
        return descrizioneTavolo;
    }

    public void setDescrizioneTavolo(String descrizioneTavolo) {
        this.descrizioneTavolo = descrizioneTavolo;
    }

    public int getForma() {
        return forma;
    }

    public void setForma(int forma) {
        this.forma = forma;
    }

    public int getStato() {
        return stato;
    }

    public void setStato(int stato) {
        this.stato = stato;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public void setOrdinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }
}
