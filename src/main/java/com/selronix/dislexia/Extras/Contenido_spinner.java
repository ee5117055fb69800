/*
 * Holds one text option, set by the constructor through enviarTexto and read back by
 * obtener_texto.
 */
package com.selronix.dislexia.Extras;

public class Contenido_spinner {

    private String opcion="";


    public Contenido_spinner(String texto){
        enviarTexto(texto);
    }

    public void enviarTexto(String texto){
        opcion=texto;
    }

    public String obtener_texto(){return opcion;}
}
