/*
 * Holds one stp comanda record as a Serializable bean and can turn it into an org.json JSONObject
 * for exchange. Values come in through either constructor or the setters and go out through the
 * getters, which toJsonObject reads. The isChecked flag lives only on the object and never reaches
 * the JSON.
 */
package it.brasabex.serializable;

import java.io.Serializable;

import org.json.JSONObject;

public class StpComandaSrz implements Serializable {

    /**
     * Explicit stream version id that Java serialization compares on read, so changing it makes
     * previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 3774634552881578687L;

    /**
     * No constructor sets it, so it starts false and changes only through setChecked; toJsonObject
     * leaves it out.
     */
    private boolean isChecked;

    private int idStpComanda;
    private String descrizioneStpComanda;
    private int idModelloComanda;
    private String ipAddress;
    private int idPuntoCassa;
    private int reportType;
    private int textSize;
    private int beep;

    /**
     * Leaves idStpComanda at 0. The five trailing int parameters are positional, so a shifted
     * argument lands in the wrong field without a compile error.
     */
    public StpComandaSrz(String descrizioneStpComanda, int idModelloComanda, String ipAddress, int idPuntoCassa, int reportType, int textSize, int beep) {
        this.descrizioneStpComanda = descrizioneStpComanda;
        this.idModelloComanda = idModelloComanda;
        this.ipAddress = ipAddress;
        this.idPuntoCassa = idPuntoCassa;
        this.reportType = reportType;
        this.textSize = textSize;
        this.beep = beep;
    }

    public StpComandaSrz(int idStpComanda, String descrizioneStpComanda, int idModelloComanda, String ipAddress, int idPuntoCassa, int reportType, int textSize, int beep) {
        this.idStpComanda = idStpComanda;
        this.descrizioneStpComanda = descrizioneStpComanda;
        this.idModelloComanda = idModelloComanda;
        this.ipAddress = ipAddress;
        this.idPuntoCassa = idPuntoCassa;
        this.reportType = reportType;
        this.textSize = textSize;
        this.beep = beep;
    }

    /**
     * Writes eight keys, and two of their names differ from the fields: idStpComanda goes out as
     * IdStampante and descrizioneStpComanda as Descrizione. Int values are always present, but a
     * null description or ipAddress removes that key, since org.json drops null values on put. For
     * example, an object with id 3 and a null ipAddress yields seven keys, with IdStampante set to
     * 3.
     */
    public JSONObject toJsonObject() throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("IdStampante", this.getIdStpComanda());
        obj.put("Descrizione", this.getDescrizioneStpComanda());
        obj.put("IdModelloComanda", this.getIdModelloComanda());
        obj.put("IpAddress", this.getIpAddress());
        obj.put("IdPuntoCassa", this.getIdPuntoCassa());
        obj.put("ReportType", this.getReportType());
        obj.put("TextSize", this.getTextSize());
        obj.put("Beep", this.getBeep());
        return obj;
    }

    public int getBeep() {
        return beep;
    }

    public void setBeep(int beep) {
        this.beep = beep;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getIdStpComanda() {
        return idStpComanda;
    }

    public void setIdStpComanda(int idStpComanda) {
        this.idStpComanda = idStpComanda;
    }

    public String getDescrizioneStpComanda() {
        return descrizioneStpComanda;
    }

    public void setDescrizioneStpComanda(String descrizioneStpComanda) {
        this.descrizioneStpComanda = descrizioneStpComanda;
    }

    public int getIdModelloComanda() {
        return idModelloComanda;
    }

    public void setIdModelloComanda(int idModelloComanda) {
        this.idModelloComanda = idModelloComanda;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getIdPuntoCassa() {
        return idPuntoCassa;
    }

    public void setIdPuntoCassa(int idPuntoCassa) {
        this.idPuntoCassa = idPuntoCassa;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }
}
