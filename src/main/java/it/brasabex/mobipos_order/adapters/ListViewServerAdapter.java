/*
 * Lists servers as single text rows of the form "name(address)", recycling each inflated row
 * through a ViewHolder stored in its tag.
 */
package it.brasabex.mobipos_order.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.models.ServerMobiPOS;

import java.util.ArrayList;

public class ListViewServerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Shared by reference with the caller, so changes to that list change what getCount and
     * getItem report.
     */
    private ArrayList<ServerMobiPOS> serverAddress;

    public ListViewServerAdapter(Context context, ArrayList<ServerMobiPOS> serverAddress) {
        mContext = context;
        this.serverAddress = serverAddress;
    }

    @Override
    public int getCount() {
        return serverAddress.size();
    }

    @Override
    public ServerMobiPOS getItem(int i) {
        if (i < serverAddress.size()) {
            return serverAddress.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.single_row_adapter, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ServerMobiPOS item = getItem(i);

        if(item != null && holder != null) {

            // A host name A with address B shows as "A(B)", with no space before the parenthesis.
            holder.text.setText(item.getHostName() + "(" + item.getHostAddress() + ")");
        }
        return view;
    }

    private class ViewHolder {
        TextView text;

        public ViewHolder(View view) {
            text = view.findViewById(R.id.textView2);
        }
    }
}
