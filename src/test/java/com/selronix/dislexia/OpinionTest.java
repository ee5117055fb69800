/*
 * Robolectric tests for the Menu's "Opinión" dialog, which sends feedback over SOAP to a local
 * ServicioFeedback. The app's HTTP goes to it through the http.proxyHost and http.proxyPort system
 * properties that servicio() sets and terminar() clears. Each test checks what reaches the file
 * the service appends to, or the toast shown.
 */
package com.selronix.dislexia;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selronix.dislexia.Extras.Control;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import servicio.ServicioFeedback;

@RunWith(RobolectricTestRunner.class)
public class OpinionTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    private HttpServer servicio;
    private File archivo;

    /** Points the app at a free loopback port, with the stand-in listening there when asked. */
    private void servicio(boolean escuchando) throws Exception {
        int puerto;
        // Opening a ServerSocket on port 0 and closing it at once yields a port number that was
        // free a moment ago.
        try (ServerSocket libre = new ServerSocket(0)) {
            puerto = libre.getLocalPort();
        }
        archivo = new File(carpeta.getRoot(), "opiniones.txt");
        // With escuchando false nothing listens on the port, so sending fails and servicio stays
        // null.
        if (escuchando) servicio = ServicioFeedback.iniciar(puerto, archivo);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(puerto));
    }

    @After
    public void terminar() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // JUnit builds a new instance for each test, so servicio is null here whenever the test
        // did not start one.
        if (servicio != null) servicio.stop(0);
        Control.finalizar();
    }

    /**
     * Sets both boxes and the message on the latest dialog, presses send and returns that dialog
     * for the waits and checks.
     */
    private static Dialog enviar(boolean util, boolean recomendar, String mensaje) {
        Menu menu = Anfitrion.menu().get();
        Anfitrion.pulsar(menu, "Opinión");
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.util)).setChecked(util);
        ((CheckBox) d.findViewById(R.id.recomendar)).setChecked(recomendar);
        ((EditText) d.findViewById(R.id.mensaje)).setText(mensaje);
        d.findViewById(R.id.enviar).performClick();
        return d;
    }

    /** ClienteSOAP works on the AsyncTask executor: wait until it closes the dialog. */
    private static void esperarCierre(Dialog d) {
        Anfitrion.hasta(() -> !d.isShowing());
    }

    @Test
    public void opinionGuardadaPorElServicio() throws Exception {
        servicio(true);
        esperarCierre(enviar(true, false, "Me gustó mucho"));
        // No toast at all on success.
        assertNull(ShadowToast.getTextOfLatestToast());
        // util true and recomendar false come out as 1 and 0 in the single line ServicioFeedback
        // appends.
        assertEquals("util=1 recomendado=0 mensaje=Me gustó mucho\n",
                new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void sinServicioAvisaDelProblema() throws Exception {
        servicio(false);
        esperarCierre(enviar(false, true, "Hola"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ocurrió un problema al enviar los datos."));
    }

    @Test
    public void mensajeVacioNoEnvia() throws Exception {
        servicio(true);
        // A message of only spaces counts as empty; the dialog stays and the file, which is
        // created only on a write, never appears.
        Dialog d = enviar(true, true, "  ");
        assertEquals("Escribe tu opinión", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertSame(d, ShadowDialog.getLatestDialog());
        assertFalse(archivo.exists());
    }
}
