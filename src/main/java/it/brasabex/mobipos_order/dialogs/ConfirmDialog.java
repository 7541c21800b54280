/*
 * A reusable confirmation dialog that cannot be cancelled. It shows a title, a subtitle, an
 * optional icon or close image, and up to three buttons built in code. The button setters only
 * create and store the Button objects, and onCreate adds them to the layout once. For the same
 * reason the title, subtitle and icon are read in onCreate. Every button and the close image route
 * through onClick, which runs the listener that matches the clicked view's tag and then always
 * dismisses. Button text is 14, or 20 when the isTablet resource is true.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private TextView txtTitle, txtSubtitle;
	private LinearLayout linearButton, secondLlButton;
	private Button btNegative, btPositive, btCancel;
	private ImageView imageView;

	private Context mContext;
	private String title = "", subtitle = "";
	private View.OnClickListener negativeListner;
	private View.OnClickListener positiveListner;
	private View.OnClickListener cancelListner;
	/**
	 * -1 means no icon; onCreate then hides the image.
	 */
	private int idImage;
    private boolean closeButton;

    /**
     * The size is fixed in the constructor and applied to each button as it is created.
     */
    private float textSize;

	public ConfirmDialog(Context context, String title) {
		// Every constructor ends up in the five-argument one, so the text size is always set.
		this(context, title, "", -1);
	}

	public ConfirmDialog(Context context, String title, String subtitle){
		this(context, title, subtitle, -1);
	}

    public ConfirmDialog(Context context, String title, String subtitle, int idImage, boolean closeButton){
        super(context);
        this.mContext = context;
        this.title = title;
        this.subtitle = subtitle;
        this.idImage = idImage;
        this.closeButton = closeButton;
        textSize = 14;

        if(context.getResources().getBoolean(R.bool.isTablet))
            textSize = 20;
    }

    public ConfirmDialog(Context context, String title, String subtitle, int idImage) {
        this(context, title, subtitle, idImage, false);
    }

    public ConfirmDialog(Context context, String title, String subtitle, boolean closeButton){
		this(context, title, subtitle, -1,  closeButton);
	}

    public ConfirmDialog(Context context){this(context, "", "");}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A transparent window background lets the layout's own background shape show without the
		// default dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The back key and touches outside the dialog do nothing. Only a button or the close image
		// can dismiss it.
		setCancelable(false);

		setContentView(R.layout.dialog_confirm);
		txtTitle = findViewById(R.id.titleDialog);
		txtSubtitle = findViewById(R.id.textMessage);
		linearButton = findViewById(R.id.linearButton);
		txtTitle.setText(title);
		imageView = findViewById(R.id.ic_image);
		txtSubtitle.setText(subtitle);

		// When closeButton is set, the image slot becomes the close control and idImage is
		// ignored.
		if(!closeButton) {
            if (idImage != -1) {
                imageView.setImageResource(idImage);
            } else
                imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackground(mContext.getResources().getDrawable(R.drawable.selector_d_close));
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
        }

		// Buttons are added in this order: cancel, negative, positive. The negative button sits in
		// a container with weight 1 that fills the spare width and aligns it to the start, so the
		// positive button ends up after all remaining space.
		if (btCancel != null)
			linearButton.addView(btCancel);

		if (btNegative != null) {
			secondLlButton = new LinearLayout(mContext);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			secondLlButton.setLayoutParams(params2);
			secondLlButton.setGravity(Gravity.START);
			secondLlButton.addView(btNegative);

			linearButton.addView(secondLlButton);
		}

		if (btPositive != null)
			linearButton.addView(btPositive);

    }

	/**
	 * Each call builds a new Button and replaces any earlier positive button and listener. The
	 * button appears only if this is called before the dialog is first shown.
	 */
	public void setPositiveButton(String txt, View.OnClickListener listner, int idDrawable) {
		positiveListner = listner;
		btPositive = new Button(mContext);
		// onClick tells the buttons apart by this tag.
		btPositive.setTag("POSITIVE");

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		// setMargins and setPadding take raw pixels, not dp.
		params1.setMargins(5, 5, 5, 5);
		params1.gravity = Gravity.CENTER;

		btPositive.setBackground(mContext.getResources().getDrawable(idDrawable));
		btPositive.setPadding(10, 0, 10, 0);
		btPositive.setLayoutParams(params1);
		btPositive.setTextColor(mContext.getResources().getColor(R.color.White));
		btPositive.setOnClickListener(this);
		btPositive.setText(txt);
		btPositive.setTextSize(textSize);
		btPositive.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(String txt, View.OnClickListener listner){
	    setPositiveButton(txt, listner, R.drawable.selector_green_button);
    }

	public void setNegativeButton(String txt, View.OnClickListener listner, int idDrawable) {
		negativeListner = listner;
		btNegative = new Button(mContext);
		btNegative.setTag("NEGATIVE");

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		params1.setMargins(5, 5, 5, 5);
		params1.gravity = Gravity.CENTER;

		btNegative.setBackground(mContext.getResources().getDrawable(idDrawable));
		btNegative.setPadding(10, 0, 10, 0);
		btNegative.setLayoutParams(params1);
		btNegative.setOnClickListener(this);
		btNegative.setTextColor(mContext.getResources().getColor(R.color.White));
		btNegative.setTextSize(textSize);
		btNegative.setText(txt);
		btNegative.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(String txt, View.OnClickListener listner){
        setNegativeButton(txt, listner, R.drawable.selector_cal_button);
    }

	public void setCancelButton(String txt, View.OnClickListener listner, int idDrawable) {
		cancelListner = listner;
		btCancel = new Button(mContext);
		btCancel.setTag("CANCEL");

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		params1.setMargins(5, 5, 5, 5);
		params1.gravity = Gravity.CENTER;

		btCancel.setBackground(mContext.getResources().getDrawable(idDrawable));
		btCancel.setTextColor(mContext.getResources().getColor(R.color.White));
		btCancel.setPadding(10, 0, 10, 0);
		btCancel.setLayoutParams(params1);
		btCancel.setOnClickListener(this);
		btCancel.setText(txt);
		btCancel.setVisibility(View.VISIBLE);
		btCancel.setTextSize(textSize);
	}

	public void setCancelButton(String txt, View.OnClickListener listner){
	    setCancelButton(txt, listner, R.drawable.selector_back_button);
    }

	/**
	 * This can be called before or after onCreate. Before, it sets the flag that onCreate reads;
	 * after, it styles the image view that has already been found.
	 */
	public void setCloseButton(){
	    closeButton = true;
	    if(imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackground(mContext.getResources().getDrawable(R.drawable.selector_d_close));
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
        }
    }

	/**
	 * These values are copied into the views only in onCreate, so changing them after the first
	 * show has no effect.
	 */
	public void setTitle(String title){this.title = title;}

	public void setSubtitle(String subtitle){this.subtitle = subtitle;}

	/**
	 * idImage is applied in onCreate and only when closeButton is false.
	 */
	public void setIcon(int id){
        this.imageView = findViewById(R.id.ic_image);
        idImage = id;
    }

	@Override
	public void onClick(View v) {

		// The handler checks cancel, then negative, then positive, comparing each button's tag
		// with the clicked view's tag. A click whose tag matches no button, such as one from the
		// close image, runs no listener.
		if (btCancel != null && btCancel.getTag().equals(v.getTag()) && cancelListner != null) {
			cancelListner.onClick(v);
		} else if (btNegative != null && btNegative.getTag().equals(v.getTag()) && negativeListner != null) {
			negativeListner.onClick(v);
		} else if (btPositive != null && btPositive.getTag().equals(v.getTag())) {
			if(positiveListner != null) {
				positiveListner.onClick(v);
			}
		}

		// The listener runs while the dialog is still showing. The dialog is dismissed afterwards
		// whether or not a listener ran.
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
