/*
 * Collects the outcome of one diagnosis: three result slots, a time and the activities played.
 * guardarResultado fills the slots, obtenerGrado counts the slots holding 1 once and caches that
 * count, and the obtener_* totals add up the stored activities.
 */
package com.selronix.dislexia.Extras;

import com.selronix.dislexia.Productos.Actividad;

import java.util.ArrayList;

public class Diagnostico {
    private static int EJERCICIOS=3;
    /**
     * -1 marks a slot that was never filled; Control stores each activity's value here in order.
     */
    private int[] diagnostico={-1,-1,-1};
    private int grado=0;
    private String dislexia;
    private boolean calculado=false;
    private String tiempo=null;
    private ArrayList<Actividad> actividades=new ArrayList<>();
    private int id;

    public Diagnostico(String dislexia,int id){this.dislexia=dislexia;this.id=id;}

    /**
     * Indexes of 3 and above are ignored, so only the first three results of each diagnostic
     * count.
     */
    public void guardarResultado(int actividad,int presenta_dislexia){
        if (actividad<EJERCICIOS) {
            System.out.println("Se guardo en el diagnostico "+dislexia+" en la posicion "+actividad+" el valor "+presenta_dislexia);
            diagnostico[actividad] = presenta_dislexia;
        }
    }

    /**
     * Stores the given list itself instead of adding its items to the current list.
     */
    public void guardar_actividades(ArrayList<Actividad> acti){
        actividades=acti;
    }

    public void agregar_actividad(Actividad acti){actividades.add(acti);}

    public void guaradar_tiempo(String tiempo){this.tiempo=tiempo;}
    /**
     * Counts the slots equal to 1, and any -1 sets the grade to -1 and stops the count: {1,0,1}
     * gives 2 and {1,-1,1} gives -1.
     */
    public void calcularGrado(){
        for (int x=0;x<EJERCICIOS;x++){
            if (diagnostico[x]==-1) {
                System.out.println("Elejercicio "+x+" del diagnostico "+dislexia+" es -1");
                grado = -1;break;}
            if (diagnostico[x]==1){ grado++;
                System.out.println("Grado = "+grado);
            }
        }
        System.out.println("Grado calculado en "+dislexia+grado);
    }

    public int obtenerGrado(){
        // The grade is cached, so results stored after the first call do not change it.
        if (!calculado){
            calcularGrado();
            calculado=true;
        }
        return grado;}

    public String obtener_tiempo(){return tiempo;}

    public String obtener_dislexia(){return dislexia;}
    public int obtener_id(){return id;}

    public ArrayList<Actividad> obtener_actividades(){return actividades;}

    public int obtener_reactivos(){
        int total=0;
        for(int y=0;y<actividades.size();y++){
            total+=actividades.get(y).obtener_reactivos();
        }
        return total;
    }

    public int obtener_correctas(){
        int total=0;
        for(int y=0;y<actividades.size();y++){
            total+=actividades.get(y).obtener_correctas();
        }
        return total;
    }
    public int obtener_incorrectas(){
        int total=0;
        for(int y=0;y<actividades.size();y++){
            total+=actividades.get(y).obtener_incorrectas();
        }
        return total;
    }

    public String obtener_riezgo_dislexia(){
        // Two or more positive results out of three mean risk, and a grade of -1 gives "No".
        return obtenerGrado()>=2? "Sí":"No";
    }
    public void ver_actividades(){
        System.out.println("Hay "+actividades.size()+" actividades en el diagnostico "+dislexia);
        for (int x=0;x<actividades.size();x++){
            System.out.println("Se encontró la actividad "+actividades.get(x).obtener_nombre());
        }
    }
}
