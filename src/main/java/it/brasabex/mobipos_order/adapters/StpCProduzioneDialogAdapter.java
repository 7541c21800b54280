package it.brasabex.mobipos_order.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import it.brasabex.mobipos_order.R;
import it.brasabex.serializable.StpComandaSrz;

import java.util.ArrayList;

/**
 * Checkbox list of StpComandaSrz. The user's choices go into a parallel list of flags, not into
 * the items.
 */
public class StpCProduzioneDialogAdapter extends BaseAdapter {

    private ArrayList<StpComandaSrz> stpComande;
    private Context mContext;
    private int selection;
    private ArrayList<Boolean> check;

    public StpCProduzioneDialogAdapter(Context context, ArrayList<StpComandaSrz> stpComande, int selection){
        this.mContext = context;
        this.stpComande = stpComande;
        this.selection = selection;
        // One false flag per item present at construction. The flags are sized only here, so the
        // item list must not grow while this adapter is in use, or getChecked reads past the end
        // of check.
        check = new ArrayList<>();
        for (int i = 0 ; i < stpComande.size(); i++)
        {
            check.add(false);
        }
    }

    @Override
    public int getCount() {
        return stpComande.size();
    }

    @Override
    public StpComandaSrz getItem(int i) {
        if (i < stpComande.size()) {
            return stpComande.get(i);
        }
        return null;
    }

    /**
     * Returns the items whose flag is set, in list order; the result is empty when nothing is
     * ticked.
     */
    public ArrayList<StpComandaSrz> getChecked()
    {
        int i = 0;
        ArrayList<StpComandaSrz> stampanti = new ArrayList<>();
        for (StpComandaSrz stp : stpComande)
        {
            if(check.get(i))
            {
                stampanti.add(stp);
            }
            i++;
        }
        return stampanti;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        //view Holder
        ViewHolder holder;
        //Binding Layout
        if (view == null) {
            //creo la view partendo dal layout
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_stp_cproduzioni, viewGroup, false);
            //creo il viewholder con una istanza view
            holder = new ViewHolder(view);
            view.setTag(holder); //setto il viewholder come tag della view
        } else {
            //recupero il viewholder dalla view
            holder = (ViewHolder) view.getTag();
        }

        StpComandaSrz item = getItem(i);

        //update view
        if (item != null && holder != null) {
            holder.sel.setText(item.getDescrizioneStpComanda());

            // The tick shows position i's flag. The old listener is dropped first, so setting it
            // does not write to the row this view showed before. A new listener then replaces
            // it, so a tick always writes to the current position i.
            holder.sel.setOnCheckedChangeListener(null);
            holder.sel.setChecked(check.get(i));
            holder.sel.setOnCheckedChangeListener((compoundButton, b) -> {
                        check.set(i, b);
                    }
            );
        }
        return view;
    }

    //view holder class
    private class ViewHolder {
        CheckBox sel;
        LinearLayout linearLayout;

        //inizializzazione viewholder
        public ViewHolder(View view) {
            sel = view.findViewById(R.id.stpSel);
            linearLayout = view.findViewById(R.id.ll);
        }
    }
}
