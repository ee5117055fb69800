/*
 * List adapter that draws one row per Bluetooth device from two parallel lists, names and icon
 * resources, where index i of each belongs to the same device.
 */
package com.selronix.dislexia.Extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronix.dislexia.R;

import java.util.ArrayList;

/**
 * Rows of the Bluetooth device list: entry i of nombres and iconos describes the same device.
 */
public class ListviewPersonalizado extends BaseAdapter {
    private Context context;
    private ArrayList<String> nombres;
    private ArrayList<Integer> iconos;

    public ListviewPersonalizado(Context context, ArrayList<String> nombres, ArrayList<Integer> iconos) {
        this.context = context;
        this.nombres = nombres;
        this.iconos = iconos;
    }

    @Override
    public int getCount() {
        // The count comes from nombres only, so iconos needs at least as many entries for getView
        // to find an icon for every row.
        return nombres.size();
    }

    @Override
    public Object getItem(int i) {
        return nombres.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View fila, ViewGroup padre) {
        if (fila == null) {
            // A recycled row is reused as it is. Icon and name are both set on every call, so no
            // earlier device's data remains.
            fila = LayoutInflater.from(context).inflate(R.layout.item_dispositivo, padre, false);
        }
        ((ImageView) fila.findViewById(R.id.icono)).setImageResource(iconos.get(i));
        ((TextView) fila.findViewById(R.id.nombre)).setText(nombres.get(i));
        return fila;
    }
}
