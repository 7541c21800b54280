/*
 * Shows each turn's description as a single text row, using the same one-line layout as the server
 * list and recycling rows through a ViewHolder in the view's tag.
 */
package it.brasabex.mobipos_order.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.models.Turno;

import java.util.ArrayList;

public class TurniAdapter extends BaseAdapter {

    /**
     * Kept by reference, so the caller's list decides the rows shown.
     */
    private ArrayList<Turno> turni;
    private Context context;

    public TurniAdapter(Context ctx, ArrayList<Turno> t){
        context = ctx;
        turni = t;
    }

    @Override
    public int getCount() {
        return turni.size();
    }

    @Override
    public Turno getItem(int i) {
        // A position at or past the end returns null, which getView treats as nothing to bind.
        if (i < turni.size()) {
            return turni.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, not a turn identifier.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        //view Holder
        ViewHolder holder;

        //Binding Layout
        if (view == null) {
            //creo la view partendo dal layout
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when no recycled view is supplied; later binds reuse the holder from
            // the tag.
            view = vi.inflate(R.layout.single_row_adapter, viewGroup, false);
            //creo il viewholder con una istanza view
            holder = new ViewHolder(view);
            view.setTag(holder); //setto il viewholder come tag della view
        } else {
            //recupero il viewholder dalla view
            holder = (ViewHolder) view.getTag();
        }

        Turno item = getItem(i);

        //update view
        if (item != null && holder != null) {
            // Only the text changes per bind, so a recycled row needs no other reset.
            holder.txt.setText(item.getDescrizione());
        }
        return view;
    }

    //view holder class
    private class ViewHolder {
        TextView txt;

        //inizializzazione viewholder
        public ViewHolder(View view) {
            txt = view.findViewById(R.id.textView2);

        }
    }
}
