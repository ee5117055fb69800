/*
 * Plays the first exercises of the fonológica and profunda tests by touch, starting from the
 * Menu's test buttons. Each test checks the exercise's Actividad in Menu.ejercicios, its summary
 * line, the activity it hands over to and the resulting grade. Later tests replay the earlier
 * exercises through completar and grafemayFonema to reach their own. Views are tapped by id name
 * with a pause after every tap, and Control's static session is ended after each test.
 */
package com.selronix.dislexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.selronix.dislexia.Dislexia_Fonologica.Analisis_de_palabras;
import com.selronix.dislexia.Dislexia_Fonologica.Diferencias_de_palabras;
import com.selronix.dislexia.Dislexia_Profunda.CompletalaFrase;
import com.selronix.dislexia.Dislexia_Profunda.GrafemayFonema2;
import com.selronix.dislexia.Dislexia_Profunda.Lateralidad;
import com.selronix.dislexia.Extras.Control;
import com.selronix.dislexia.Productos.Actividad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each first-commit exercise played by touch from the Menu's test button through to its end. */
@RunWith(RobolectricTestRunner.class)
public class EjerciciosTest {

    @After
    public void fin() { Control.finalizar(); }

    // Menu → test button → form → Aceptar: the first exercise, its intro played
    private static Activity empezar(String boton) {
        Activity menu = Anfitrion.menu().get();
        Anfitrion.pulsar(menu, boton);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.nombre)).setText("Ana");
        ((EditText) d.findViewById(R.id.edad)).setText("7");
        d.findViewById(R.id.aceptar).performClick();
        // Once the form closes the first exercise starts, and listo gives it 2000 before any tap.
        return listo(Anfitrion.siguiente(menu));
    }

    /**
     * Every exercise reached through Anfitrion.siguiente passes through listo here, so its first
     * tap comes after that 2000.
     */
    static Activity listo(Activity a) { Anfitrion.esperar(2000); return a; }

    // Taps views by id, each one enabled as a user finds it, idling past the sounds and animations
    static Activity tocar(Activity a, String... ids) {
        for (String id : ids) {
            // The name is turned into an id at run time, so it must match an id in the package's
            // resources.
            View v = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
            // A disabled view fails the test, with the id name as the message.
            assertTrue(id, v.isEnabled());
            v.performClick();
            Anfitrion.esperar(3000);
        }
        return a;
    }

    private static void actividad(int i, String nombre, int reactivos, int correctas, String adicionales) {
        // Only the start of adicionales is compared, so callers pass just its first lines.
        Actividad a = Menu.ejercicios.get(i);
        assertEquals(nombre, a.obtener_nombre());
        assertEquals(reactivos, a.obtener_reactivos());
        assertEquals(correctas, a.obtener_correctas());
        assertTrue(a.obtener_adicionales(), a.obtener_adicionales().startsWith(adicionales));
    }

    // The summary entry of the i-th exercise and the diagnosis' grade once the rest record flag 0
    private static void resultado(int i, String texto, int grado) {
        // After the summary check, each later screen of the three-screen test gets flag 0: two
        // after slot 0, one after slot 1. So Completar palabras' flag 1 plus two zeros gives grade
        // 1.
        assertTrue(Control.getResumen()[i], Control.getResumen()[i].contains(texto));
        while (i++ < 2) Control.GuardarDatos("", 0);
        assertEquals(grado, Control.obtener_diagnosticos().get(0).obtenerGrado());
    }

    private static void siguiente(Activity a, Class<?> clase) {
        assertTrue(a.isFinishing());
        assertEquals(clase, Anfitrion.siguiente(a).getClass());
    }

    // "leon" gets its vowels; every other blank gets "u"
    private static Activity completar(Activity a) {
        // v1 then v3 fill the two blanks of "leon", the only word answered right.
        tocar(a, "v1", "v3");
        // Each count is the number of blanks in one later word, filled with one v4 tap per blank.
        // The first count, 2, turns the second word into "p u r r u", and there are nine such
        // words, ten with "leon".
        for (int n : new int[] {2, 3, 3, 3, 3, 3, 3, 4, 4})
            for (int k = 0; k < n; k++) tocar(a, "v4");
        return a;
    }

    @Test
    public void completarPalabras() {
        Activity a = completar(empezar("Dislexia fonológica"));
        assertEquals(1, Menu.ejercicios.size());
        // Only one of the ten words is right.
        actividad(0, "Completar palabras", 10, 1, "1.- l e o n\n2.- p u r r u\n");
        siguiente(a, Diferencias_de_palabras.class);
        resultado(0, "Obtuvo 1 aciertos de 10", 1);
    }

    @Test
    public void diferenciasDePalabras() {
        // Diferencias de palabras is reached by finishing Completar palabras first.
        Activity a = Anfitrion.siguiente(completar(empezar("Dislexia fonológica")));
        tocar(listo(a), "opc3", "opc2", "opc4", "opc2", "opc1");
        assertEquals(2, Menu.ejercicios.size());
        actividad(1, "Identificar diferencias entre palabras", 5, 3,
                "1.- barco\n2.- jadón\n3.- araña\n4.- hipopótamo\n5.- helicópteros\n");
        siguiente(a, Analisis_de_palabras.class);
        // For slot 1, resultado adds a single flag 0 for Análisis de palabras.
        resultado(1, "Obtuvo 3 aciertos de 5", 1);
    }

    // Three of five pairs right in the first part, one in the second
    private static Activity grafemayFonema() {
        // Each fN tap is followed by the textoM it is joined to.
        Activity a = tocar(empezar("Dislexia profunda"), "f0", "texto1", "f1", "texto2", "f2", "texto3",
                "f3", "texto4", "f4", "texto0");
        assertTrue(a.isFinishing());
        Activity b = Anfitrion.siguiente(a);
        assertEquals(GrafemayFonema2.class, b.getClass());
        // The first part hands its 3 right pairs to GrafemayFonema2 as the "Aciertos" extra.
        assertEquals(3, b.getIntent().getIntExtra("Aciertos", -1));
        return tocar(b, "f0", "texto4", "f1", "texto0", "f2", "texto1", "f3", "texto2", "f4", "texto3");
    }

    @Test
    public void grafemaYFonema() {
        Activity b = grafemayFonema();
        assertEquals(1, Menu.ejercicios.size());
        // One Actividad covers both parts, 3 plus 1 right of 10 pairs, and its adicionales lists
        // every pair in order.
        actividad(0, "Relación entre grafema y fonema", 10, 4, "Unió mano con mano\nUnió pelota con paleta\n");
        assertTrue(Menu.ejercicios.get(0).obtener_adicionales().endsWith("Unió pato con pato\nUnió piña con cuna\n"
                + "Unió cuna con niña\nUnió niña con luna\nUnió luna con piña\n"));
        siguiente(b, CompletalaFrase.class);
        // This exercise words its summary as "respuestas de 10" rather than "aciertos".
        resultado(0, "Obtuvo 4 respuestas de 10", 1);
    }

    @Test
    public void completaLaFrase() {
        Activity a = tocar(listo(Anfitrion.siguiente(grafemayFonema())), "img1", "img0", "img0", "img1", "img0");
        assertEquals(2, Menu.ejercicios.size());
        actividad(1, "Completando la frase con la palabra adecuada", 5, 3,
                "1.- Para comer necesito... cuchara\n2.- Para sentarme necesito... dona\n");
        siguiente(a, Lateralidad.class);
        // Completa la frase words its summary differently again, as "respuestas correctas".
        resultado(1, "Obtuviste 3 respuestas correctas de 5", 1);
    }

    // Leaving while the chosen word is spoken: nothing runs on the released sounds afterwards
    @Test
    public void completaLaFraseSeDejaMientrasHabla() {
        Activity menu = Anfitrion.menu().get();
        Anfitrion.practicar(menu, 7);
        // abrir keeps the controller so that the exercise can be paused midway.
        ActivityController<? extends Activity> c = Anfitrion.abrir(menu);
        listo(c.get()).findViewById(R.id.img0).performClick();
        // The pause comes right after the tap, while the chosen word is being spoken.
        c.pause();
        Anfitrion.esperar(3000);
        // After 3000 more the exercise is finishing, and the idling raised nothing from the
        // released sounds.
        assertTrue(c.get().isFinishing());
    }
}
