package com.selronix.dislexia.Extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronix.dislexia.R;

import java.util.ArrayList;

/**
 * Rows of the report browser: icon, title and a check box shown only while the item is enabled.
 */
public class ListaPersonalizadaArchivos extends BaseAdapter {
    private Context context;
    private ArrayList<ItemArchivo> items;

    /**
     * The list is kept by reference. Later changes to it show after updateRecords.
     */
    public ListaPersonalizadaArchivos(Context context, ArrayList<ItemArchivo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Redraws the list after the items' state has changed.
     */
    public void updateRecords() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position.
        return i;
    }

    @Override
    public View getView(int i, View fila, ViewGroup padre) {
        // Recycled rows are reused, so every field is set on each call to clear old state.
        if (fila == null) {
            fila = LayoutInflater.from(context).inflate(R.layout.item_archivo, padre, false);
        }
        ItemArchivo item = items.get(i);
        // An icon of 0 clears the image.
        ((ImageView) fila.findViewById(R.id.icono)).setImageResource(item.getIcono());
        ((TextView) fila.findViewById(R.id.nombre)).setText(item.getTitle());
        CheckBox marcar = (CheckBox) fila.findViewById(R.id.marcar);
        // The checked state is set even when the box is hidden.
        marcar.setChecked(item.isChecked());
        // GONE removes the box from the row layout when the item is disabled.
        marcar.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);
        return fila;
    }
}
