/*
 * Holds one record as a Serializable object: an integer id, a name string, a password string and a
 * set of boolean flags. Each flag arrives as an int constructor argument and is turned into a
 * boolean once, at construction. The shorter constructor passes id 0 to the full one, so both
 * paths share the same conversion. After construction only the password can be replaced; the id,
 * the name and every flag are exposed through getters alone.
 */
package it.brasabex.serializable;

import java.io.Serializable;

public class CameriereSrz implements Serializable {

    /**
     * Fixed stream version id: Java serialization compares it on read, so changing it makes
     * instances written with the old value fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 5864385487973965224L;

    private int idCameriere;
    private String nominativoCameriere;
    private boolean abilitatoAltriTavoli;
    private boolean abilitatoAnnulloComande;
    private String password;
    private boolean abilitatoPreconto;
    private boolean abilitatoSvuotaTavoli;
    private boolean abilitatoDividiTavoli;
    private boolean abilitatoSpostaTavoli;
    private boolean abilitatoUnisciTavoli;
    private boolean abilitatoMessaggi;
    private boolean abilitatoModificaProdotto;
    private boolean abilitatoEliminaProdotto;
    private boolean abilitatoRistampaComanda;
    private boolean abilitatoStampaTurni;
    private boolean abilitatoChiediPasswordTavolo;
    private boolean abilitatoMessaggiPersonalizzati;
    private boolean abilitatoVarianti;
    private boolean abilitatoVariantiPersonalizzate;
    private boolean abilitatoCommenti;
    private boolean abilitatoCommentiPersonalizzati;
    private boolean abilitatoTurni;

    /**
     * Builds an object without a known id; idCameriere ends up 0. The argument list matches the
     * full constructor minus its first int, so the two must be kept in step when a flag is added
     * or removed.
     */
    public CameriereSrz(String nominativoCameriere, int abilitatoAltriTavoli, int abilitatoAnnulloComande, String password, int abilitatoPreconto,
                        int abilitatoSvuotaTavoli, int abilitatoDividiTavoli, int abilitatoSpostaTavoli, int abilitatoUnisciTavoli, int abilitatoMessaggi,
                        int abilitatoModificaProdotto, int abilitatoEliminaProdotto, int abilitatoRistampaComanda, int abilitatoStampaTurni, int abilitatoChiediPasswordTavolo,
                        int abilitatoMessaggiPersonalizzati, int abilitatoVarianti, int abilitatoVariantiPersonalizzate, int abilitatoCommenti, int abilitatoCommentiPersonalizzati, int abilitatoTurni) {
        // Delegates with a literal 0 as the id, so the flag conversion is written only once, in
        // the full constructor.
        this(0, nominativoCameriere, abilitatoAltriTavoli, abilitatoAnnulloComande, password, abilitatoPreconto, abilitatoSvuotaTavoli, abilitatoDividiTavoli, abilitatoSpostaTavoli, abilitatoUnisciTavoli, abilitatoMessaggi, abilitatoModificaProdotto, abilitatoEliminaProdotto, abilitatoRistampaComanda, abilitatoStampaTurni, abilitatoChiediPasswordTavolo, abilitatoMessaggiPersonalizzati, abilitatoVarianti, abilitatoVariantiPersonalizzate, abilitatoCommenti, abilitatoCommentiPersonalizzati, abilitatoTurni);
    }

    /**
     * Every flag is a positional int and password sits between the second and third of them, so
     * swapping two arguments compiles without error and silently grants or drops a flag.
     */
    public CameriereSrz(int idCameriere, String nominativoCameriere, int abilitatoAltriTavoli, int abilitatoAnnulloComande, String password, int abilitatoPreconto,
                        int abilitatoSvuotaTavoli, int abilitatoDividiTavoli, int abilitatoSpostaTavoli, int abilitatoUnisciTavoli, int abilitatoMessaggi,
                        int abilitatoModificaProdotto, int abilitatoEliminaProdotto, int abilitatoRistampaComanda, int abilitatoStampaTurni, int abilitatoChiediPasswordTavolo,
                        int abilitatoMessaggiPersonalizzati, int abilitatoVarianti, int abilitatoVariantiPersonalizzate, int abilitatoCommenti, int abilitatoCommentiPersonalizzati, int abilitatoTurni) {
        this.idCameriere = idCameriere;
        this.nominativoCameriere = nominativoCameriere;
        // Only the exact value 1 gives true: 1 becomes true, while 0, 2 or -1 all become false. A
        // source that stores truth as any non-zero value would therefore lose flags set to values
        // other than 1.
        this.abilitatoAltriTavoli = abilitatoAltriTavoli == 1;
        this.abilitatoAnnulloComande = abilitatoAnnulloComande == 1;
        // Stored as given, with no null check or conversion; a null argument stays null and is
        // returned as null by getPassword.
        this.password = password;
        this.abilitatoPreconto = abilitatoPreconto == 1;
        this.abilitatoSvuotaTavoli = abilitatoSvuotaTavoli == 1;
        this.abilitatoDividiTavoli = abilitatoDividiTavoli == 1;
        this.abilitatoSpostaTavoli = abilitatoSpostaTavoli == 1;
        this.abilitatoUnisciTavoli = abilitatoUnisciTavoli == 1;
        this.abilitatoMessaggi = abilitatoMessaggi == 1;
        this.abilitatoModificaProdotto = abilitatoModificaProdotto == 1;
        this.abilitatoEliminaProdotto = abilitatoEliminaProdotto == 1;
        this.abilitatoRistampaComanda = abilitatoRistampaComanda == 1;
        this.abilitatoStampaTurni = abilitatoStampaTurni == 1;
        this.abilitatoChiediPasswordTavolo = abilitatoChiediPasswordTavolo == 1;
        this.abilitatoMessaggiPersonalizzati = abilitatoMessaggiPersonalizzati == 1;
        this.abilitatoVarianti = abilitatoVarianti == 1;
        this.abilitatoVariantiPersonalizzate = abilitatoVariantiPersonalizzate == 1;
        this.abilitatoCommenti = abilitatoCommenti == 1;
        this.abilitatoCommentiPersonalizzati = abilitatoCommentiPersonalizzati == 1;
        this.abilitatoTurni = abilitatoTurni == 1;
    }

    public int getIdCameriere() {
        return idCameriere;
    }

    public String getNominativoCameriere() {
        return nominativoCameriere;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The only mutator in the class; the flags and the name keep their constructor values for the
     * object's lifetime.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Flag getters use the get prefix rather than is, and each returns the boolean computed in the
     * constructor, false unless the matching argument was 1.
     */
    public boolean getAbilitatoAltriTavoli() {
        return abilitatoAltriTavoli;
    }

    public boolean getAbilitatoAnnulloComande() {
        return abilitatoAnnulloComande;
    }

    public boolean getAbilitatoPreconto() {
        return abilitatoPreconto;
    }

    public boolean getAbilitatoSvuotaTavoli() {
        return abilitatoSvuotaTavoli;
    }

    public boolean getAbilitatoDividiTavoli() {
        return abilitatoDividiTavoli;
    }

    public boolean getAbilitatoSpostaTavoli() {
        return abilitatoSpostaTavoli;
    }

    public boolean getAbilitatoUnisciTavoli() {
        return abilitatoUnisciTavoli;
    }

    public boolean getAbilitatoMessaggi() {
        return abilitatoMessaggi;
    }

    public boolean getAbilitatoModificaProdotto() {
        return abilitatoModificaProdotto;
    }

    public boolean getAbilitatoEliminaProdotto() {
        return abilitatoEliminaProdotto;
    }

    public boolean getAbilitatoRistampaComanda() {
        return abilitatoRistampaComanda;
    }

    public boolean getAbilitatoStampaTurni() {
        return abilitatoStampaTurni;
    }

    public boolean getAbilitatoChiediPasswordTavolo() {
        return abilitatoChiediPasswordTavolo;
    }

    public boolean getAbilitatoMessaggiPersonalizzati() {
        return abilitatoMessaggiPersonalizzati;
    }

    public boolean getAbilitatoVarianti() {
        return abilitatoVarianti;
    }

    public boolean getAbilitatoVariantiPersonalizzate() {
        return abilitatoVariantiPersonalizzate;
    }

    public boolean getAbilitatoCommenti() {
        return abilitatoCommenti;
    }

    public boolean getAbilitatoCommentiPersonalizzati() {
        return abilitatoCommentiPersonalizzati;
    }

    public boolean getAbilitatoTurni() {
        return abilitatoTurni;
    }
}
