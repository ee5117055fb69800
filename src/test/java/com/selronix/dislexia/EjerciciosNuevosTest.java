/*
 * Drives the option-based exercises under Robolectric, starting each one from the Menu's child
 * form. empezar fakes every earlier exercise of the test the way those exercises record
 * themselves: it adds an Actividad per name to Menu.ejercicios, sets a Control.GuardarDatos flag
 * and starts the intent from Control.Siguiente, so the exercise under test opens at its real
 * position. The tests then tap opc buttons by index and check the recorded Actividad, its line in
 * Control.getResumen(), the diagnosis flags and the activity started next. Control's session lives
 * in static members shared by all tests, and terminar ends it after each one. The last test
 * answers through a Tablero attached to the Modalidad screen instead of by touch.
 */
package com.selronix.dislexia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selronix.dislexia.Dislexia_Superficial.DistinciondeColores;
import com.selronix.dislexia.Dislexia_Superficial.Memoria_Visual;
import com.selronix.dislexia.Extras.Control;
import com.selronix.dislexia.Productos.Actividad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Los ejercicios de opciones (activity_semejanzasy_diferencias): por toque dentro de su test, y por el tablero. */
@RunWith(RobolectricTestRunner.class)
public class EjerciciosNuevosTest {

    private static final String VISUAL = "Dislexia visual y superficial";
    /**
     * Maps indexes to option views for tocar and the board test: tocar(x, 2, 0) taps opc2 and then
     * opc0.
     */
    private static final int[] OPC = {R.id.opc0, R.id.opc1, R.id.opc2, R.id.opc3, R.id.opc4};
    /**
     * Kept as a field so the Memoria visual test can pause and resume the same Menu to bring up
     * its results dialog.
     */
    private ActivityController<Menu> menu;

    @After
    public void terminar() {
        Control.finalizar();
    }

    /** Abre el test desde el Menú con los datos del niño; los ejercicios previos se registran como lo hacen ellos. */
    private Activity empezar(String test, String[]... previos) {
        menu = Anfitrion.menu();
        Menu m = menu.get();
        Anfitrion.pulsar(m, test);
        Dialog datos = ShadowDialog.getLatestDialog();
        ((EditText) datos.findViewById(R.id.nombre)).setText("Ana");
        ((EditText) datos.findViewById(R.id.edad)).setText("8");
        datos.findViewById(R.id.aceptar).performClick();
        // Each array in previos is one earlier exercise screen, and its names become that screen's
        // Actividad entries, so {"Semejanzas", "Diferencias"} stands for the single screen that
        // records both.
        for (String[] nombres : previos) {
            // Drops the intent of the screen being skipped, so that Anfitrion.siguiente below sees
            // only the exercise under test. The first such intent comes from accepting the form.
            shadowOf(m).getNextStartedActivity();
            for (String nombre : nombres) {
                Actividad a = new Actividad(nombre);
                // Every faked exercise counts 5 of 5 right.
                a.guardar_reactivos(5);
                a.guardar_correctas(5);
                a.guardar_tiempo(Control.obtenertiempoparcial());
                Menu.ejercicios.add(a);
            }
            // Sets flag 0 for every skipped screen, which is why the expected diagnosis arrays
            // hold 0 at the earlier positions.
            Control.GuardarDatos("Obtuvo 5 aciertos de 5", 0);
            // Control.Siguiente gives the intent of the following exercise, and starting it from
            // the menu queues it for the next round or for Anfitrion.siguiente.
            m.startActivity(Control.Siguiente(m));
        }
        return Anfitrion.siguiente(m);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tocar(Activity ejercicio, int... botones) {
        for (int b : botones) ejercicio.findViewById(OPC[b]).performClick();
    }

    private static void actividad(int i, String nombre, int correctas, String adicionales) {
        // i counts Actividad entries, which run ahead of the summary slots once a screen has
        // recorded two entries.
        Actividad a = Menu.ejercicios.get(i);
        assertEquals(nombre, a.obtener_nombre());
        assertEquals(5, a.obtener_reactivos());
        assertEquals(correctas, a.obtener_correctas());
        assertEquals(adicionales, a.obtener_adicionales());
    }

    /** El resultado en el resumen, las banderas del diagnóstico y la clase que abrió el ejercicio al terminar. */
    private static String terminado(Activity ejercicio, int i, String resultado, int... banderas) {
        // The newlines around resultado make the whole summary line match, not just a part of it.
        // Here i is the screen's summary slot, so Distinción de colores is slot 1 but Actividad 2.
        assertTrue(Control.getResumen()[i].contains("\n" + resultado + "\n"));
        // Reads the flags by reflection from the first diagnosis' diagnostico field: one flag per
        // screen of the test, with -1 for screens not yet recorded.
        assertArrayEquals(banderas, (int[]) ReflectionHelpers.getField(Control.obtener_diagnosticos().get(0), "diagnostico"));
        assertTrue(ejercicio.isFinishing());
        Intent siguiente = shadowOf(ejercicio).getNextStartedActivity();
        // null means the exercise started nothing, which the tests take as the end of its test.
        return siguiente == null ? null : siguiente.getComponent().getClassName();
    }

    private static void fin(int actividades) {
        // A filled slot for every screen means each screen of the test recorded a result.
        for (String r : Control.getResumen()) assertNotNull(r);
        assertEquals(actividades, Control.obtener_diagnosticos().get(0).obtener_actividades().size());
    }

    @Test
    public void analisisDePalabrasCierraLaDislexiaFonologica() {
        // Análisis de palabras is the third screen here, so it is Actividad 2 and summary slot 2.
        Activity analisis = empezar("Dislexia fonológica", new String[]{"Completar palabras"}, new String[]{"Diferencias de palabras"});
        assertEquals("pelota\n¿Cuántas sílabas tiene?", texto(analisis, R.id.modelo));
        // Option b answers b+1 syllables. The taps 2, 0, 4, 0, 0 give 3, 1, 5, 1, 1, which are
        // right for pelota, pez and hipopótamo only, hence 3 correct.
        tocar(analisis, 2, 0, 4, 0, 0);
        actividad(2, "Análisis de palabras", 3,
                "1.- pelota: 3 sílabas\n2.- pez: 1 sílaba\n3.- hipopótamo: 5 sílabas\n4.- luna: 1 sílaba\n5.- elefante: 1 sílaba\n");
        // 3 of 5 right still leaves flag 0 on the third screen.
        assertNull(terminado(analisis, 2, "Obtuvo 3 aciertos de 5", 0, 0, 0));
        fin(3);
    }

    @Test
    public void semejanzasyDiferenciasAbreLaDislexiaVisual() {
        Activity sd = empezar(VISUAL);
        assertEquals("dado", texto(sd, R.id.modelo));
        // These five answers finish the Semejanzas part, and the modelo then switches to the
        // Diferencias question for five more.
        tocar(sd, 2, 0, 4, 0, 0);
        assertEquals("¿Cuál es diferente?", texto(sd, R.id.modelo));
        tocar(sd, 2, 4, 1, 0, 0);
        // The one screen records two Actividad entries with 3 and 2 correct, which the summary
        // reports together as 5 of 10.
        actividad(0, "Semejanzas", 3, "1.- dado\n2.- pato\n3.- boda\n4.- bide\n5.- pueda\n");
        actividad(1, "Diferencias", 2, "1.- debo\n2.- piqa\n3.- bota\n4.- pude\n5.- bebe\n");
        // 5 errores de 10: bandera 1
        assertEquals(DistinciondeColores.class.getName(), terminado(sd, 0, "Obtuvo 5 aciertos de 10", 1, -1, -1));
        // Only the first screen of the visual test has finished, so slot 1 is still empty.
        assertNull(Control.getResumen()[1]);
    }

    @Test
    public void distinciondeColoresSigueASemejanzasyDiferencias() {
        Activity colores = empezar(VISUAL, new String[]{"Semejanzas", "Diferencias"});
        assertEquals("azul", texto(colores, R.id.modelo));
        // The options are shown as colours: opc1's background is the Tazul colour resource.
        assertEquals(colores.getColor(R.color.Tazul), ((ColorDrawable) colores.findViewById(R.id.opc1).getBackground()).getColor());
        tocar(colores, 1, 3, 1, 1, 1);
        actividad(2, "Distinción de colores", 2, "1.- azul: eligió azul\n2.- verde: eligió verde\n"
                + "3.- morado: eligió verde\n4.- blanco: eligió rosa\n5.- rosa: eligió morado\n");
        // Two of five right sets flag 1 in slot 1, whereas three of five in Análisis de palabras
        // left 0.
        assertEquals(Memoria_Visual.class.getName(), terminado(colores, 1, "Obtuvo 2 aciertos de 5", 0, 1, -1));
    }

    @Test
    public void memoriaVisualCierraLaDislexiaVisualYSuInforme() {
        Activity memoria = empezar(VISUAL, new String[]{"Semejanzas", "Diferencias"}, new String[]{"Distinción de colores"});
        View modelo = memoria.findViewById(R.id.modelo), opc1 = memoria.findViewById(R.id.opc1);
        // After the 1900 passed to Anfitrion.esperar, modelo still shows the picture and the
        // options are hidden. The click on the hidden opc1 adds no item, since the five later taps
        // make up the five items.
        Anfitrion.esperar(1900);
        assertNotNull(modelo.getBackground());
        assertEquals(View.INVISIBLE, opc1.getVisibility());
        opc1.performClick();
        // After 100 more, the picture is gone from modelo and the options are shown.
        Anfitrion.esperar(100);
        assertNull(modelo.getBackground());
        assertEquals(View.VISIBLE, opc1.getVisibility());
        for (int b : new int[]{1, 4, 0, 3, 0}) {
            // Each answer waits 2000 first, so the next picture has been shown and hidden again.
            Anfitrion.esperar(2000);
            tocar(memoria, b);
        }
        actividad(3, "Memoria visual", 4, "1.- vio gato, eligió gato\n2.- vio pelota, eligió pelota\n"
                + "3.- vio abeja, eligió abeja\n4.- vio perro, eligió perro\n5.- vio luna, eligió pelota\n");
        // Memoria visual is the last screen of the visual test: nothing is started, and the
        // diagnosis holds four Actividad entries.
        assertNull(terminado(memoria, 2, "Obtuvo 4 aciertos de 5", 0, 0, 0));
        fin(4);
        // Pausing and resuming the menu after a finished test brings up the results dialog, and
        // its R.id.eliminar button is what saves the report here.
        menu.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.eliminar).performClick();
        assertEquals("Informe guardado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lateralidadCierraLaDislexiaProfunda() {
        Activity lateralidad = empezar("Dislexia profunda", new String[]{"Relación entre grafema y fonema"},
                new String[]{"Completando la frase con la palabra adecuada"});
        assertEquals("←", texto(lateralidad, R.id.modelo));
        assertEquals("Izquierda", texto(lateralidad, R.id.opc0));
        assertEquals("Derecha", texto(lateralidad, R.id.opc1));
        // Lateralidad uses only two options; opc2 to opc4 are GONE.
        for (int b = 2; b < 5; b++) assertEquals(View.GONE, lateralidad.findViewById(OPC[b]).getVisibility());
        // Against ←, →, →, ←, →, the answers Izquierda, Izquierda, Izquierda, Derecha, Derecha are
        // right only for items 1 and 5.
        tocar(lateralidad, 0, 0, 0, 1, 1);
        actividad(2, "Lateralidad", 2, "1.- ← : Izquierda\n2.- → : Izquierda\n3.- → : Izquierda\n4.- ← : Derecha\n5.- → : Derecha\n");
        // Flag 1 lands in slot 2, the last screen of the profunda test.
        assertNull(terminado(lateralidad, 2, "Obtuvo 2 aciertos de 5", 0, 0, 1));
        fin(3);
    }

    private static String estado(Activity e) {
        // A change in either the modelo text or opc0's visibility shows that the exercise moved
        // on.
        return texto(e, R.id.modelo) + "|" + e.findViewById(R.id.opc0).getVisibility();
    }

    @Test
    public void cadaEjercicioTomaDelTableroUnaRespuesta() throws Exception {
        // Posición en "Practicar una actividad" y tecla correcta del primer reactivo
        for (int[] caso : new int[][]{{2, 7}, {3, 7}, {4, 6}, {5, 6}, {8, 5}}) {
            // Each case builds a fresh Modalidad screen and Tablero, so no board state carries
            // from one case to the next.
            Modalidad modalidad = Anfitrion.iniciar();
            Tablero tablero = Tablero.conectar(modalidad);
            Activity m = Anfitrion.siguiente(modalidad);
            Anfitrion.practicar(m, caso[0]);
            Activity ejercicio = Anfitrion.siguiente(m);
            Anfitrion.esperar(2000);
            // The board has received "2" once the exercise has had its 2000.
            assertEquals("2", tablero.recibido());
            String antes = estado(ejercicio);
            // For position 8, a wrong key is tried first: "8" draws another "2" and leaves the
            // exercise as it was.
            if (caso[0] == 8) {
                // r collects what recibido returns across the polls of Anfitrion.hasta until
                // something arrives.
                StringBuilder r = new StringBuilder();
                tablero.presionar("8");
                Anfitrion.hasta(() -> r.append(tablero.recibido()).length() > 0);
                assertEquals("2", r.toString());
                assertEquals(antes, estado(ejercicio));
            }
            tablero.presionar(String.valueOf(caso[1]));
            // Polls until the correct key has changed the modelo text or opc0.
            Anfitrion.hasta(() -> !estado(ejercicio).equals(antes));
            assertNotEquals(antes, estado(ejercicio));
        }
    }
}
