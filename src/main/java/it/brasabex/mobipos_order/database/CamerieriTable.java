/*
 * Names the table tb_camerieri, whose rows hold a descrizione, a password and nineteen further
 * columns, and gives the projection used to read all of them. Callers build SQL, ContentValues
 * keys and query projections from these constants instead of literal strings, so a renamed column
 * only needs changing here.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface CamerieriTable extends BaseColumns {
    String CL_DESCRIZIONE = "descrizione";
    String CL_PASSWORD = "password";
    String CL_ALTRI_TAVOLI = "altri_tavoli";
    String CL_PRECONTO = "preconto";
    String CL_SVUOTA_TAVOLI = "svuota_tavoli";
    String CL_DIVIDI_TAVOLI = "dividi_tavoli";
    String CL_SPOSTA_TAVOLI = "sposta_tavoli";
    String CL_UNISCI_TAVOLI = "unisci_tavoli";
    String CL_MESSAGGI = "messaggi";
    String CL_ANNULLO_COMANDE = "annullo_comande";
    String CL_MODIFICA_PRODOTTO = "modifica_prodotto";
    String CL_ELIMINA_PRODOTTO = "elimina_prodotto";
    String CL_RISTAMPA_COMANDA = "ristampa_comanda";
    String CL_STAMPA_TURNI = "stampa_turni";
    String CL_CHIEDI_PASSWORD_TAVOLO = "chiedi_password_tavolo";
    String CL_MESSAGGI_PERSONALIZZATI = "messaggi_personalizzati";
    String CL_VARIANTI = "varianti";
    String CL_VARIANTI_PERSONALIZZATE = "varianti_personalizzate";
    String CL_COMMENTI = "commenti";
    String CL_COMMENTI_PERSONALIZZATI = "commenti_personalizzati";
    String CL_TURNI = "turni";

    String TABLE_NAME = "tb_camerieri";

    /**
     * COLUMNS does not follow declaration order: annullo_comande sits at index 3 and password at
     * index 4, ahead of preconto at 5. Code that reads a cursor projected with this array by
     * position must use these indices, so column 4 is password, not altri_tavoli. Adding a column
     * anywhere but the end shifts every later index.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_ALTRI_TAVOLI,
            CL_ANNULLO_COMANDE,
            CL_PASSWORD,
            CL_PRECONTO,
            CL_SVUOTA_TAVOLI,
            CL_DIVIDI_TAVOLI,
            CL_SPOSTA_TAVOLI,
            CL_UNISCI_TAVOLI,
            CL_MESSAGGI,
            CL_MODIFICA_PRODOTTO,
            CL_ELIMINA_PRODOTTO,
            CL_RISTAMPA_COMANDA,
            CL_STAMPA_TURNI,
            CL_CHIEDI_PASSWORD_TAVOLO,
            CL_MESSAGGI_PERSONALIZZATI,
            CL_VARIANTI,
            CL_VARIANTI_PERSONALIZZATE,
            CL_COMMENTI,
            CL_COMMENTI_PERSONALIZZATI,
            CL_TURNI
    };
}
