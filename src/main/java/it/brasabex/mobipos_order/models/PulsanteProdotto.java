/*
 * Mutable record that links a product id and a category id to an ordinamento position, a rigaVuota
 * value and two colour strings. The full constructor sets every field. The shorter one leaves id
 * at Java's default of 0 until setId is called. Each getter and setter reads or writes one field
 * directly, with no checks.
 */
package it.brasabex.mobipos_order.models;

public class PulsanteProdotto {


    /**
     * rigaVuota is stored as an int, and nothing here restricts it to 0 or 1.
     */
    private int id, idProdotto, ordinamento, idCategoria, rigaVuota;
    /**
     * Both colours are kept as plain strings, and no colour format is parsed or checked here.
     */
    private String backgroundColour, foregroundColour;

    /**
     * The two colour arguments are both Strings, with background third and foreground last. Their
     * position is the only thing that tells them apart, so the compiler cannot catch them being
     * swapped.
     */
    public PulsanteProdotto(int id, int idProdotto, String backgroundColour, int ordinamento, int idCategoria, int rigaVuota, String foregroundColour) {
        this.id = id;
        this.idProdotto = idProdotto;
        this.backgroundColour = backgroundColour;
        this.ordinamento = ordinamento;
        this.idCategoria = idCategoria;
        this.rigaVuota = rigaVuota;
        this.foregroundColour = foregroundColour;
    }

    /**
     * This takes the same argument order without the leading id, so getId returns 0 for objects
     * built this way.
     */
    public PulsanteProdotto(int idProdotto, String backgroundColour, int ordinamento, int idCategoria, int rigaVuota, String foregroundColour) {
        this.idProdotto = idProdotto;
        this.backgroundColour = backgroundColour;
        this.ordinamento = ordinamento;
        this.idCategoria = idCategoria;
        this.rigaVuota = rigaVuota;
        this.foregroundColour = foregroundColour;
    }

    public String getBackgroundColour() {
        return backgroundColour;
    }

    public void setBackgroundColour(String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public String getForegroundColour() {
        return foregroundColour;
    }

    public void setForegroundColour(String foregroundColour) {
        this.foregroundColour = foregroundColour;
    }

    public int getRigaVuota() {
        return rigaVuota;
    }

    public void setRigaVuota(int rigaVuota) {
        this.rigaVuota = rigaVuota;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(int idProdotto) {
        this.idProdotto = idProdotto;
    }

    /**
     * ordinamento is a plain int, and any sorting by it is left to callers.
     */
    public int getOrdinamento() {
        return ordinamento;
    }

    public void setOrdinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }
}
