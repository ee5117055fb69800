/*
 * Background thread that adds one second per loop while its run flag is set and keeps the result
 * as "MM:SS" text, read by gettiempo. setEjecutar(true) must be called before start, and
 * setEjecutar(false) ends the loop.
 */
package com.selronix.dislexia.Extras;

import android.util.Log;

public class Crono extends Thread{
    private String tiempo="";
    private int minutos=0;
    private int segundos=0;
    private volatile boolean run=false;
    private boolean pausa=false;

    @Override
    public void run() {
        while (run){
            try {
                if (!pausa){
                    Thread.sleep(1000);
                    segundos++;
                    if (segundos==60){
                        segundos=0;
                        minutos++;
                    }

                    //Si tiene un digito
                    if (minutos<10) tiempo="0"+minutos+":";
                    else tiempo=String.valueOf(minutos)+":";

                    if (segundos<10) tiempo+="0"+segundos;
                    else tiempo+=String.valueOf(segundos);
                    System.out.println(tiempo);
                }
            } catch (Exception e){
                Log.e("Error",e.getMessage());
            }
        }
    }

    public void setEjecutar(boolean estado){
        run=estado;
    }

    public String gettiempo(){return tiempo;}

    /**
     * Clears only the counters; gettiempo returns the old text until the next tick, which gives
     * "00:01".
     */
    public void reset(){segundos=0;minutos=0;}
}
