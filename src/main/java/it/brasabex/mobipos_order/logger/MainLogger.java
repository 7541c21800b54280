/*
 * Appends timestamped lines to mobi.log in a MobiPos folder under external storage, using one
 * shared instance that is created on first use. Each writeLog call creates the folder and the file
 * when missing, starts the file over once it passes 5 MB, and prints and then swallows any
 * exception, so callers never see a failure.
 */
package it.brasabex.mobipos_order.logger;

import android.os.Environment;

import it.brasabex.mobipos_order.utils.Utils;

import java.io.File;
import java.io.FileWriter;

public class MainLogger{

    public static final String LOG_FILE = "mobi.log";

    private static MainLogger instance;

    protected MainLogger(){
        // Exists only to defeat instantiation.
    }

    public static MainLogger getInstance(){
        if(instance == null){
            instance = new MainLogger();
        }
        return instance;
    }

    public void writeLog(String s) {
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath() + File.separator + "MobiPos");
            if (!dir.exists())
                dir.mkdir();
            File file = new File(sdCard, File.separator + "MobiPos" + File.separator + LOG_FILE);
            if (!file.exists())
                file.createNewFile();
            else if (file.length() > 1024 * 1024 * 5) {
                // Above 5,242,880 bytes (1024 * 1024 * 5) the whole log is deleted and recreated,
                // so all earlier lines are lost.
                file.delete();
                file.createNewFile();
            }
            // The true argument opens the file in append mode, so each call adds one line after
            // the existing ones.
            FileWriter fw = new FileWriter(file, true);
            try {
                fw.write(Utils.today() + " - " + s + "\r\n");
                fw.flush();
            } finally {
                fw.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
