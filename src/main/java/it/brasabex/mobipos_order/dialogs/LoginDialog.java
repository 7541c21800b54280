/*
 * Takes a numeric password from an on-screen keypad and looks up the matching waiter record. Digit
 * buttons append to the password field and backspace removes the last character. Login trims the
 * text and queries DBHandler.getCameriereByPsw. On a match it logs the waiter's name and id, then
 * dismisses; otherwise it shows a warning and clears the field. Callers read the result through
 * getCameriere once the dialog is gone.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.logger.MainLogger;
import it.brasabex.serializable.CameriereSrz;

public class LoginDialog extends Dialog {

    /**
     * Created in onCreate and closed in onStop.
     */
    private DBHandler dbHandler;

    private ImageButton btnClose;
    private ImageButton btnBackspace;
    private ImageButton btnLogin;

    //I Bottoni per la creazione della tastiera numerica
    private Button buttonZero,buttonOne,buttonTwo,buttonThree,buttonFour,buttonFive,buttonSix,buttonSeven,buttonEight,buttonNine;

    private EditText edPassword;

    private Context mContext;

    /**
     * Set only by doLogin; it is null until a password matches, and set back to null after a
     * failed lookup.
     */
    private CameriereSrz cameriere;

    public LoginDialog(Context c){
        super(c);
        mContext = c;
    }

    /**
     * The null check covers the case where onCreate never ran, since the handler is only created
     * there.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(dbHandler != null){
            dbHandler.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_dialog);

        dbHandler = new DBHandler(mContext);

        // Keeps the system keyboard hidden when the dialog gains focus, so input comes from the
        // keypad buttons.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btnClose = findViewById(R.id.p_close);

        edPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.signin);

        buttonOne = findViewById(R.id.buttonOne);
        buttonTwo = findViewById(R.id.buttonTwo);
        buttonThree = findViewById(R.id.buttonThree);
        buttonFour = findViewById(R.id.buttonFour);
        buttonFive = findViewById(R.id.buttonFive);
        buttonSix = findViewById(R.id.buttonSix);
        buttonSeven = findViewById(R.id.buttonSeven);
        buttonEight = findViewById(R.id.buttonEight);
        buttonNine = findViewById(R.id.buttonNine);
        buttonZero = findViewById(R.id.buttonZero);
        btnBackspace = findViewById(R.id.buttonBackspace);

        // One listener serves all thirteen buttons and dispatches on the clicked view's id.
        View.OnClickListener mClickListener = view -> {
            switch (view.getId()){
                case R.id.signin:
                    doLogin();
                    break;
                case R.id.p_close:
                    dismiss();
                break;
                case R.id.buttonBackspace:
                    // If more than one character remains, the last one is dropped ("123" becomes
                    // "12"); otherwise the field is cleared ("5" becomes "").
                    if(edPassword.getText().toString().trim().length() > 1){
                        edPassword.setText(edPassword.getText().toString().substring(0,edPassword.getText().toString().length() - 1));
                        // Moves the caret to the end after setText, so the field shows the end of
                        // the entered text.
                        edPassword.setSelection(edPassword.getText().toString().trim().length());
                    }else{
                        edPassword.setText("");
                        edPassword.setSelection(edPassword.getText().toString().trim().length());
                    }
                break;
                case R.id.buttonZero:
                    // Each digit button trims the current text and appends its digit; "12"
                    // followed by Three gives "123". The other digits work the same way.
                    edPassword.setText(edPassword.getText().toString().trim() + "0");
                    edPassword.setSelection(edPassword.getText().toString().trim().length());
                break;
                case R.id.buttonOne:
                    edPassword.setText(edPassword.getText().toString().trim() + "1");
                    edPassword.setSelection(edPassword.getText().toString().trim().length());
                break;
                case R.id.buttonTwo:
                    edPassword.setText(edPassword.getText().toString().trim() + "2");
                    edPassword.setSelection(edPassword.getText().toString().trim().length());
                break;
                case R.id.buttonThree:
                    edPassword.setText(edPassword.getText().toString().trim() + "3");
                    edPassword.setSelection(edPassword.getText().toString().trim().length());
                break;
                case R.id.buttonFour:
                    edPassword.setText(edPassword.getText().toString().trim() + "4");
                    edPassword.setSelection(edPassword.getText().toString().trim().length());
                break;
                case R.id.buttonFive:
                    edPassword.setText(edPassword.getText().toString().trim() + "5");
                    edPassword.setSelection(edPassword.getText().toString().trim().length());
                break;
                case R.id.buttonSix:
                    edPassword.setText(edPassword.getText().toString().trim() + "6");
                    edPassword.setSelection(edPassword.getText().toString().trim().length());
                break;
                case R.id.buttonSeven:
                    edPassword.setText(edPassword.getText().toString().trim() + "7");
                    edPassword.setSelection(edPassword.getText().toString().trim().length());
                break;
                case R.id.buttonEight:
                    edPassword.setText(edPassword.getText().toString().trim() + "8");
                    edPassword.setSelection(edPassword.getText().toString().trim().length());
                break;
                case R.id.buttonNine:
                    edPassword.setText(edPassword.getText().toString().trim() + "9");
                    edPassword.setSelection(edPassword.getText().toString().trim().length());
                break;
            }
        };

        btnClose.setOnClickListener(mClickListener);
        btnBackspace.setOnClickListener(mClickListener);
        btnLogin.setOnClickListener(mClickListener);
        buttonZero.setOnClickListener(mClickListener);
        buttonNine.setOnClickListener(mClickListener);
        buttonEight.setOnClickListener(mClickListener);
        buttonSeven.setOnClickListener(mClickListener);
        buttonSix.setOnClickListener(mClickListener);
        buttonFive.setOnClickListener(mClickListener);
        buttonFour.setOnClickListener(mClickListener);
        buttonThree.setOnClickListener(mClickListener);
        buttonTwo.setOnClickListener(mClickListener);
        buttonOne.setOnClickListener(mClickListener);

    }

    private void doLogin(){

        // Blank input gets the same warning as a wrong password, and no lookup is made.
        if(edPassword.getText().toString().trim().length() == 0){
            new CustomDialog(mContext,mContext.getResources().getString(R.string.warning),mContext.getResources().getString(R.string.lg2),1).show();
            edPassword.setText("");
        }else{
            // The trimmed text is the lookup key; a null result means no waiter matched.
            cameriere = dbHandler.getCameriereByPsw(edPassword.getText().toString().trim());
            if(cameriere != null){
                // Only the name and id are logged, not the password.
                MainLogger.getInstance().writeLog("Utente Loggato : " + cameriere.getNominativoCameriere() + " Identificativo : " + cameriere.getIdCameriere());
                dismiss();
            }else{
                cameriere = null;
                new CustomDialog(mContext,mContext.getResources().getString(R.string.warning),mContext.getResources().getString(R.string.lg2),1).show();
                // Clearing the field after a miss means the next attempt starts empty.
                edPassword.setText("");
            }
        }
    }

    /**
     * Meaningful only after the dialog closes: it returns the matched waiter, or null if the user
     * closed the dialog without a match.
     */
    public CameriereSrz getCameriere(){
        return cameriere;
    }

}
