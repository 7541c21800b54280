package it.brasabex.mobipos_order.models;

/**
 * A stored message text (tb_messaggi). The checked flag lives only on the in-memory item and
 * starts false.
 */
public class Messaggio {

    private int id;
    private String descrizione;
    private boolean checked;

    public Messaggio(String descrizione) {
        this.descrizione = descrizione;
    }

    public Messaggio(int id, String descrizione) {
        this.id = id;
        this.descrizione = descrizione;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
