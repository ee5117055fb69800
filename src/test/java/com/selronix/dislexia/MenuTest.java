/*
 * Checks the Menu screen: the child form and its validation, which first exercise each test button
 * opens and the test code Control records, the practice and report buttons, the back key, and the
 * end-of-test results dialog with its saved PDF. jugar stands in for the exercises by recording
 * Actividad entries and Control.GuardarDatos flags and following Control.Siguiente, so the results
 * come only from those flags. Pausing and resuming the menu brings up the results, and the PDF is
 * read back with iText to find the same lines in order.
 */
package com.selronix.dislexia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selronix.dislexia.Dislexia_Fonologica.Completar_palabras;
import com.selronix.dislexia.Dislexia_Profunda.CompletalaFrase;
import com.selronix.dislexia.Dislexia_Profunda.GrafemayFonema1;
import com.selronix.dislexia.Dislexia_Superficial.SemejanzasyDiferencias;
import com.selronix.dislexia.Extras.Control;
import com.selronix.dislexia.Productos.Actividad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void terminar() {
        Control.finalizar();
    }

    private static Dialog formulario(String nombre, String edad) {
        // Fills the dialog the preceding pulsar opened. The fixed apellidoPaterno "López" is why
        // the expected full name is "Lucía López ".
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.nombre)).setText(nombre);
        ((EditText) d.findViewById(R.id.apellidoPaterno)).setText("López");
        ((EditText) d.findViewById(R.id.edad)).setText(edad);
        d.findViewById(R.id.aceptar).performClick();
        // The dialog is returned so callers can check whether invalid data kept it open.
        return d;
    }

    private static String siguiente(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Plays the exercises of the test just started as they record; a flag of -1 leaves no result. */
    private static Intent jugar(Menu menu, int... banderas) {
        Intent actual = shadowOf(menu).getNextStartedActivity();
        for (int b : banderas) {
            String clase = actual.getComponent().getClassName();
            // The SemejanzasyDiferencias screen records two entries, and any other screen records
            // one entry named after its simple class name.
            for (String n : clase.equals(SemejanzasyDiferencias.class.getName())
                    ? new String[]{"Semejanzas", "Diferencias"} : new String[]{clase.substring(clase.lastIndexOf('.') + 1)}) {
                Actividad a = new Actividad(n);
                a.guardar_tiempo(Control.obtenertiempoparcial());
                Menu.ejercicios.add(a);
            }
            // A negative flag records no result for that screen.
            if (b >= 0) Control.GuardarDatos("Obtuvo 1 aciertos de 2", b);
            // Gives the next exercise's intent, and null after the last one, which is what the
            // tests expect after a full play.
            actual = Control.Siguiente(menu);
        }
        return actual;
    }

    private static void enOrden(String texto, String... partes) {
        // Each part must appear after the end of the previous match, so the order is checked but
        // gaps are allowed.
        int desde = 0;
        for (String p : partes) {
            desde = texto.indexOf(p, desde);
            assertTrue(p + " en " + texto, desde >= 0);
            desde += p.length();
        }
    }

    @Test
    public void cadaTestAbreSuPrimerEjercicio() {
        // Each case holds the button text, the first exercise class and the value of
        // Control.getTest(); practice uses 4.
        Object[][] casos = {{"Dislexia fonológica", Completar_palabras.class, 0},
                {"Dislexia visual y superficial", SemejanzasyDiferencias.class, 1},
                {"Dislexia profunda", GrafemayFonema1.class, 3}, {"Todos los tests", Completar_palabras.class, 2}};
        for (Object[] c : casos) {
            // Each case needs a fresh session, since all of them run within one test.
            Control.finalizar();
            Menu m = Anfitrion.menu().get();
            Anfitrion.pulsar(m, (String) c[0]);
            // Valid data closes the form.
            assertFalse(formulario("Lucía", "8").isShowing());
            assertEquals(c[0].toString(), ((Class<?>) c[1]).getName(), siguiente(m));
            assertEquals(c[2], Control.getTest());
            assertEquals("Lucía López ", Control.getUsuario().getNombreCompleto());
        }
    }

    @Test
    public void formularioInvalidoNoIniciaNada() {
        Menu m = Anfitrion.menu().get();
        Anfitrion.pulsar(m, "Dislexia fonológica");
        // An empty name keeps the form open with a toast, and so does an age that is not a number.
        assertTrue(formulario("", "8").isShowing());
        assertEquals("Escribe el nombre", ShadowToast.getTextOfLatestToast());
        assertTrue(formulario("Lucía", "ocho").isShowing());
        assertEquals("La edad debe ser un número", ShadowToast.getTextOfLatestToast());
        assertNull(siguiente(m));
        // A rejected form leaves no user.
        assertNull(Control.getUsuario());
    }

    @Test
    public void practicaAbreLaActividadElegida() {
        Menu m = Anfitrion.menu().get();
        // Practice position 7 opens Completa la frase with test code 4.
        Anfitrion.practicar(m, 7);
        assertEquals(CompletalaFrase.class.getName(), siguiente(m));
        assertEquals(4, Control.getTest());
    }

    @Test
    public void informesAbre() {
        Menu m = Anfitrion.menu().get();
        Anfitrion.pulsar(m, "Informes");
        assertTrue(Anfitrion.siguiente(m) instanceof Informes);
    }

    @Test
    public void atrasTerminaLaSesion() {
        Menu m = Anfitrion.menu().get();
        Anfitrion.pulsar(m, "Dislexia fonológica");
        formulario("Lucía", "8");
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(Control.getUsuario());
        assertEquals(-1, Control.getTest());
        assertTrue(m.isFinishing());
    }

    @Test
    public void resultadosEInformeDeCadaTest() throws Exception {
        ActivityController<Menu> c = Anfitrion.menu();
        Object[][] casos = {{"Dislexia fonológica", new int[]{1, 1, 0}, "Dislexia fonológica", 2},
                {"Dislexia visual y superficial", new int[]{0, 0, 0}, "Dislexia visual y superficial", 0},
                {"Todos los tests", new int[]{1, 0, 0, 1, 1, 1, 0, 0, 0},
                        "Dislexia fonológica", 1, "Dislexia visual y superficial", 3, "Dislexia profunda", 0}};
        for (Object[] caso : casos) {
            Anfitrion.pulsar(c.get(), (String) caso[0]);
            // The form is filled only while Control has no user, so later cases on the same menu
            // keep Lucía.
            if (Control.getUsuario() == null) formulario("Lucía", "8");
            // A full play ends with no next exercise.
            assertNull(jugar(c.get(), (int[]) caso[1]));
            // Pausing and resuming after a finished test shows the results dialog.
            c.pause().resume();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            String[] esperado = new String[caso.length / 2 - 1], enPdf = new String[caso.length - 1];
            enPdf[0] = "Nombre: Lucía López";
            for (int i = 2; i < caso.length; i += 2) {
                esperado[i / 2 - 1] = caso[i] + "\nGrado: " + caso[i + 1];
                enPdf[i - 1] = (String) caso[i];
                enPdf[i] = "Grado: " + caso[i + 1];
            }
            enOrden(((TextView) d.findViewById(R.id.mensaje)).getText().toString(), esperado);
            File pdf = new File(Environment.getExternalStorageDirectory(),
                    "Deslixate/Informes/Resultado del pre diagnóstico de la dislexia.pdf");
            // The old PDF is removed so that the file read below is this case's.
            pdf.delete();
            // The R.id.eliminar button writes the PDF under Deslixate/Informes.
            d.findViewById(R.id.eliminar).performClick();
            assertEquals("Informe guardado", ShadowToast.getTextOfLatestToast());
            PdfReader lector = new PdfReader(pdf.getPath());
            StringBuilder texto = new StringBuilder();
            // iText numbers pages from 1.
            for (int p = 1; p <= lector.getNumberOfPages(); p++) texto.append(PdfTextExtractor.getTextFromPage(lector, p));
            lector.close();
            enOrden(texto.toString(), enPdf);
        }
    }

    @Test
    public void testAMediasNoMuestraResultados() {
        ActivityController<Menu> c = Anfitrion.menu();
        Anfitrion.pulsar(c.get(), "Dislexia fonológica");
        Dialog formulario = formulario("Lucía", "8");
        // With one of three screens played, there is still a next exercise.
        assertNotNull(jugar(c.get(), 1));
        c.pause().resume();
        // No results dialog opens mid-test: the latest dialog is still the form, and there is no
        // summary.
        assertSame(formulario, ShadowDialog.getLatestDialog());
        assertNull(Control.getResumen());
    }

    @Test
    public void informeIncompletoSeRechaza() {
        ActivityController<Menu> c = Anfitrion.menu();
        Anfitrion.pulsar(c.get(), "Dislexia fonológica");
        formulario("Lucía", "8");
        // The middle screen records nothing, so the dialog shows grade -1 and saving is refused.
        assertNull(jugar(c.get(), 1, -1, 1));
        c.pause().resume();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.mensaje)).getText().toString().contains("Grado: -1"));
        d.findViewById(R.id.eliminar).performClick();
        assertEquals("No se pudo guardar el informe", ShadowToast.getTextOfLatestToast());
    }
}
