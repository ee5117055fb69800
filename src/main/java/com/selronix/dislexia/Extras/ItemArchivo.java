/*
 * Mutable holder for one entry: a path, an icon resource id, a title, and three flags for checked,
 * enabled and long-pressed state that all start false. Each field has a plain getter and setter,
 * and isEnabled and setEnabled read and write habilitado.
 */
package com.selronix.dislexia.Extras;

public class ItemArchivo {


    private String ruta;
    private int icono;
    private String title;
    private boolean checked=false;
    private boolean habilitado=false;
    private boolean pulsacionLarga=false;

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public int getIcono() {
        return icono;
    }

    public void setIcono(int icono) {
        this.icono = icono;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return habilitado;
    }

    public void setEnabled(boolean habilitado) {
        this.habilitado = habilitado;
    }

    public boolean getPulsacionLarga() {
        return pulsacionLarga;
    }

    public void setPulsacionLarga(boolean pulsacionLarga) {
        this.pulsacionLarga = pulsacionLarga;
    }
}
