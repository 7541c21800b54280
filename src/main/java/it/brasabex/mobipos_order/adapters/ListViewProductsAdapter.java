/*
 * Fills rows of row_product_search through a ViewHolder kept in each row's tag, so recycled rows
 * skip the view lookups.
 */
package it.brasabex.mobipos_order.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.ProdottoSrz;

import java.util.ArrayList;

/**
 * Product search results, one row per product in the list's order: description and the price that
 * adding the product charges. The list is the caller's, held by reference.
 */
public class ListViewProductsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ProdottoSrz> prodotti;

    public ListViewProductsAdapter(Context context, ArrayList<ProdottoSrz> prodotti) {
        this.mContext = context;
        this.prodotti = prodotti;
    }

    @Override
    public int getCount() {
        return prodotti.size();
    }

    @Override
    public ProdottoSrz getItem(int i) {
        // A position past the end gives null instead of an exception; getView then leaves a
        // recycled row's previous text in place.
        if (i < prodotti.size()) {
            return prodotti.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; no product id is used.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle, and its holder is stored in
        // the tag for later calls.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false applies the row's layout params without
            // adding it; the ListView adds the row itself.
            view = vi.inflate(R.layout.row_product_search, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ProdottoSrz item = getItem(i);

        if (item != null && holder != null) {
            holder.txtDescrizione.setText(item.getDescrizione());
            // The search path charges getPrice, so that is the price shown.
            holder.txtPrezzo.setText(Utils.decimalFormat(item.getPrice()));
        }
        return view;
    }

    private class ViewHolder {
        TextView txtDescrizione;
        TextView txtPrezzo;

        public ViewHolder(View view) {
            this.txtDescrizione = view.findViewById(R.id.txtDescrizioneProdotto);
            this.txtPrezzo = view.findViewById(R.id.txtPrezzoProdotto);
        }
    }
}
