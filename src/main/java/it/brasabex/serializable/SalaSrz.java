/*
 * Holds one sala record as a Serializable bean. Its six fields are set through one of three
 * constructors and then read or changed through plain getters and setters, with no logic between
 * them. The constructors differ only in which ids they accept, and any id a constructor leaves out
 * stays at the int default 0.
 */
package it.brasabex.serializable;

import java.io.Serializable;

public class SalaSrz implements Serializable {

    /**
     * Fixed stream version id that Java serialization checks on read. Keeping it lets instances
     * written before a compatible field change still load, while changing it makes older streams
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8511278751527676520L;

    private int idSala;
    private String descrizioneSala;
    private double coperto;
    private int idListinoSala;
    private int copertoObbligatorio;
    private int idPuntoVendita;

    public SalaSrz(String descrizioneSala, double coperto, int idListinoSala, int copertoObbligatorio) {
        this.descrizioneSala = descrizioneSala;
        this.coperto = coperto;
        this.idListinoSala = idListinoSala;
        this.copertoObbligatorio = copertoObbligatorio;
    }

    /**
     * Takes idPuntoVendita before copertoObbligatorio, while the other constructors end with
     * copertoObbligatorio. Both are int, so swapping them compiles and silently stores each value
     * in the other field.
     */
    public SalaSrz(int idSala, String descrizioneSala, double coperto, int idListinoSala, int idPuntoVendita, int copertoObbligatorio) {
        this.idSala = idSala;
        this.descrizioneSala = descrizioneSala;
        this.coperto = coperto;
        this.idListinoSala = idListinoSala;
        this.idPuntoVendita = idPuntoVendita;
        this.copertoObbligatorio = copertoObbligatorio;
    }

    public SalaSrz(int idSala, String descrizioneSala, double coperto, int idListinoSala, int copertoObbligatorio) {
        this.idSala = idSala;
        this.descrizioneSala = descrizioneSala;
        this.coperto = coperto;
        this.idListinoSala = idListinoSala;
        this.copertoObbligatorio = copertoObbligatorio;
    }

    public int getCopertoObbligatorio() {
        return copertoObbligatorio;
    }

    public void setCopertoObbligatorio(int copertoObbligatorio) {
        this.copertoObbligatorio = copertoObbligatorio;
    }

    public int getIdPuntoVendita() {
        return idPuntoVendita;
    }

    public void setIdPuntoVendita(int idPuntoVendita) {
        this.idPuntoVendita = idPuntoVendita;
    }

    public int getIdSala() {
        return idSala;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    public String getDescrizioneSala() {
        return descrizioneSala;
    }

    public void setDescrizioneSala(String descrizioneSala) {
        this.descrizioneSala = descrizioneSala;
    }

    public double getCoperto() {
        return coperto;
    }

    public void setCoperto(double coperto) {
        this.coperto = coperto;
    }

    public int getIdListinoSala() {
        return idListinoSala;
    }

    public void setIdListinoSala(int idListinoSala) {
        this.idListinoSala = idListinoSala;
    }
}
