/*
 * Robolectric tests that drive Control the way exercises do. Each simulated exercise asks
 * Siguiente for its screen, adds an Actividad to Menu.ejercicios and reports its flag through
 * GuardarDatos. They check the grade and risk of each diagnosis, and the exercise order and
 * grouping of the full nine-exercise run. They also check that the whole run's time exceeds the
 * first test's, and that practice records nothing. Control.finalizar runs after each test so none
 * starts with another's state.
 */
package com.selronix.dislexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.selronix.dislexia.Dislexia_Fonologica.Analisis_de_palabras;
import com.selronix.dislexia.Dislexia_Fonologica.Completar_palabras;
import com.selronix.dislexia.Dislexia_Fonologica.Diferencias_de_palabras;
import com.selronix.dislexia.Dislexia_Profunda.CompletalaFrase;
import com.selronix.dislexia.Dislexia_Profunda.GrafemayFonema1;
import com.selronix.dislexia.Dislexia_Profunda.Lateralidad;
import com.selronix.dislexia.Dislexia_Superficial.DistinciondeColores;
import com.selronix.dislexia.Dislexia_Superficial.Memoria_Visual;
import com.selronix.dislexia.Dislexia_Superficial.SemejanzasyDiferencias;
import com.selronix.dislexia.Extras.Control;
import com.selronix.dislexia.Extras.Diagnostico;
import com.selronix.dislexia.Productos.Actividad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of Control and Diagnostico, used as the exercises use them. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void fin() { Control.finalizar(); }

    // Each exercise of the run opens, adds its Actividad and records its flag
    private void jugar(int tipo, int... flags) {
        Control.detenerCronos();
        Control.ResolverTest(tipo);
        for (int f : flags) {
            // Siguiente must give a screen for each exercise before its result is added.
            assertNotNull(Control.Siguiente(ctx));
            Menu.ejercicios.add(new Actividad("a" + Menu.ejercicios.size()));
            Control.GuardarDatos("", f);
        }
    }

    private static void grado(int k, int grado, String riesgo) {
        Diagnostico d = Control.obtener_diagnosticos().get(k);
        assertEquals(grado, d.obtenerGrado());
        assertEquals(riesgo, d.obtener_riezgo_dislexia());
    }

    @Test
    public void gradoYRiesgo() {
        // Two of the fonológica test's exercises: a diagnosis exists but its grade is still -1
        // with no risk.
        jugar(0, 1, 1);
        grado(0, -1, "No");
        // The full fonológica run ends after three exercises. Flags 1 + 0 + 1 give grade 2, which
        // is at risk, and summary entry 2 holds the test's duration.
        jugar(0, 1, 0, 1);
        assertNull(Control.Siguiente(ctx));
        assertTrue(Control.getResumen()[2].contains("El Test tuvó una duracón de"));
        grado(0, 2, "Sí");
        // Profunda with flags 0 + 1 + 0 gives grade 1, below the grade of 2 at which risk becomes
        // "Sí".
        jugar(3, 0, 1, 0);
        grado(0, 1, "No");
    }

    // "mm:ss" at the end of a text, in seconds
    private static int segundos(String t) {
        // Reads the last five characters, e.g. a text ending in "01:05" gives 60 + 5 = 65 seconds.
        String[] mmss = t.substring(t.length() - 5).split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    @Test
    public void todosLosTests() throws InterruptedException {
        Class<?>[] orden = {Completar_palabras.class, Diferencias_de_palabras.class, Analisis_de_palabras.class,
                SemejanzasyDiferencias.class, DistinciondeColores.class, Memoria_Visual.class,
                GrafemayFonema1.class, CompletalaFrase.class, Lateralidad.class};
        int[] flags = {1, 1, 0, 0, 1, 0, 1, 1, 1};
        Control.ResolverTest(2);
        for (int i = 0; i < 9; i++) {
            // Two seconds in the first test, one in the second: the whole run outlasts the first test
            if (i == 3 || i == 6) Thread.sleep(i == 3 ? 2200 : 1200);
            assertEquals(orden[i].getName(), Control.Siguiente(ctx).getComponent().getClassName());
            Menu.ejercicios.add(new Actividad("a" + i));
            // SemejanzasyDiferencias stores two activities, Semejanzas and Diferencias, so the
            // second diagnosis counts four.
            if (i == 3) Menu.ejercicios.add(new Actividad("b3"));
            Control.GuardarDatos("", flags[i]);
        }
        assertNull(Control.Siguiente(ctx));
        // Summary entry 8 holds the whole run's time, which has to exceed the first diagnosis's
        // time because of the sleeps.
        assertTrue(segundos(Control.getResumen()[8]) > segundos(Control.obtener_diagnosticos().get(0).obtener_tiempo()));
        // Activities per diagnosis are 3, 4 and 3. Grades are the flag sums 1+1+0, 0+1+0 and
        // 1+1+1, and risk is "Sí" from grade 2 up.
        int[] n = {3, 4, 3}, grados = {2, 1, 3};
        String[] primera = {"a0", "a3", "a6"};
        for (int k = 0; k < 3; k++) {
            Diagnostico d = Control.obtener_diagnosticos().get(k);
            assertEquals(n[k], d.obtener_actividades().size());
            assertEquals(primera[k], d.obtener_actividades().get(0).obtener_nombre());
            assertNotNull(d.obtener_tiempo());
            grado(k, grados[k], grados[k] >= 2 ? "Sí" : "No");
        }
    }

    // Practising one exercise from the Menu: it opens, records nothing and nothing follows it
    @Test
    public void practicarUnaActividad() {
        Activity menu = Anfitrion.menu().get();
        // Position 7 of the practice list is "Complete la frase".
        Anfitrion.practicar(menu, 7);
        // Answering all five items ends the exercise, which finishes.
        Activity a = EjerciciosTest.tocar(EjerciciosTest.listo(Anfitrion.siguiente(menu)),
                "img0", "img0", "img0", "img0", "img0");
        assertEquals(CompletalaFrase.class, a.getClass());
        assertTrue(a.isFinishing());
        // In practice no screen follows, no Actividad or summary is kept, and Control offers no
        // next exercise.
        assertNull(Anfitrion.siguiente(a));
        assertTrue(Menu.ejercicios.isEmpty());
        assertNull(Control.getResumen());
        assertNull(Control.Siguiente(ctx));
    }
}
