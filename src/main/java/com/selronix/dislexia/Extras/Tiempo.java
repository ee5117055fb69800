/*
 * Thread that adds one to a seconds count after each one-second sleep, starting from the
 * constructor's value, until detener clears the flag. The loop sees the cleared flag after its
 * current sleep.
 */
package com.selronix.dislexia.Extras;

public class Tiempo extends Thread {

    private volatile boolean contar=true;
    private int tiempo=0;

    public Tiempo(int segundos){
        tiempo=segundos;
    }

    @Override
    public void run() {
        while (contar){
            try {
                Thread.sleep(1000);
                tiempo++;
                System.out.println("Segundos = "+tiempo);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void detener(){
        contar=false;
    }

    public int obtenerSegundos(){return tiempo;}
    public void darSegundos(int segundos){tiempo=segundos;}

    /**
     * For example, 125 seconds gives 2 minutes and 5 seconds, which formats as "02:05 min.".
     */
    public String obtenerTiempo(){
        int minutos=tiempo/60;
        int segundos=tiempo%60;
        String duracion="";
        if (minutos<10){ duracion="0"+minutos+":"; }
        else duracion=minutos+":";

        if (segundos<10) duracion+="0"+segundos+" min.";
        else duracion+=segundos+" min.";
        return duracion;
    }
}
