/*
 * Serializable holder of an int id, a description string, a button template string and an int
 * order value. The constructor sets all four and each has a setter, so any of them can be changed
 * later.
 */
package it.brasabex.serializable;

import java.io.Serializable;

public class RaggruppamentoPulsanteSrz implements Serializable {

    /**
     * Fixed stream version id; changing it breaks deserialization of instances written with the
     * old value.
     */
    private static final long serialVersionUID = 8232586960141287461L;

    private int id;
    private String descrizione;
    private String buttonTemplate;
    /**
     * Stored as a plain int; nothing in this class sorts by it or checks it.
     */
    private int ordinamento;

    public RaggruppamentoPulsanteSrz(int id, String descrizione, String buttonTemplate, int ordinamento) {
        this.id = id;
        this.descrizione = descrizione;
        this.buttonTemplate = buttonTemplate;
        this.ordinamento = ordinamento;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getButtonTemplate() {
        return buttonTemplate;
    }

    public void setButtonTemplate(String buttonTemplate) {
        this.buttonTemplate = buttonTemplate;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public void setOrdinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }
}
