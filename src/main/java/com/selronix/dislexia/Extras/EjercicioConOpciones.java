/*
 * Base activity for multiple-choice exercises with one model view and up to five option buttons,
 * answered by touch or, when a board is connected, by characters read from its stream. onCreate
 * binds the layout, starts the reader thread if connected and presents item 0. Each answer goes
 * through Revisar, which stores the option, closes answers and presents the next item until every
 * key is used. terminar then splits the answers into equal blocks, one Actividad per name, gives
 * Control a summary and a flag, and starts whatever Control.Siguiente returns. Subclasses supply
 * mostrar and elegida, and an override of presentar must call abrirRespuestas for answers to be
 * accepted.
 */
package com.selronix.dislexia.Extras;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selronix.dislexia.Menu;
import com.selronix.dislexia.Modalidad;
import com.selronix.dislexia.Productos.Actividad;
import com.selronix.dislexia.R;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ejercicio de un modelo y hasta cinco opciones (layout activity_semejanzasy_diferencias).
 * Las respuestas 5..9 corresponden a opc0..opc4; cada nombre registra una Actividad con
 * una parte igual de los reactivos.
 */
public abstract class EjercicioConOpciones extends Activity {

	protected TextView modelo;
	/**
	 * Always five buttons, opc0 to opc4. Those at or beyond numOpciones are hidden but still exist
	 * and are enabled or disabled with the rest.
	 */
	protected Button[] opciones = new Button[5];
	private View decorView;

	/**
	 * 0-based correct option per item; its length is the item count. terminar uses n =
	 * claves.length / nombres.length, so items beyond nombres.length * n are not recorded.
	 */
	private final int[] claves;
	private final int numOpciones;
	private final String[] nombres;
	private final int[] respuestas;
	private int reactivo;
	/**
	 * True only from abrirRespuestas until the next accepted answer. Revisar drops input while it
	 * is false, so a tap arriving in that gap is not scored.
	 */
	private boolean abiertas;

	private SoundPool efecto;
	private int sonido;

	private Handler bluetoothIn;
	/**
	 * Created only when Control.getConexion() is true in onCreate; otherwise it stays null.
	 */
	private ConnectedThread BT;

	protected EjercicioConOpciones(int[] claves, int numOpciones, String... nombres) {
		this.claves = claves;
		this.numOpciones = numOpciones;
		this.nombres = nombres;
		respuestas = new int[claves.length];
	}

	// Mostrar el reactivo r
	protected abstract void mostrar(int r);

	// Texto de la respuesta elegida (opción o) para los datos adicionales
	protected abstract String elegida(int r, int o);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to come before setContentView, so the window is set up before
		// the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_semejanzasy_diferencias);
		decorView = getWindow().getDecorView();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		asociarLayout();

		if (Control.getConexion()) {
			// Ejecuta el evento cuando recibe un dato
			bluetoothIn = new Handler() {
				public void handleMessage(Message msg) {
					for (char boton : ((String) msg.obj).toCharArray())
						if (boton != 'k' && boton != '#') {
							// Only '5' up to '4' + numOpciones are answers, e.g. with two options
							// '5' and '6' give Revisar(5) or Revisar(6). Any other character
							// except 'k' and '#' makes it write "2", the same signal
							// abrirRespuestas sends.
							if (boton >= '5' && boton < '5' + numOpciones)
								Revisar(boton - '0');
							else
								BT.escribir("2");
						}
				}
			};
			// Uses the streams held by Modalidad. The thread posts each chunk it reads to
			// bluetoothIn, which runs handleMessage on the main thread.
			BT = new ConnectedThread(Modalidad.inputStream, Modalidad.outputStream);
			BT.start();
		}
		presentar(0);
	}

	// Método usado para establecer relación con los elementos del layout
	public void asociarLayout() {
		Typeface typeface = Control.getTypeface();
		modelo = (TextView) findViewById(R.id.modelo);
		modelo.setTypeface(typeface);
		for (int x = 0; x < opciones.length; x++) {
			// Buttons are found by building the ids "opc0".."opc4" from their names, so the layout
			// needs exactly those ids.
			opciones[x] = (Button) findViewById(getResources().getIdentifier("opc" + x, "id", getPackageName()));
			opciones[x].setTypeface(typeface);
			// All buttons start disabled; abrirRespuestas enables them when no board is connected.
			opciones[x].setEnabled(false);
			if (x >= numOpciones)
				opciones[x].setVisibility(View.GONE);
		}
		// SoundPool with one stream; the sound is played on each accepted answer.
		efecto = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sonido = efecto.load(this, R.raw.aparecer, 0);
	}

	// Muestra el reactivo y habilita las respuestas
	protected void presentar(int r) {
		mostrar(r);
		abrirRespuestas();
	}

	protected void abrirRespuestas() {
		abiertas = true;
		// With a board the buttons stay disabled and "2" is written to it instead.
		if (Control.getConexion())
			BT.escribir("2");
		else
			activarBotones(true);
	}

	public void activarBotones(boolean valor) {
		for (Button b : opciones)
			b.setEnabled(valor);
	}

	// Métodos asociados a los botones de respuesta
	public void opc0(View v) {
		// onClick handlers named in the layout. While a board is connected, taps are ignored so
		// only board input counts. Codes 5 to 9 match the board's characters for opc0 to opc4.
		if (!Control.getConexion())
			Revisar(5);
	}

	public void opc1(View v) {
		if (!Control.getConexion())
			Revisar(6);
	}

	public void opc2(View v) {
		if (!Control.getConexion())
			Revisar(7);
	}

	public void opc3(View v) {
		if (!Control.getConexion())
			Revisar(8);
	}

	public void opc4(View v) {
		if (!Control.getConexion())
			Revisar(9);
	}

	public void Revisar(int numOPC) {
		if (!abiertas)
			return;
		abiertas = false;
		activarBotones(false);
		efecto.play(sonido, 1, 1, 1, 0, 1);
		// numOPC runs from 5 to 9, so pressing opc2 stores 7 - 5 = 2.
		respuestas[reactivo] = numOPC - 5;
		// The pre-increment moves to the next item. Once reactivo reaches claves.length, results
		// are written instead of another item.
		if (++reactivo < claves.length)
			presentar(reactivo);
		else
			terminar();
	}

	private void terminar() {
		// Test 4 is practice started from the Menu: nothing is recorded, and only the connection
		// close and navigation below run.
		if (Control.getTest() != 4) {
			int aciertos = 0;
			// Example: SemejanzasyDiferencias has 10 keys and 2 names, so n = 5 and block k covers
			// items 5k to 5k + 4.
			int n = claves.length / nombres.length;
			for (int k = 0; k < nombres.length; k++) {
				int buenas = 0;
				String adicionales = "";
				for (int x = 0; x < n; x++) {
					int r = k * n + x;
					if (respuestas[r] == claves[r])
						buenas++;
					// Numbering restarts at 1 in each block, and elegida gives the subclass's text
					// for the chosen option.
					adicionales += (x + 1) + ".- " + elegida(r, respuestas[r]) + "\n";
				}
				Actividad actividad = new Actividad(nombres[k]);
				actividad.guardar_reactivos(n);
				actividad.guardar_correctas(buenas);
				actividad.guardar_tiempo(Control.obtenertiempoparcial());
				actividad.guardar_adicionales(adicionales);
				Menu.ejercicios.add(actividad);
				aciertos += buenas;
			}
			int errores = claves.length - aciertos;
			// The flag is 1 when errors reach half the items, rounded up. With 5 items, 3 errors
			// give 1. With 10 items, 5 errors give 1.
			Control.GuardarDatos("Obtuvo " + aciertos + " aciertos de " + claves.length,
					errores >= (claves.length + 1) / 2 ? 1 : 0);
		}
		if (Control.getConexion())
			CloseConection();
		// When Control.Siguiente gives null, no activity is started and this one only finishes.
		Intent intent = Control.Siguiente(this);
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		finish();
	}

	// Método para cerrar la comunicación bluetooth
	public void CloseConection() {
		// leer is cleared before "#" is written. A read failure after this then ends quietly
		// instead of showing the failure toast and finishing.
		BT.escribir("z");
		BT.leer = false;
		BT.escribir("#");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Deja de leer para no quitarle datos a la siguiente pantalla
		if (BT != null && BT.leer)
			CloseConection();
		// Any pause ends the exercise, including the one after terminar. There leer is already
		// false, so the closing characters are not sent twice.
		finish();
		efecto.release();
	}

	// Ocultar barrar de navegación y barra de estado
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// During a test Back asks for confirmation; in practice it leaves at once. Returning true
		// consumes the key, so the default handling does not run.
		if (Control.getTest() != 4)
			confirmarSalida();
		else
			finish();
		return true;
	}

	public void confirmarSalida() {
		// ---------- Diálogo para confirmar la salida del ejercicio -----------------
		final Dialog confirmar = new Dialog(this, R.style.Tema_Dialogo);
		confirmar.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmar.setCancelable(true);
		confirmar.setContentView(R.layout.dialogo_eliminar);
		((TextView) confirmar.findViewById(R.id.titulo)).setText("Salir");
		((TextView) confirmar.findViewById(R.id.mensaje)).setText(R.string.cancelar_diagn);
		// Reuses the delete dialog: the button with id cancelar becomes "Sí" and the one with id
		// eliminar becomes "No".
		Button salir = (Button) confirmar.findViewById(R.id.cancelar);
		salir.setText("Sí");
		Button cancelar = (Button) confirmar.findViewById(R.id.eliminar);
		cancelar.setText("No");
		salir.setOnClickListener(v -> {
			confirmar.dismiss();
			// Leaving here finishes without terminar, so this exercise adds no Actividad and
			// reports no flag to Control.
			finish();
		});
		cancelar.setOnClickListener(v -> confirmar.dismiss());
		confirmar.show();
	}

	// Thread para transferencia de datos
	private class ConnectedThread extends Thread {
		private final InputStream in;
		private final OutputStream out;
		/**
		 * volatile because the main thread clears it while run() polls it.
		 */
		private volatile boolean leer = true;

		ConnectedThread(InputStream in, OutputStream out) {
			this.in = in;
			this.out = out;
		}

		public void run() {
			byte[] buffer = new byte[256];
			int bytes;
			try {
				while (leer) {
					// End of stream becomes an EOFException, so it takes the same path as a read
					// error.
					if ((bytes = in.read(buffer)) == -1)
						throw new EOFException();
					// One read may bring several characters; they travel as one string, and the
					// handler walks them one by one.
					bluetoothIn.obtainMessage(0, new String(buffer, 0, bytes)).sendToTarget();
				}
			} catch (IOException e) {
				// Conexión perdida: se cierra como al fallar un envío, salvo si se dejó de leer
				if (leer) {
					leer = false;
					runOnUiThread(() -> {
						Toast.makeText(getBaseContext(), "La Conexión fallo", Toast.LENGTH_LONG).show();
						finish();
					});
				}
			}
		}

		void escribir(String input) {
			try {
				out.write(input.getBytes());
			} catch (IOException e) {
				// Every caller shown runs on the main thread, where the Toast and finish need to
				// run.
				leer = false;
				Toast.makeText(getBaseContext(), "La Conexión fallo", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
