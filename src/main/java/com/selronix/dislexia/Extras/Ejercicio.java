/*
 * Holds the item count and answer array given to the constructor, with hit, error, support and
 * position counters starting at zero.
 */
package com.selronix.dislexia.Extras;

public class Ejercicio {

    private Tiempo crono;
    private int reactivos=0;
    private int aciertos=0;
    private int errores=0;
    private int contadorApoyo=0;
    private int ejercicioActual=0;
    private String[] respuestas;

    public Ejercicio(int reactivos,String[] respuestas){
        this.reactivos=reactivos;
        this.respuestas=respuestas;
    }
}
