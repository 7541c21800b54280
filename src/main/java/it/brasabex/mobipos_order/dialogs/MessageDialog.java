/*
 * Shows the stored messages in a list and forwards one text to MessageStampantiDialog along with
 * the waiter id. The list is filled by MessaggiLoader, which reads DBHandler on a background
 * thread behind a blocking progress dialog. The user can either type free text and press send, or
 * tap a listed message. Either way this dialog dismisses and opens the next one. If loading fails,
 * an error is shown and this dialog closes.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.adapters.MessaggiAdapter;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.models.Messaggio;

import java.util.ArrayList;

public class MessageDialog extends Dialog {

    private DBHandler dbHandler;

    private Button buttonSendMessage;
    private ImageButton closeDialog;
    private EditText editText;
    private ListView listview;

    /**
     * Null until the loader finishes. It is assigned on the background thread and read later on
     * the UI thread.
     */
    private ArrayList<Messaggio> messaggi;

    private Context mContext;

    private int idCameriere;

    public MessageDialog(Context context, int idCameriere){
        super(context);
        mContext = context;
        this.idCameriere = idCameriere;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_messaggi);

        dbHandler = new DBHandler(mContext);

        listview = findViewById(R.id.listViewMessaggi);

        buttonSendMessage = findViewById(R.id.btnSendMessage);
        closeDialog = findViewById(R.id.messaggiAnnulla);
        editText = findViewById(R.id.editText);

        View.OnClickListener listener = view -> {
            switch (view.getId()){
                case R.id.btnSendMessage:
                    // Blank text shows an info message and keeps the dialog open.
                    if(editText.getText().toString().trim().length() == 0){
                        new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.d4),3).show();
                    }else{
                        dismiss();
                        // The text is read after dismiss; the views still hold their content at
                        // this point.
                        new MessageStampantiDialog(mContext,editText.getText().toString().trim(),idCameriere).show();
                    }
                break;
                case R.id.messaggiAnnulla:
                    dismiss();
                break;
            }
        };

        buttonSendMessage.setOnClickListener(listener);
        closeDialog.setOnClickListener(listener);

        // The list has no adapter until the load succeeds, so taps can only come after messaggi
        // has been filled.
        listview.setOnItemClickListener((adapterView, view, i, l) -> {
            if(messaggi.size() > 0){
                Messaggio m = messaggi.get(i);
                // Marks the tapped message as checked before passing its description on.
                if(!m.isChecked()){
                    m.setChecked(true);
                }
                dismiss();
                new MessageStampantiDialog(mContext,m.getDescrizione(),idCameriere).show();
            }else{
                new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.d5),3).show();
            }
        });

        // A fresh load runs each time the dialog is created.
        new MessaggiLoader(mContext).execute();

    }


    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so only
     * the middle step touches the database.
     */
    private class MessaggiLoader extends AsyncTask<Void,Boolean,Boolean>{

        private ProgressDialog pd;
        /**
         * This shadows the outer mContext, but it is given the same context.
         */
        private Context mContext;

        public MessaggiLoader(Context context){
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            // Not cancelable and indeterminate, so the progress dialog blocks the screen until
            // onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setTitle(mContext.getString(R.string.wait));
            pd.setMessage(mContext.getString(R.string.loadM));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                messaggi = dbHandler.getAllMessages();
                // A null list counts as failure, the same as an exception.
                return messaggi != null;
            }catch (Exception ex){
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(pd.isShowing()){
                pd.dismiss();
            }
            if(!result){
                new CustomDialog(mContext,mContext.getString(R.string.warning), mContext.getString(R.string.d6), 2).show();
                // Here dismiss resolves to the enclosing MessageDialog, so a failed load closes
                // the whole dialog after the error message is shown.
                dismiss();
            }else{
                // The adapter is built on the UI thread from the list loaded in the background.
                MessaggiAdapter messaggiAdapter = new MessaggiAdapter(mContext,messaggi);
                listview.setAdapter(messaggiAdapter);
            }
        }

    }

}
