/*
 * Robolectric tests drive the Modalidad screen through its Bluetooth paths: turning the adapter on
 * from a dialog, picking the bonded board from a list, connecting at once from an address saved in
 * the "data" preferences, a failed connection, device discovery and leaving with the adapter
 * switched off. The exercise tests go on from the Menu into each practice and play the board's
 * side through Tablero, which writes presses into the connected socket's input and drains what the
 * app writes out. The preferences and the default adapter are shared by the helpers and the tests.
 * Control.finalizar() runs after each test and at the end of each loop pass in the looping tests.
 */
package com.selronix.dislexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selronix.dislexia.Extras.Control;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ModalidadTest {

    /**
     * The same "data" file that Tablero.conectar writes, so addresses and flags saved there and
     * here are seen by both.
     */
    private final SharedPreferences datos = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    private final BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();

    /** The board does not answer: the socket's connect() throws. */
    @Implements(BluetoothDevice.class)
    public static class TableroApagado extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            // Any connect() on this socket throws, and the test using this shadow expects the
            // "Falló la conexión!" toast that follows.
            shadowOf(socket).setConnectException(new IOException("read failed"));
            socket.close();
            return socket;
        }
    }

    @After
    public void terminar() {
        Control.finalizar();
    }

    /**
     * Always the most recently created dialog, so after a click that opens a new dialog the
     * helpers below act on the new one.
     */
    private static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    private static void tocar(int id) {
        dialogo().findViewById(id).performClick();
    }

    private static String texto(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString().trim();
    }

    private static ListView lista() {
        return dialogo().findViewById(R.id.listabts);
    }

    private static View fila(int i) {
        // Asks the adapter for a fresh row with no view to reuse, so row i can be read even if the
        // ListView has not laid it out.
        return lista().getAdapter().getView(i, null, lista());
    }

    private static boolean listaMostrada() {
        // Searches every shown dialog, not just the latest, so a list that was shown and then
        // covered by another dialog still counts.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.listabts) != null);
    }

    /**
     * recibido() drains what the app sent, so each call is appended to enviado and callers compare
     * the running total: "2" from one call and "2" from the next read as "22".
     */
    private static String leer(Tablero tablero, StringBuilder enviado) {
        return enviado.append(tablero.recibido()).toString();
    }

    /** Address saved, "Con tablero", and the board connected: Modalidad finishes for the Menu. */
    private Modalidad conectar() throws InterruptedException {
        Tablero.vincular();
        datos.edit().putString("autoconectar", Tablero.DIRECCION).commit();
        Modalidad modalidad = Anfitrion.iniciar();
        Anfitrion.pulsar(modalidad, "Con tablero");
        // Tablero.esperarConexion relies on this too: the socket field is read only after
        // Modalidad is finishing.
        Anfitrion.hasta(modalidad::isFinishing);
        return modalidad;
    }

    @Test
    public void activaElBluetoothEligeElTableroYConservaLaConexion() throws Exception {
        Tablero.vincular();
        // Tablero.vincular() just enabled the adapter, so it is switched off again here to get the
        // "Activar Bluetooth" dialog first.
        shadowOf(adaptador).setEnabled(false);
        Modalidad modalidad = Anfitrion.iniciar();
        Anfitrion.pulsar(modalidad, "Con tablero");
        assertEquals("Activar Bluetooth", texto(dialogo(), R.id.titulo));
        ((CheckBox) dialogo().findViewById(R.id.activarBT)).setChecked(true);
        ((CheckBox) dialogo().findViewById(R.id.desactivarBT)).setChecked(true);
        tocar(R.id.aceptar);
        // Both boxes checked are saved as "si"; the "no" default makes a missing key fail the
        // assertion.
        assertEquals("si", datos.getString("autoactivar", "no"));
        assertEquals("si", datos.getString("autodesactivar", "no"));
        Anfitrion.hasta(() -> lista() != null);
        assertTrue(adaptador.isEnabled());
        // The row shows the device name and, in parentheses, 55, which matches the end of
        // DIRECCION "00:11:22:33:44:55".
        assertEquals("Tablero Sensi (55)", ((TextView) fila(0).findViewById(R.id.nombre)).getText().toString());
        assertEquals(R.drawable.item_teclado_sensi,
                shadowOf(((ImageView) fila(0).findViewById(R.id.icono)).getDrawable()).getCreatedFromResId());

        // Picking row 0 with no view and id 0 brings up a confirmation dialog whose accept button
        // reads "Sí".
        lista().performItemClick(null, 0, 0);
        assertEquals("Sí", texto(dialogo(), R.id.aceptar));
        tocar(R.id.aceptar);
        // Accepting stores the board's address under "autoconectar", the key that
        // conDireccionGuardadaConectaSinMostrarLaLista sets up directly.
        assertEquals(Tablero.DIRECCION, datos.getString("autoconectar", "no"));
        Anfitrion.hasta(modalidad::isFinishing);
        assertEquals("Conexión exitosa", ShadowToast.getTextOfLatestToast());
        assertTrue(Anfitrion.siguiente(modalidad) instanceof Menu);
        // The connection stays up after Modalidad finishes and the Menu takes over.
        assertTrue(Control.getConexion());
    }

    @Test
    public void conDireccionGuardadaConectaSinMostrarLaLista() throws Exception {
        Modalidad modalidad = conectar();
        assertFalse(listaMostrada());
        assertTrue(Anfitrion.siguiente(modalidad) instanceof Menu);
        assertTrue(Control.getConexion());
    }

    @Test
    @Config(shadows = TableroApagado.class)
    public void conexionFallidaVuelveALaLista() throws Exception {
        Tablero.vincular();
        datos.edit().putString("autoconectar", Tablero.DIRECCION).commit();
        Modalidad modalidad = Anfitrion.iniciar();
        Anfitrion.pulsar(modalidad, "Con tablero");
        // Even with a saved address, the failed connect brings the device list back instead of
        // starting the Menu.
        Anfitrion.hasta(() -> lista() != null);
        assertEquals("Falló la conexión!", ShadowToast.getTextOfLatestToast());
        assertEquals("Tablero Sensi (55)", lista().getAdapter().getItem(0));
        assertFalse(modalidad.isFinishing());
        assertNull(shadowOf(modalidad).getNextStartedActivity());
        assertFalse(Control.getConexion());
    }

    @Test
    public void buscarAgregaLosDispositivosEncontrados() throws Exception {
        Tablero.vincular();
        // Location permission is granted before pressing the search button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Modalidad modalidad = Anfitrion.iniciar();
        Anfitrion.pulsar(modalidad, "Con tablero");
        tocar(R.id.buscar);
        assertTrue(adaptador.isDiscovering());
        assertEquals("Cancelar", texto(dialogo(), R.id.buscar));

        BluetoothDevice otro = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(otro).setName("Bocina");
        Intent encontrado = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, otro);
        modalidad.sendBroadcast(encontrado);
        // The same device is broadcast twice, yet the count below is 2: the bonded board plus
        // "Bocina" added only once.
        modalidad.sendBroadcast(encontrado);
        Anfitrion.esperar(10);
        assertEquals(2, lista().getAdapter().getCount());
        assertEquals("Bocina", lista().getAdapter().getItem(1));
        // A device that is not the board gets the unknow icon, where the board's row has
        // item_teclado_sensi.
        assertEquals(R.drawable.unknow,
                shadowOf(((ImageView) fila(1).findViewById(R.id.icono)).getDrawable()).getCreatedFromResId());

        // The same button, now labelled "Cancelar", stops discovery and brings the "Finalizó la
        // busqueda" toast.
        tocar(R.id.buscar);
        assertFalse(adaptador.isDiscovering());
        assertEquals("Finalizó la busqueda", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elEjercicioTomaLasRespuestasDelTablero() throws Exception {
        Modalidad modalidad = conectar();
        // Takes the socket from Modalidad's private btSocket field, so the presses below reach the
        // app that opened it.
        Tablero tablero = Tablero.esperarConexion(modalidad);
        Activity menu = Anfitrion.siguiente(modalidad);
        Anfitrion.practicar(menu, 1);
        Activity ejercicio = Anfitrion.siguiente(menu);
        TextView opc0 = ejercicio.findViewById(R.id.opc0);
        StringBuilder enviado = new StringBuilder();

        // The sent total grows by one "2" per step: "2" when the exercise opens, "22" after the
        // press "3", and "222" after the press "8", which also changes the first option from
        // "barcos" to "jamón".
        Anfitrion.hasta(() -> leer(tablero, enviado).equals("2"));
        tablero.presionar("3");
        Anfitrion.hasta(() -> leer(tablero, enviado).equals("22"));
        assertEquals("barcos", opc0.getText());

        tablero.presionar("8");
        Anfitrion.hasta(() -> opc0.getText().equals("jamón"));
        Anfitrion.hasta(() -> leer(tablero, enviado).equals("222"));
    }

    // What the screen shows: each view's text, state and visibility
    private static String estado(View v) {
        // Enabled flag, visibility, text and then the same for every child, recursively, so a
        // change to any view anywhere changes the string without the test naming that view.
        StringBuilder s = new StringBuilder().append(v.isEnabled()).append(v.getVisibility());
        if (v instanceof TextView) s.append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(estado(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private static String estado(ActivityController<?> c) {
        return estado(c.get().getWindow().getDecorView());
    }

    // Practice positions: Completar, Diferencias, Analisis, GrafemayFonema1, 9 for GrafemayFonema2, CompletalaFrase
    private static final int[] PRACTICA = {0, 1, 2, 6, 9, 7};
    /**
     * Indexed by practice position, with null where PRACTICA has no entry (3, 4, 5, 8); for
     * example p = 1 presses "8" and p = 9 presses "0".
     */
    private static final String[] TECLA = {"5", "8", "7", null, null, null, "0", "1", null, "0"};

    /** The board connected, exercise p practised from the Menu and ready for a press; 9 is GrafemayFonema2, reached by pairing all of GrafemayFonema1 on the board. */
    private static ActivityController<?> practicar(Modalidad modalidad, Tablero tablero, int p) throws Exception {
        Activity menu = Anfitrion.siguiente(modalidad);
        Anfitrion.practicar(menu, p == 9 ? 6 : p);
        ActivityController<?> c = Anfitrion.abrir(menu);
        StringBuilder enviado = new StringBuilder();
        // The exercise's opening "2" shows it is ready to read the board.
        Anfitrion.hasta(() -> leer(tablero, enviado).equals("2"));
        if (p == 9) {
            // Keys are pressed one at a time as 0-5, 1-6, 2-7, 3-8, 4-9; enviado is cleared first
            // so each wait sees only that key's reply.
            for (char k : "0516273849".toCharArray()) {
                enviado.setLength(0);
                tablero.presionar(String.valueOf(k));
                Anfitrion.hasta(() -> leer(tablero, enviado).startsWith("2"));
            }
            // The last reply ends with "z#", the same ending checked when an exercise is left.
            Anfitrion.hasta(() -> leer(tablero, enviado).endsWith("z#"));
            terminaLaLectura(tablero, c);
            Anfitrion.hasta(c.get()::isFinishing);
            // Opens the activity that the finishing exercise started, the second part, which sends
            // its own "2" right away.
            c = Anfitrion.abrir(c.get());
            assertEquals("2", tablero.recibido());
        }
        // Whatever the app sent during the pause is drained, so later recibido() checks in the
        // caller see only new output.
        Anfitrion.esperar(2000);
        tablero.recibido();
        return c;
    }

    // The board answers the closing '#', and the exercise's reader ends
    private static void terminaLaLectura(Tablero tablero, ActivityController<?> c) throws IOException {
        tablero.presionar("#");
        // The reading thread is taken from the exercise's private field "BT"; its end shows the
        // '#' reply was read.
        Thread lector = ReflectionHelpers.getField(c.get(), "BT");
        Anfitrion.hasta(() -> !lector.isAlive());
    }

    @Test
    public void cadaEjercicioLeeElTableroHastaQueSeSale() throws Exception {
        for (int p : PRACTICA) {
            // Each practice gets a new Modalidad and connection, and Control.finalizar() at the
            // end of the pass.
            Modalidad modalidad = Anfitrion.iniciar();
            Tablero tablero = Tablero.conectar(modalidad);
            ActivityController<?> c = practicar(modalidad, tablero, p);
            String antes = estado(c);
            // The key is sent twice and read before one more press; for p = 0 that is "55" and
            // then "5".
            tablero.presionar(TECLA[p] + TECLA[p]);
            Anfitrion.hasta(tablero::leido);
            Anfitrion.esperar(10);
            tablero.presionar(TECLA[p]);
            // Only a change somewhere on screen is required, not a specific view.
            Anfitrion.hasta(() -> !estado(c).equals(antes));

            Anfitrion.esperar(3000);
            // Back then pause: the app must have sent "z#" by now, and the board's '#' ends the
            // reader before the next pass.
            c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            c.pause();
            assertTrue(tablero.recibido().endsWith("z#"));
            terminaLaLectura(tablero, c);
            Control.finalizar();
        }
    }

    @Test
    public void perderElTableroCierraElEjercicio() throws Exception {
        for (int p : PRACTICA) {
            Modalidad modalidad = Anfitrion.iniciar();
            Tablero tablero = Tablero.conectar(modalidad);
            ActivityController<?> c = practicar(modalidad, tablero, p);
            // Closing the feeder makes the app's reads reach end of stream; the exercise must then
            // finish with "La Conexión fallo".
            tablero.apagar();
            Anfitrion.hasta(c.get()::isFinishing);
            assertEquals("La Conexión fallo", ShadowToast.getTextOfLatestToast());
            Control.finalizar();
        }
    }

    @Test
    public void salirConAutodesactivarApagaElBluetooth() throws Exception {
        Tablero.vincular();
        // The adapter is on from vincular(), so turning off on exit is seen only through the saved
        // "si".
        datos.edit().putString("autodesactivar", "si").commit();
        Modalidad modalidad = Anfitrion.iniciar();
        modalidad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Salir", texto(dialogo(), R.id.titulo));
        assertEquals("Salir", texto(dialogo(), R.id.cancelar));
        // In this exit dialog the cancel button carries the "Salir" label and is the one that
        // leaves.
        tocar(R.id.cancelar);
        Anfitrion.hasta(modalidad::isFinishing);
        assertFalse(adaptador.isEnabled());
    }
}
