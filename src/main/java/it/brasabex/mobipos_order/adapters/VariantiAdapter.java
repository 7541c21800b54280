/*
 * Lists variants with description, amount and a checkbox mirroring each variant's checked flag.
 * The constructor's negativo flag switches the amount column into a mode where only negative-type
 * variants show their amount, negated, and all others show zero. Rows are inflated once and
 * recycled through a ViewHolder in the view's tag.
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
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.VarianteSrz;

import java.util.ArrayList;

public class VariantiAdapter extends BaseAdapter {

    /**
     * Fixed for the adapter's lifetime; it selects how every row's amount is shown.
     */
    private boolean negativo;
    private ArrayList<VarianteSrz> varianti;
    private Context mContext;

    public VariantiAdapter(Context context, ArrayList<VarianteSrz> varianti, boolean negativo) {
        this.mContext = context;
        this.varianti = varianti;
        this.negativo = negativo;
    }

    @Override
    public int getCount() {
        return varianti.size();
    }

    @Override
    public VarianteSrz getItem(int i) {
        if (i < varianti.size()) {
            return varianti.get(i);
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
            view = vi.inflate(R.layout.item_dialog_varianti, viewGroup, false);
            //инициализация ViewHolder
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        VarianteSrz item = getItem(i);

        if(item != null && holder != null) {

            holder.txtVariante.setText(item.getDescrizioneVariante());
            // Both branches set the box so a recycled row cannot keep the previous variant's tick.
            if (item.isChecked())
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);

            // In negative mode a variant whose negative flag is 1 and whose amount is 1.5 shows
            // decimalFormat(-1.5), while one with flag 0 shows the literal "0,00"; in normal mode
            // the amount is shown as is, whatever the item's flag.
            if(negativo){
                if(item.getNegativo() == 1) {
                    holder.txtImporto.setText(Utils.decimalFormat(-item.getImporto()));
                }
                else
                    holder.txtImporto.setText("0,00");
            }
            else
                holder.txtImporto.setText(Utils.decimalFormat(item.getImporto()));
        }

        return view;
    }

    private class ViewHolder {
        TextView txtVariante;
        TextView txtImporto;
        CheckBox checkBox;

        public ViewHolder(View view) {
            this.txtVariante = view.findViewById(R.id.txtVariante);
            this.txtImporto = view.findViewById(R.id.txtImporto);
            this.checkBox = view.findViewById(R.id.checkBox2);
        }
    }
}
