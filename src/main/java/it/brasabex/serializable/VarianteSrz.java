/*
 * Holds one variante record as a Serializable bean with a description, an int negativo, a double
 * importo, nine category ids and a checked flag. Three constructors fill it, differing in whether
 * idVariante and checked are supplied. Everything else is plain getters and setters with no
 * checks, so every id accepts any int, including 0 or negative values.
 */
package it.brasabex.serializable;

import java.io.Serializable;

public class VarianteSrz implements Serializable {

    /**
     * Explicit stream version id that serialization compares on read. Changing it makes previously
     * serialized instances unreadable, while keeping it lets compatible field changes still load.
     */
    private static final long serialVersionUID = 2944060466013065958L;

    private int idVariante;
    private String descrizioneVariante;

    /**
     * negativo is an int, not a boolean, and importo is a double; neither is checked or tied to
     * the other here.
     */
    private int negativo;
    private double importo;

    /**
     * idCategoria has no number suffix but is the first of the nine category ids. idCategoria2 to
     * idCategoria9 follow it, each held, set and read on its own, with no array or loop tying them
     * together.
     */
    private int idCategoria;
    /**
     * Set only by the 14-parameter constructor or setChecked; the other two constructors leave it
     * false.
     */
    private boolean checked;
    private int idCategoria2;
    private int idCategoria3;
    private int idCategoria4;
    private int idCategoria5;
    private int idCategoria6;
    private int idCategoria7;
    private int idCategoria8;
    private int idCategoria9;

    /**
     * Leaves idVariante at 0 and checked false. The nine category ids come last as consecutive int
     * parameters, so an argument shifted by one slot compiles and lands in the neighbouring field.
     */
    public VarianteSrz(String descrizioneVariante, int negativo, double importo, int idCategoria, int idCategoria2, int idCategoria3, int idCategoria4, int idCategoria5, int idCategoria6, int idCategoria7, int idCategoria8, int idCategoria9) {
        this.descrizioneVariante = descrizioneVariante;
        this.negativo = negativo;
        this.importo = importo;
        this.idCategoria = idCategoria;
        this.idCategoria2 = idCategoria2;
        this.idCategoria3 = idCategoria3;
        this.idCategoria4 = idCategoria4;
        this.idCategoria5 = idCategoria5;
        this.idCategoria6 = idCategoria6;
        this.idCategoria7 = idCategoria7;
        this.idCategoria8 = idCategoria8;
        this.idCategoria9 = idCategoria9;
    }

    /**
     * Same fields as the first constructor plus idVariante in front; checked stays false.
     */
    public VarianteSrz(int idVariante, String descrizioneVariante, int negativo, double importo, int idCategoria, int idCategoria2, int idCategoria3, int idCategoria4, int idCategoria5, int idCategoria6, int idCategoria7, int idCategoria8, int idCategoria9) {
        this.idVariante = idVariante;
        this.descrizioneVariante = descrizioneVariante;
        this.negativo = negativo;
        this.importo = importo;
        this.idCategoria = idCategoria;
        this.idCategoria2 = idCategoria2;
        this.idCategoria3 = idCategoria3;
        this.idCategoria4 = idCategoria4;
        this.idCategoria5 = idCategoria5;
        this.idCategoria6 = idCategoria6;
        this.idCategoria7 = idCategoria7;
        this.idCategoria8 = idCategoria8;
        this.idCategoria9 = idCategoria9;
    }

    /**
     * Inserts checked between idCategoria and idCategoria2, so Java tells it apart from the
     * 13-parameter constructor by count and by that boolean slot. Unlike the others, it assigns
     * idCategoria before importo, but since each line writes a separate field, that order has no
     * effect.
     */
    public VarianteSrz(int idVariante, String descrizioneVariante, int negativo, double importo, int idCategoria, boolean checked, int idCategoria2, int idCategoria3, int idCategoria4, int idCategoria5, int idCategoria6, int idCategoria7, int idCategoria8, int idCategoria9) {
        this.idVariante = idVariante;
        this.descrizioneVariante = descrizioneVariante;
        this.negativo = negativo;
        this.idCategoria = idCategoria;
        this.importo = importo;
        this.checked = checked;
        this.idCategoria2 = idCategoria2;
        this.idCategoria3 = idCategoria3;
        this.idCategoria4 = idCategoria4;
        this.idCategoria5 = idCategoria5;
        this.idCategoria6 = idCategoria6;
        this.idCategoria7 = idCategoria7;
        this.idCategoria8 = idCategoria8;
        this.idCategoria9 = idCategoria9;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public int getIdVariante() {
        return idVariante;
    }

    public void setIdVariante(int idVariante) {
        this.idVariante = idVariante;
    }

    public String getDescrizioneVariante() {
        return descrizioneVariante;
    }

    public void setDescrizioneVariante(String descrizioneVariante) {
        this.descrizioneVariante = descrizioneVariante;
    }

    public int getNegativo() {
        return negativo;
    }

    public void setNegativo(int negativo) {
        this.negativo = negativo;
    }

    public double getImporto() {
        return importo;
    }

    public void setImporto(double importo) {
        this.importo = importo;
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

    public int getIdCategoria6() {
        return idCategoria6;
    }

    public void setIdCategoria6(int idCategoria6) {
        this.idCategoria6 = idCategoria6;
    }

    public int getIdCategoria7() {
        return idCategoria7;
    }

    public void setIdCategoria7(int idCategoria7) {
        this.idCategoria7 = idCategoria7;
    }

    public int getIdCategoria8() {
        return idCategoria8;
    }

    public void setIdCategoria8(int idCategoria8) {
        this.idCategoria8 = idCategoria8;
    }

    public int getIdCategoria9() {
        return idCategoria9;
    }

    public void setIdCategoria9(int idCategoria9) {
        this.idCategoria9 = idCategoria9;
    }
}
