/*
 * Binds order movements to summary rows that show description, quantity, turn number, total and a
 * sync marker. Every row gets its background from the item's own turn drawable; the one row whose
 * position equals `selected` gets a matching "selected" drawable instead. The item's type code
 * picks colour, typeface, indent and which label/value pairs appear. Rows are recycled through a
 * ViewHolder, so each bind resets every visual property it touches. updateItem and addItem change
 * the shared list in place and leave any refresh to the caller.
 */
package it.brasabex.mobipos_order.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.MovimentoRistoSrz;

import java.util.ArrayList;

public class ListRiepilogoAdapter extends BaseAdapter {

    //elements
    private ArrayList<MovimentoRistoSrz> movimenti;
    private Context mContext;
    /**
     * Position of the highlighted row; getView compares it with each position as rows are bound,
     * so a new value shows only once rows are rebound.
     */
    private int selected;

    //variables
    public int getSelected() {
        return selected;
    }
    public void setSelected(int selected) {
        this.selected = selected;
    }

    //constructor
    public ListRiepilogoAdapter(Context context, ArrayList<MovimentoRistoSrz> movimenti, int pos) {
        this.mContext = context;
        this.movimenti = movimenti;
        this.selected = pos;
    }

    //override
    @Override
    public int getCount() {
        return movimenti.size();
    }
    @Override
    public MovimentoRistoSrz getItem(int i) {
        if (i < movimenti.size()) {
            return movimenti.get(i);
        }
        return null;
    }
    @Override
    public long getItemId(int i) {
        // Unlike the other adapters, the id is the movement's own id rather than its position, and
        // the index is not range-checked here.
        return movimenti.get(i).getId();
    }

    //methods
    public void updateItem(int index, MovimentoRistoSrz item){
        // An index outside 0..size-1 is ignored silently instead of throwing.
        if(index < movimenti.size() && index >= 0) {
            movimenti.set(index, item);
        }
    }
    /**
     * Appends to the same list the caller passed in, so getCount grows with it.
     */
    public void addItem(MovimentoRistoSrz item){
        movimenti.add(item);
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //view Holder
        ViewHolder holder;
        //Binding Layout
        if (view == null) {
            //creo la view partendo dal layout
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_riepilogo, viewGroup, false);
            //creo il viewholder con una istanza view
            holder = new ViewHolder(view);
            view.setTag(holder); //setto il viewholder come tag della view
        } else {
            //recupero il viewholder dalla view
            holder = (ViewHolder) view.getTag();
        }

        MovimentoRistoSrz item = getItem(i);

        //update view
        if (item != null && holder != null) {

            // A transmitted value of 0 paints the sync marker red; any other value paints it
            // green.
            if(item.getTrasmesso() == 0) {
                holder.sync.setBackgroundColor(mContext.getResources().getColor(R.color.Red));

            }
            else {
                holder.sync.setBackgroundColor(mContext.getResources().getColor(R.color.Green));
            }
            // A whole quantity such as 2.0 is cast to the int 2 and formatted without decimals,
            // while 1.5 goes to the three-decimal formatter; the cast is exact only while the
            // value fits in an int.
            if (item.getQty() % 1 == 0)
                holder.txtQta.setText(Utils.decimalFormat((int) item.getQty()));
            else
                holder.txtQta.setText(Utils.ThreeDecimalFormat(item.getQty()));
            holder.txtTurno.setText(String.valueOf(item.getnTurno()));
            holder.txtPrice.setText(Utils.decimalFormat(item.getTotale()));
            // The background and unselected state are reset on every bind because this view may
            // last have shown the selected row.
            holder.ll.setBackground(mContext.getResources().getDrawable(item.getBackgroundTurnoComanda()));
            holder.ll.setSelected(false);
            // The turn header stays visible only with the two "top" backgrounds; the selection and
            // type branches below may override this.
            if(item.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || item.getBackgroundTurnoComanda() == R.drawable.bg_turno_even_top_selector)
            {
                holder.lTurno.setVisibility(View.VISIBLE);
            }
            else
                holder.lTurno.setVisibility(View.GONE);
            // For the selected row both odd and even plain backgrounds map to the same odd "sel"
            // drawable, and both top backgrounds to the odd "top sel" one; any other background
            // falls back to bg_turno_odd_selector.
            if(selected == i){
                int bg = R.drawable.bg_turno_odd_selector;
                switch (item.getBackgroundTurnoComanda()) {
                    case R.drawable.bg_turno_odd_selector:
                    case R.drawable.bg_turno_even_selector:
                        bg = R.drawable.bg_turno_odd_sel;
                        holder.lTurno.setVisibility(View.GONE);
                        break;
                    case R.drawable.bg_turno_even_top_selector:
                    case R.drawable.bg_turno_odd_top_selector:
                        bg = R.drawable.bg_turno_odd_top_sel;
                        holder.lTurno.setVisibility(View.VISIBLE);
                        break;
                }
                holder.ll.setBackground(mContext.getResources().getDrawable(bg));
                holder.ll.setSelected(true);
            }
            // The layout's own params come back here, since a comment row below replaces them.
            holder.txtDescrizione.setLayoutParams(holder.paramsDescrizione);
            // Each matched case sets all six label and value visibilities, so nothing carries over
            // from a recycled row; a type code matching no case leaves the previous row's text and
            // styling in place.
            switch (item.getTipo()) {
                case "P":
                    holder.txtDescrizione.setText(item.getDescrizioneProdotto());
                    holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.MidnightBlue));
                    holder.txtDescrizione.setTypeface(null, Typeface.BOLD);
                    holder.lblTurno.setVisibility(View.VISIBLE);
                    holder.lblPrice.setVisibility(View.VISIBLE);
                    holder.lblQta.setVisibility(View.VISIBLE);
                    holder.txtTurno.setVisibility(View.VISIBLE);
                    holder.txtPrice.setVisibility(View.VISIBLE);
                    holder.txtQta.setVisibility(View.VISIBLE);
                    // A quantity of exactly 1 is hidden with INVISIBLE, not GONE, so the columns
                    // keep their positions.
                    if (item.getQty() == 1) {
                        holder.txtQta.setVisibility(View.INVISIBLE);
                        holder.lblQta.setVisibility(View.INVISIBLE);
                    }

                    break;
                // Variant rows are tab-indented and hide the turn number, but still show price and
                // quantity.
                case "V":
                    holder.txtDescrizione.setText("\t" + item.getDescrizioneProdotto());
                    holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.Orange));
                    holder.txtDescrizione.setTypeface(null, Typeface.BOLD_ITALIC);
                    holder.lblTurno.setVisibility(View.INVISIBLE);
                    holder.lblPrice.setVisibility(View.VISIBLE);
                    holder.lblQta.setVisibility(View.VISIBLE);
                    holder.txtTurno.setVisibility(View.INVISIBLE);
                    holder.txtPrice.setVisibility(View.VISIBLE);
                    holder.txtQta.setVisibility(View.VISIBLE);
                    if (item.getQty() == 1) {
                        holder.txtQta.setVisibility(View.INVISIBLE);
                        holder.lblQta.setVisibility(View.INVISIBLE);
                    }

                    break;
                case "O":
                    holder.txtDescrizione.setText(item.getDescrizioneProdotto());
                    holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.DarkViolet));
                    holder.txtDescrizione.setTypeface(null, Typeface.NORMAL);
                    holder.lblTurno.setVisibility(View.INVISIBLE);
                    holder.lblPrice.setVisibility(View.VISIBLE);
                    holder.lblQta.setVisibility(View.VISIBLE);
                    holder.txtTurno.setVisibility(View.INVISIBLE);
                    holder.txtPrice.setVisibility(View.VISIBLE);
                    holder.txtQta.setVisibility(View.VISIBLE);
                    if (item.getQty() == 1) {
                        holder.txtQta.setVisibility(View.INVISIBLE);
                        holder.lblQta.setVisibility(View.INVISIBLE);
                    }

                    // Hides the turn header even if the top background or the selection made it
                    // visible above.
                    holder.lTurno.setVisibility(View.GONE);
                    break;
                // Comment rows show only the indented text; every label and value is removed from
                // the layout with GONE.
                case "C":
                    holder.txtDescrizione.setText("\t" + item.getDescrizioneProdotto());
                    holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.Green));
                    holder.txtDescrizione.setTypeface(null, Typeface.BOLD_ITALIC);
                    holder.lblTurno.setVisibility(View.GONE);
                    holder.lblPrice.setVisibility(View.GONE);
                    holder.lblQta.setVisibility(View.GONE);
                    holder.txtTurno.setVisibility(View.GONE);
                    holder.txtPrice.setVisibility(View.GONE);
                    holder.txtQta.setVisibility(View.GONE);
                    // Replaces the description's params with wrap-content ones and 2/4/2/4 pixel
                    // margins, which the restore before the switch undoes on the next bind.
                    LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    Params.setMargins(2, 4, 2, 4);
                    holder.txtDescrizione.setLayoutParams(Params);
                    break;
            }

        }
        return view;
    }

    //view holder class
    private class ViewHolder {
        LinearLayout lTurno;
        LinearLayout ll;
        TextView lblTurno;
        TextView lblQta;
        TextView lblPrice;
        TextView txtDescrizione;
        TextView txtQta;
        TextView txtTurno;
        TextView txtPrice;
        View sync;
        ViewGroup.LayoutParams paramsDescrizione;

        //inizializzazione viewholder
        public ViewHolder(View view) {
            lTurno = view.findViewById(R.id.lTurno);
            ll = view.findViewById(R.id.ll);
            lblTurno = view.findViewById(R.id.lblTurno);
            lblQta = view.findViewById(R.id.lblQta);
            lblPrice = view.findViewById(R.id.lblPrice);
            txtDescrizione = view.findViewById(R.id.txtDescrizione);
            // Captured once, right after inflation, so it always holds the params defined in the
            // layout.
            paramsDescrizione = txtDescrizione.getLayoutParams();
            txtQta = view.findViewById(R.id.txtQta);
            txtTurno = view.findViewById(R.id.txtTurno);
            txtPrice = view.findViewById(R.id.txtPrice);
            sync = view.findViewById(R.id.sync);
        }
    }
}
