/*
 * Supplies a ListView with one row per comment, showing the comment's description and a checkbox
 * that mirrors its checked flag; each row is inflated once and then recycled through a ViewHolder
 * kept in the view's tag.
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
import it.brasabex.serializable.CommentoSrz;

import java.util.ArrayList;

public class CommentiAdapter extends BaseAdapter {

    /**
     * Assigned by reference in the constructor, so the caller's list and this adapter share the
     * same items and count.
     */
    private ArrayList<CommentoSrz> commenti;
    private Context mContext;

    public CommentiAdapter(Context context, ArrayList<CommentoSrz> commenti) {
        this.mContext = context;
        this.commenti = commenti;
    }

    @Override
    public int getCount() {
        return commenti.size();
    }

    @Override
    public CommentoSrz getItem(int i) {
        // Only an index at or past the end yields null, and getView then leaves the row unbound.
        if (i < commenti.size()) {
            return commenti.get(i);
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
            view = vi.inflate(R.layout.item_dialog_commenti, viewGroup, false);
            //инициализация ViewHolder
            holder = new ViewHolder(view);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CommentoSrz item = getItem(i);

        if(item != null && holder != null) {

            holder.txtCommento.setText(item.getDescrizioneCommento());
            // Both branches set the box because a recycled row would otherwise keep the previous
            // item's tick; the adapter only reads the flag and sets no listener.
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
