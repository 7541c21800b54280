/*
 * Shows a title-less message box with a title, a subtitle and a single button that dismisses it.
 * The int type picks the icon and the title colour: 0, 1, 2 and 3 map to the ok, warning, error
 * and info drawables. Any other value leaves the layout's defaults in place.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;

public class CustomDialog extends Dialog {

    private TextView txtTitle;
    private TextView txtSubtitle;
    private ImageView imageView;
    private Button buttonDialog;

    private Context mContext;
    private String title;
    private String subtitle;
    /**
     * Selects the icon and colour in onCreate. Elsewhere in these dialogs, 1 is used for login
     * warnings, 2 for failures and 3 for empty input.
     */
    private int type;

    public CustomDialog(Context context,String title, String subtitle, int type){
        super(context);
        this.mContext = context;
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView; Android throws if the
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        txtTitle = findViewById(R.id.titleDialog);
        txtSubtitle = findViewById(R.id.textDialog);
        imageView = findViewById(R.id.imageDialog);
        buttonDialog = findViewById(R.id.btnDialog);

        switch (type){
            case 0:
                imageView.setImageResource(R.drawable.ic_dialog_ok);
                txtTitle.setTextColor(Color.parseColor("#1abc9c"));
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_dialog_warning);
                txtTitle.setTextColor(Color.parseColor("#f1c40f"));
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_dialog_error);
                txtTitle.setTextColor(Color.parseColor("#c0392b"));
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_dialog_info);
                txtTitle.setTextColor(Color.parseColor("#2980b9"));
                break;
        }


        // The texts are set after the switch, so every type, an unknown one included, still shows
        // the title and subtitle.
        txtTitle.setText(title);
        txtSubtitle.setText(subtitle);

        buttonDialog.setOnClickListener(v -> dismiss());

    }

}
