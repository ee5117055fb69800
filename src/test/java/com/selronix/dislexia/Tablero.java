package com.selronix.dislexia;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.selronix.dislexia.Extras.Control;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/** The board "Tablero Sensi" under Robolectric's Bluetooth: connects from Modalidad and plays the board's side. */
public final class Tablero {

    /**
     * The last part, 55, is what the device list shows after the name.
     */
    public static final String DIRECCION = "00:11:22:33:44:55";
    private final BluetoothSocket socket;

    private Tablero(BluetoothSocket socket) {
        this.socket = socket;
    }

    /** A bonded "Tablero Sensi" on an enabled adapter. */
    public static BluetoothDevice vincular() {
        BluetoothDevice tablero = ShadowBluetoothDevice.newInstance(DIRECCION);
        shadowOf(tablero).setName("Tablero Sensi");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(tablero));
        return tablero;
    }

    /** The board's address saved before: "Con tablero" connects at once and Modalidad starts the Menu. */
    public static Tablero conectar(Modalidad modalidad) {
        vincular();
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit().putString("autoconectar", DIRECCION).commit();
        Anfitrion.pulsar(modalidad, "Con tablero");
        return esperarConexion(modalidad);
    }

    /** Waits for Modalidad's ConnectBT to connect and returns the board at the other end of its socket. */
    public static Tablero esperarConexion(Modalidad modalidad) {
        Anfitrion.hasta(modalidad::isFinishing);
        // This is the same socket object the app uses. Bytes fed here reach the app's input
        // stream, and what the app writes lands in the sink.
        return new Tablero((BluetoothSocket) ReflectionHelpers.getField(modalidad, "btSocket"));
    }

    /** Presses on the board, one after another. */
    public void presionar(String teclas) throws IOException {
        // The bytes use the default charset, which is fine for digits and '#'.
        shadowOf(socket).getInputStreamFeeder().write(teclas.getBytes());
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    /** Whether the app has read every press sent so far. */
    public boolean leido() {
        try {
            // Zero available means the app has consumed every byte fed so far.
            return socket.getInputStream().available() == 0;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The board goes away: the app's reads reach the end of the stream. */
    public void apagar() throws IOException {
        // Closing the feeder makes the app's reads hit end of stream.
        shadowOf(socket).getInputStreamFeeder().close();
    }

    /** What the app has sent to the board since the last call. */
    public String recibido() {
        try {
            InputStream sink = shadowOf(socket).getOutputStreamSink();
            // This reads only what is available now and drains it, so each call returns only new
            // output.
            byte[] datos = new byte[sink.available()];
            sink.read(datos);
            return new String(datos);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
