package it.brasabex.mobipos_order.models;

/**
 * One turn present among the rows of a conto: id is the turn number (nTurno) sent to the server,
 * descrizione the text shown for it.
 */
public class Turno {

    private int id;
    private String descrizione;

    public Turno(int id, String descrizione) {
        this.id = id;
        this.descrizione = descrizione;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }
}
