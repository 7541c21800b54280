/*
 * Lists print stations as rows with the station's description and a checkbox showing its checked
 * flag, borrowing the comment-dialog row layout and recycling rows through a ViewHolder kept in
 * the view's tag.
 */
package it.brasabex.mobipos_order.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.serializable.StpComandaSrz;

import java.util.ArrayList;

public class StpComandeAdapter extends BaseAdapter {


    /**
     * Shared by reference with the caller, so count and items follow whatever that list holds.
     */
    private ArrayList<StpComandaSrz> stpComande;
    private Context mContext;

    public StpComandeAdapter(Context context, ArrayList<StpComandaSrz> stpComande){
        this.mContext = context;
        this.stpComande = stpComande;
    }

    @Override
    public int getCount() {
        return stpComande.size();
    }

    @Override
    public StpComandaSrz getItem(int i) {
        // Only positions at or past the end return null; getView then leaves the row as inflated
        // or recycled.
        if (i < stpComande.size()) {
            return stpComande.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        //инициализация ViewHolder и View
        ViewHolder holder;
        if (view == null) {
            //инициализация View
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses the comment row layout, so the station description goes into the view with
            // the txtCommento id.
            view = vi.inflate(R.layout.item_dialog_commenti, viewGroup, false);
            //инициализация ViewHolder
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        StpComandaSrz item = getItem(i);

        if(item != null && holder != null) {

            holder.txtCommento.setText(item.getDescrizioneStpComanda());
            // Both states are set explicitly because a recycled row keeps its old tick; the box
            // only displays the flag and nothing here updates the item on tap.
            if (item.isChecked())
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
        }
        return view;
    }

    private class ViewHolder {
        TextView txtCommento;
        CheckBox checkBox;

        public ViewHolder(View view) {
            this.txtCommento = view.findViewById(R.id.txtCommento);
            this.checkBox = view.findViewById(R.id.checkBox3);
        }
    }
}
