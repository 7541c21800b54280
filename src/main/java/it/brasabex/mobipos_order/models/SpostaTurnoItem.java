/*
 * Mutable pair of a selectedTurno int and a spostaSlitta boolean. The constructor sets both
 * together, and each setter changes one at a time. Nothing here checks the range of selectedTurno.
 */
package it.brasabex.mobipos_order.models;

public class SpostaTurnoItem {
    private int selectedTurno;
    private boolean spostaSlitta;

    public SpostaTurnoItem(int selectedTurno, boolean spostaSlitta) {
        this.selectedTurno = selectedTurno;
        this.spostaSlitta = spostaSlitta;
    }

    public int getSelectedTurno() {
        return selectedTurno;
    }

    public void setSelectedTurno(int selectedTurno) {
        this.selectedTurno = selectedTurno;
    }

    public boolean isSpostaSlitta() {
        return spostaSlitta;
    }

    public void setSpostaSlitta(boolean spostaSlitta) {
        this.spostaSlitta = spostaSlitta;
    }
}
