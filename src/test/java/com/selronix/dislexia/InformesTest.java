/*
 * Tests the Informes screen, which lists the report folder Deslixate/Informes on external storage.
 * Each test builds files and folders under raiz with crear and opens the screen the way a user
 * does, through Modalidad's "Sin tablero" and then the Menu's "Informes". It then reads the
 * ListView through its adapter: titulos for row titles and marcas for check-box state. The cases
 * cover ordering and folder navigation, folder creation, opening a PDF, multiple selection with
 * deletion, and sharing.
 */
package com.selronix.dislexia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.selronix.dislexia.Extras.Control;
import com.selronix.dislexia.Extras.ItemArchivo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InformesTest {

    /**
     * The folder the screen lists; every file the tests create or expect lives under it.
     */
    private final File raiz = new File(Environment.getExternalStorageDirectory(), "Deslixate/Informes");

    @After
    public void terminar() {
        Control.finalizar();
        // FileProvider keeps each authority's roots statically, and every test has its own storage folder
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void listaCarpetasAntesQueArchivosYCarpetaVacia() throws Exception {
        // Folders are listed before files and shown as "/name". Both groups sort ignoring case, so
        // "alfa" comes before "Beta" and "a.pdf" before "B.pdf".
        crear("Beta/", "alfa/", "B.pdf", "a.pdf");
        Informes a = abrir();
        assertEquals(Arrays.asList("/alfa", "/Beta", "a.pdf", "B.pdf"), titulos(a));
        // Row 0 is the folder alfa, and inside that empty folder the list holds a row titled ""
        // and a "Vacia" row.
        lista(a).performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("", "Vacia"), titulos(a));
        // Tapping that first row leads back up to the root listing.
        lista(a).performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("/alfa", "/Beta", "a.pdf", "B.pdf"), titulos(a));
    }

    @Test
    public void crearCarpetaPideNombreSinPunto() {
        Informes a = abrir();
        a.findViewById(R.id.agregarCarpeta).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View guardar = d.findViewById(R.id.guardar);
        // An empty name keeps the dialog open and creates nothing.
        guardar.performClick();
        assertTrue(d.isShowing());
        assertArrayEquals(new String[0], raiz.list());
        ((EditText) d.findViewById(R.id.editNombre)).setText("a.b");
        guardar.performClick();
        // A name with a dot is refused with a toast.
        assertEquals("El nombre no debe de contener \".\"", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertArrayEquals(new String[0], raiz.list());
        ((EditText) d.findViewById(R.id.editNombre)).setText("Nueva");
        // A valid name closes the dialog, creates the folder and lists it.
        guardar.performClick();
        assertFalse(d.isShowing());
        assertTrue(new File(raiz, "Nueva").isDirectory());
        assertEquals(Arrays.asList("/Nueva"), titulos(a));
    }

    @Test
    public void abrirPdfLoMuestraPorFileProvider() throws Exception {
        crear("informe.pdf");
        Informes a = abrir();
        // The only row is the PDF.
        lista(a).performItemClick(null, 0, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/pdf", i.getType());
        // The file is handed over as a FileProvider content URI rather than a file path.
        assertUri("informe.pdf", i.getData());
    }

    @Test
    public void pulsacionLargaSeleccionaYEliminarBorra() throws Exception {
        // "d/x.pdf" makes a non-empty folder d, listed first as row 0.
        crear("d/x.pdf", "a.pdf", "b.pdf", "c.pdf");
        Informes a = abrir();
        // No check box shows before selection mode.
        assertEquals("----", marcas(a));
        // The long press shows the options bar and checks the pressed row.
        larga(a, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.opciones).getVisibility());
        assertEquals("xooo", marcas(a));
        // In selection mode a tap toggles a row: row 1 goes on, and row 3 goes on and then off
        // again.
        lista(a).performItemClick(null, 1, 1);
        lista(a).performItemClick(null, 3, 3);
        lista(a).performItemClick(null, 3, 3);
        assertEquals("xxoo", marcas(a));
        a.findViewById(R.id.iconoEliminar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.eliminar).performClick();
        // The deletion is polled for, and folder d goes together with the file inside it.
        Anfitrion.hasta(() -> titulos(a).equals(Arrays.asList("b.pdf", "c.pdf")));
        assertFalse(new File(raiz, "d").exists());
        assertFalse(new File(raiz, "a.pdf").exists());
        assertTrue(new File(raiz, "c.pdf").exists());
    }

    @Test
    public void compartirEnviaLosPdfYRechazaCarpetas() throws Exception {
        // The rows are "/c", "a.pdf" and "b.pdf".
        crear("c/", "a.pdf", "b.pdf");
        Informes a = abrir();
        // The long press selects a.pdf, and the tap adds b.pdf.
        larga(a, 1);
        lista(a).performItemClick(null, 2, 2);
        a.findViewById(R.id.iconoCompartir).performClick();
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] i = new Intent[1];
        Anfitrion.hasta(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        // The started intent carries the send intent under EXTRA_INTENT.
        Intent envio = i[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, envio.getAction());
        ArrayList<Uri> uris = envio.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both URIs come in row order.
        assertEquals(2, uris.size());
        assertUri("a.pdf", uris.get(0));
        assertUri("b.pdf", uris.get(1));
        Anfitrion.esperar(1000);
        // With folder c selected, sharing is refused with a toast and starts nothing.
        larga(a, 0);
        a.findViewById(R.id.iconoCompartir).performClick();
        Anfitrion.hasta(() -> "¡Hay carpetas seleccionadas!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private void crear(String... rutas) throws Exception {
        // raiz is made first so that top-level entries have their parent.
        raiz.mkdirs();
        for (String r : rutas) {
            File f = new File(raiz, r);
            // Parents are made so that nested paths such as "d/x.pdf" work, and a trailing "/"
            // marks a folder.
            f.getParentFile().mkdirs();
            if (r.endsWith("/")) f.mkdir(); else f.createNewFile();
        }
    }

    private Informes abrir() {
        // The root exists even when a test creates nothing, so raiz.list() gives an empty array
        // rather than null.
        raiz.mkdirs();
        Activity modalidad = Anfitrion.iniciar();
        pulsar(modalidad, "Sin tablero");
        Activity menu = Anfitrion.siguiente(modalidad);
        pulsar(menu, "Informes");
        return (Informes) Anfitrion.siguiente(menu);
    }

    private static void pulsar(Activity a, String texto) {
        ArrayList<View> v = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains texto, ignoring case, and the
        // first match is clicked.
        a.getWindow().getDecorView().findViewsWithText(v, texto, View.FIND_VIEWS_WITH_TEXT);
        v.get(0).performClick();
    }

    private static ListView lista(Activity a) {
        return a.findViewById(R.id.lista);
    }

    private static List<String> titulos(Activity a) {
        List<String> t = new ArrayList<>();
        // Reads the adapter's ItemArchivo items, so it sees every row's data, including rows that
        // are not laid out.
        for (int p = 0; p < lista(a).getCount(); p++) t.add(((ItemArchivo) lista(a).getItemAtPosition(p)).getTitle());
        return t;
    }

    /** Per row: x = check box shown and checked, o = shown and unchecked, - = hidden. */
    private static String marcas(Activity a) {
        StringBuilder s = new StringBuilder();
        ListView l = lista(a);
        for (int p = 0; p < l.getCount(); p++) {
            // Each row view is built fresh from the adapter, so the marks follow the adapter's
            // state at the time of the call.
            CheckBox c = l.getAdapter().getView(p, null, l).findViewById(R.id.marcar);
            s.append(c.getVisibility() != View.VISIBLE ? '-' : c.isChecked() ? 'x' : 'o');
        }
        return s.toString();
    }

    /** A long press as Android delivers it: the long-click listener, then the click that follows. */
    private static void larga(Activity a, int p) {
        ListView l = lista(a);
        // The listener is called directly with a null view, and performItemClick then delivers the
        // click.
        l.getOnItemLongClickListener().onItemLongClick(l, null, p, p);
        l.performItemClick(null, p, p);
        Anfitrion.esperar(500);
    }

    private static void assertUri(String nombre, Uri uri) {
        // Expects the authority com.selronix.dislexia, any root segment, then the report path
        // ending in exactly the given name.
        assertTrue(uri.toString(), uri.toString().matches("content://com\\.selronix\\.dislexia/.*/Deslixate/Informes/" + nombre));
    }

}
