/*
 * Serializable holder of an integer id, a description string and a checked flag, with three
 * constructors that set progressively more of them. Fields left out by a constructor keep Java
 * defaults: id 0 and checked false. All three values can be changed afterwards through setters.
 */
package it.brasabex.serializable;

import java.io.Serializable;

public class CommentoSrz implements Serializable {

    private static final long serialVersionUID = 154121084565257557L;

    private int idCommento;
    private String descrizioneCommento;
    private boolean checked;

    /**
     * Leaves idCommento at 0 and checked at false; setIdCommento can assign the id later.
     */
    public CommentoSrz(String descrizioneCommento) {
        this.descrizioneCommento = descrizioneCommento;
    }

    public CommentoSrz(int idCommento, String descrizioneCommento) {
        this.idCommento = idCommento;
        this.descrizioneCommento = descrizioneCommento;
    }

    public CommentoSrz(int idCommento, String descrizioneCommento, boolean checked) {
        this.idCommento = idCommento;
        this.descrizioneCommento = descrizioneCommento;
        this.checked = checked;
    }

    public int getIdCommento() {
        return idCommento;
    }

    public void setIdCommento(int idCommento) {
        this.idCommento = idCommento;
    }

    public String getDescrizioneCommento() {
        return descrizioneCommento;
    }

    public void setDescrizioneCommento(String descrizioneCommento) {
        this.descrizioneCommento = descrizioneCommento;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
