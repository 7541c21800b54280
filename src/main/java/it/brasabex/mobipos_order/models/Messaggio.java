package it.brasabex.mobipos_order.models;

/**
 * A stored message text (tb_messaggi). The checked flag lives only on the in-memory item and
 * starts false.
 */
public class Messaggio {

    private String descrizione;
    private boolean checked;

    public Messaggio(String descrizione) {
        this.descrizione = descrizione;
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
