/*
 * Keeps the static state of one test run and hands out the next activity screen. ResolverTest
 * picks the test type, sets the starting index into the activity table, creates the Diagnostico
 * objects and starts three Crono timers. Each Siguiente call then advances the index and returns
 * an Intent, and GuardarDatos records each finished activity's result and summary text. A null
 * Intent from Siguiente marks the end, where timers stop and times and activities are handed to
 * the diagnostics. All fields are static, so one run is shared by every caller until finalizar
 * clears it.
 */
package com.selronix.dislexia.Extras;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.selronix.dislexia.Dislexia_Fonologica.Analisis_de_palabras;
import com.selronix.dislexia.Dislexia_Fonologica.Completar_palabras;
import com.selronix.dislexia.Dislexia_Fonologica.Diferencias_de_palabras;
import com.selronix.dislexia.Dislexia_Profunda.CompletalaFrase;
import com.selronix.dislexia.Dislexia_Profunda.GrafemayFonema1;
import com.selronix.dislexia.Dislexia_Profunda.Lateralidad;
import com.selronix.dislexia.Dislexia_Superficial.DistinciondeColores;
import com.selronix.dislexia.Dislexia_Superficial.Memoria_Visual;
import com.selronix.dislexia.Dislexia_Superficial.SemejanzasyDiferencias;
import com.selronix.dislexia.Menu;

import java.util.ArrayList;

public class Control {

    /**
     * Loaded by setTypeface from the app assets and shared through getTypeface; it is null until
     * setTypeface runs.
     */
    private static Typeface typeface;

    // Las clases de las actividades en orden
    private static Class actividad[]={Completar_palabras.class,Diferencias_de_palabras.class,
            Analisis_de_palabras.class, SemejanzasyDiferencias.class,DistinciondeColores.class,
            Memoria_Visual.class, GrafemayFonema1.class,CompletalaFrase.class,Lateralidad.class};

    //Contadores del ejercicio actual y el cantidad de las actividades
    private static int actual=-1;
    /**
     * Counts the activities launched in the current run and is 1 after the first Siguiente;
     * GuardarDatos writes resumen[acti-1], so the third activity writes index 2.
     */
    private static int acti=0;

    /**
     * tiempoParcial is the last per-activity time read from tiempoP in GuardarDatos, and
     * tiempoTotal is read from tiempoT when the run ends.
     */
    private static String tiempoParcial;
    private static String tiempoTotal;

    private static boolean conectado=false;
    /**
     * tiempoP times each activity and is reset on every Siguiente, tiempoT is reset only at the
     * type 2 group changes and at the end, and tiempoTest runs for the whole test without a reset.
     */
    private static Crono tiempoP;
    private static Crono tiempoT;
    private static Crono tiempoTest;

    /**
     * One summary string per activity, indexed by acti-1 and sized in ResolverTest.
     */
    private static String[] resumen;
    /**
     * Lets type 4 launch exactly one activity: the first Siguiente sets it, and the next call
     * returns null.
     */
    private static boolean actividadindividual=false;


    private static int test;/*El test puede ser 0:fonologica, 1:superficial, 2:todos los tests, 3:profunda, 4: 1 actividad*/
    private static ArrayList<Diagnostico> diagnosticos=new ArrayList<>();
    /**
     * Index into diagnosticos that GuardarDatos writes to; only type 2 moves it past 0, to 1 at
     * actual 3 and to 2 at actual 6.
     */
    private static int dislexia_actual=0;
    /**
     * Slot 0 to 2 within the current Diagnostico; GuardarDatos uses it and then increments it, and
     * each group change resets it to 0.
     */
    private static int ejercicio_actual_de_dislexia=0;
    private static Usuario usuario;
    private static boolean mostrando_resultados=false;
    /**
     * Devuelve Intent con la actividad proxima
     * @param ini La actividad actual
     * @return Intent con la referencia a la proxima actividad
     */
    public static Intent Siguiente(Context ini){

        // Stays null once the run is over, which triggers the wrap-up after the switch.
        Intent intent=null;
        // Both counters advance before the switch, so this call uses the index after the previous
        // activity; type 1 starts at 2, so its first call opens actividad[3].
        actual++;
        acti++;
        System.out.println("ACtual = "+actual);
        switch (test){
            case 0: //Test de dislexia fonológica
                dislexia_actual=0;
                // Fonológica covers indexes 0 to 2; at 3 no Intent is built and the run ends.
                if (actual<3){
                    intent=new Intent(ini,actividad[actual]);
                    //La actividad actual es la [actual] y es la que llama
                }
                break;

            case 1: //Test de dislexia superficial
                dislexia_actual=0;
                // Starts at 3 (see ResolverTest), so indexes 3 to 5 run.
                if (actual<6){
                    intent=new Intent(ini,actividad[actual]);
                }
                break;

            case 2://2:Todos los tests
                // Type 2 runs all nine activities in three groups of three; at each group boundary
                // the group time goes into the finished Diagnostico and the counters move on to
                // the next one.
                if (actual==0){
                    ejercicio_actual_de_dislexia=0;
                    dislexia_actual=0;
                }
                else if (actual==3){
                    // dislexia_actual still points at the finished group here, so its time is
                    // stored before the index changes.
                    diagnosticos.get(dislexia_actual).guaradar_tiempo(tiempoT.gettiempo());
                    tiempoT.reset();
                    ejercicio_actual_de_dislexia=0;
                    dislexia_actual=1;
                }
                else if (actual==6){
                    diagnosticos.get(dislexia_actual).guaradar_tiempo(tiempoT.gettiempo());
                    tiempoT.reset();
                    ejercicio_actual_de_dislexia=0;
                    dislexia_actual=2;
                }
                if (actual<9){
                    intent=new Intent(ini,actividad[actual]);
                }
                break;

            case 3: // Test de dislexia profunda
                dislexia_actual=0;
                // Starts at 6 (see ResolverTest), so indexes 6 to 8 run.
                if (actual<9){
                    intent=new Intent(ini,actividad[actual]);
                }
                break;

            case 4:
                System.out.println("ENtro al case4");
                System.out.println("Actividad individual = "+actividadindividual);
                // actual comes from setActividad, since ResolverTest leaves it unchanged for type
                // 4.
                if (!actividadindividual){
                    actividadindividual=true;
                    intent=new Intent(ini,actividad[actual]);
                }
                break;
        }

        //Cuando la actividad es una prueba individual no pedir el resumen
        if (test!=4){
            if (intent==null){
                System.out.println("Siguiente == null");
                // Clearing the flag ends each Crono loop after its current second; ResolverTest
                // creates new timers for the next run.
                tiempoT.setEjecutar(false);
                tiempoP.setEjecutar(false);
                tiempoTest.setEjecutar(false);
                // For types 0, 1 and 3 tiempoT spans the whole run; for type 2 it spans only the
                // last group because it was reset at 3 and 6, which matches the Diagnostico that
                // receives it.
                tiempoTotal=tiempoT.gettiempo();
                tiempoT.reset();
                tiempoP.reset();
                // acti has already moved one past the last activity, so acti-2 is the final
                // summary entry, which gets the whole run's duration from tiempoTest; tiempoT
                // restarts with each group of type 2.
                String auxresumen=resumen[acti-2];
                auxresumen+="\n____________________\nEl Test tuvó una duracón de "+tiempoTest.gettiempo();
                // A single Diagnostico receives the whole Menu.ejercicios list.
                if (diagnosticos.size()==1){
                    System.out.println("Se resolvió un diagnostico");
                    diagnosticos.get(0).guaradar_tiempo(tiempoTotal);
                    diagnosticos.get(0).guardar_actividades(Menu.ejercicios);
                }else if (diagnosticos.size()>0){
                    diagnosticos.get(dislexia_actual).guaradar_tiempo(tiempoTotal);
                    int diag=0;
                    for (int x=0;x<=9;x++){
                        if (x<=2) {
                            diagnosticos.get(diag).agregar_actividad(Menu.ejercicios.get(x));
                            if (x==2) diag++;
                        }
                        else if (x>2&&x<=6) {
                            diagnosticos.get(diag).agregar_actividad(Menu.ejercicios.get(x));
                            if (x==6) diag++;
                        }
                        else diagnosticos.get(diag).agregar_actividad(Menu.ejercicios.get(x));
                    }
                }

                resumen[acti-2]=auxresumen;
                for (int x=0;x<resumen.length;x++){
                    System.out.println(resumen[x]);
                }
                // From here tiempoT and tiempoP are null until ResolverTest runs again, so
                // obtenertiempoparcial and GuardarDatos need a new run first.
                tiempoT=null;
                tiempoP=null;

            }
            else {
                // Restarts the per-activity count so the next GuardarDatos reports only the new
                // activity's time.
                tiempoP.reset();
            }
        }
        return intent;
    }

    /**
     * Inicia el contador de la actviidad o el total
     * @param tes El tipo de test (0:fonologica, 1:superficial, 2:todos los tests, 3:profunda, 4:Solo una actividad)
     */
    public static void ResolverTest(int tes){
        // Clears the results of a previous run; inicializarDiagnosticos clears them again for
        // types 0 to 3.
        Menu.ejercicios.clear();
        ejercicio_actual_de_dislexia=0;
        actividadindividual=false;
        acti=0;
        test=tes;
        switch (test){
            case 0: //0:dislexia fonologica
                inicializarDiagnosticos(1,"Dislexia fonológica");
                actual=-1;
                resumen= new String[3]; //Tiene tres actividades
                break;

            case 1: //1:dislexia visual y superficial
                inicializarDiagnosticos(1,"Dislexia visual y superficial");
                // actual is one below the first index because Siguiente increments before use: 2
                // gives actividad[3].
                actual=2;
                resumen= new String[3]; //Tiene tres actividades
                break;

            case 2: //2:todos los tests
                // The name is empty because inicializarDiagnosticos uses its own three names when
                // more than one diagnostic is requested.
                inicializarDiagnosticos(3,"");
                actual=-1;
                resumen= new String[9]; //Tiene nueve actividades
                break;

            case 3: //3 solo test de dislexia profunda
                inicializarDiagnosticos(1,"Dislexia profunda");
                actual=5;
                resumen= new String[3]; //Tiene tres actividades
                break;
        }

        // setEjecutar(true) must come before start, because Crono.run loops only while its flag is
        // set and would otherwise exit at once.
        if (test!=4){
            tiempoP=new Crono();
            tiempoT=new Crono();
            tiempoTest=new Crono();
            tiempoP.setEjecutar(true);tiempoT.setEjecutar(true);tiempoTest.setEjecutar(true);
            tiempoT.start();tiempoP.start();tiempoTest.start();
        }


    }

    /**
     * Called when an activity finishes, after the Siguiente that launched it. dislexia goes into
     * the current Diagnostico slot, where a 1 counts toward the grade, and res plus the partial
     * time become resumen[acti-1], so the second activity writes index 1.
     */
    public static void GuardarDatos(String res,int dislexia){
        if (test!=4){
            diagnosticos.get(dislexia_actual).guardarResultado(ejercicio_actual_de_dislexia,dislexia);
        }

        tiempoParcial=tiempoP.gettiempo();
        String auxresumen="Actividad "+String.valueOf(acti)+"\n____________________\n"+res+"\nEl ejercicio tuvo una duración de "+tiempoParcial;
        resumen[acti-1]=auxresumen;
        // Moves to the next slot; Diagnostico ignores slots from 3 up.
        ejercicio_actual_de_dislexia++;
    }

    public static String[] getResumen(){return resumen;}
    public static void limpiarResumen(){resumen=null;
        System.out.println("Se limpio el resumen");
    }

    public static boolean getConexion(){return conectado;}

    public static int getTest(){return test;}

    public static void setConexion(boolean conexion){conectado=conexion;
    }

    /**
     * Stored one lower because Siguiente increments before use: setActividad(4) makes the next
     * call open actividad[4].
     */
    public static void setActividad(int act){actual=act-1;}

    public static void setTypeface(AssetManager manager){
        typeface = Typeface.createFromAsset(manager, "font/UnBatangBold.ttf");
    }
    public static Typeface getTypeface(){return typeface;}
    /**
     * Replaces the list. With several diagnostics the ids are 0, 1 and 3, matching the type codes
     * of fonológica, superficial and profunda; a single diagnostic takes the current test code as
     * its id.
     */
    public static void inicializarDiagnosticos(int num_diag,String nombre){
        Menu.ejercicios.clear();
        diagnosticos = new ArrayList<>(num_diag);
        if (num_diag==1){
            diagnosticos.add(new Diagnostico(nombre,test));
        }else {
            String[] nombres = {"Dislexia fonológica","Dislexia visual y superficial","Dislexia profunda"};
            for (int x = 0; x < num_diag; x++) {
                if (x==2) diagnosticos.add(new Diagnostico(nombres[x],x+1));
                else diagnosticos.add(new Diagnostico(nombres[x],x ));
            }
        }
    }

    /**
     * Each Diagnostico computes its grade once and caches it, and -1 means one of its slots was
     * never filled.
     */
    public static int[] obtener_grados(){
        int[] grados = new int[diagnosticos.size()];
        System.out.println("Hay "+diagnosticos.size()+" diagnosticos");
        for (int x=0;x<diagnosticos.size();x++){
            grados[x]=diagnosticos.get(x).obtenerGrado();
            System.out.println("Grado calculado = "+grados[x]);
        }
        return grados;
    }

    public static ArrayList<Diagnostico> obtener_diagnosticos(){
        return diagnosticos;
    }

    public static String obtenertiempoparcial(){
        return tiempoP.gettiempo();
    }

    public static Usuario getUsuario() {
        return usuario;
    }

    public static void setUsuario(Usuario usuari) {
        usuario=usuari;
    }

    public static void setMostrando_resultados(boolean mostrando){
        mostrando_resultados=mostrando;
    }

    public static boolean getMostrando_resultados(){return mostrando_resultados; }

    /**
     * Stops the timers and clears the run state and the user; diagnosticos is null afterwards, so
     * ResolverTest must rebuild it before GuardarDatos or obtener_grados.
     */
    public static void finalizar(){
        detenerCronos();
        test=-1;
        resumen=null;
        actual=-1;
        tiempoTest=null;
        tiempoP=null;
        tiempoT=null;
        acti=0;
        conectado=false;
        actividadindividual=false;
        diagnosticos=null;
        dislexia_actual=-1;
        ejercicio_actual_de_dislexia=0;
        usuario=null;
        mostrando_resultados=false;
    }
    /**
     * The null checks allow calling this before any run or after finalizar.
     */
    public static void detenerCronos(){
        if (tiempoT!=null)tiempoT.setEjecutar(false);
        if (tiempoP!=null)tiempoP.setEjecutar(false);
        if (tiempoTest!=null)tiempoTest.setEjecutar(false);
    }
}
