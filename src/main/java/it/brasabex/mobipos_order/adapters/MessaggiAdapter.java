/*
 * Shows messages as rows with a description and a checkbox reflecting each message's checked flag,
 * reusing the comment-dialog row layout and recycling rows through a tagged ViewHolder.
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
import it.brasabex.mobipos_order.models.Messaggio;

import java.util.ArrayList;

public class MessaggiAdapter extends BaseAdapter {

    /**
     * Held by reference; the adapter reads it but never changes it.
     */
    private ArrayList<Messaggio> messaggi;
    private Context mContext;

    public MessaggiAdapter(Context context, ArrayList<Messaggio> messaggi) {
        this.mContext = context;
        this.messaggi = messaggi;
    }

    @Override
    public int getCount() {
        return messaggi.size();
    }

    @Override
    public Messaggio getItem(int i) {
        // A position at or past the end returns null, and getView then skips binding.
        if (i < messaggi.size()) {
            return messaggi.get(i);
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
            // The layout is the comment-dialog row, so the holder looks up the same txtCommento
            // and checkBox3 ids.
            view = vi.inflate(R.layout.item_dialog_commenti, viewGroup, false);
            //инициализация ViewHolder
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Messaggio item = getItem(i);

        if(item != null && holder != null) {

            holder.txtCommento.setText(item.getDescrizione());
            // Setting the box in both branches keeps a recycled row from showing the prior
            // message's tick; no listener is attached, so taps are not written back here.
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
