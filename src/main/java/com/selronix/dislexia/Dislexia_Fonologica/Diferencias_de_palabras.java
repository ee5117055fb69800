package com.selronix.dislexia.Dislexia_Fonologica;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selronix.dislexia.Extras.Control;
import com.selronix.dislexia.Menu;
import com.selronix.dislexia.Modalidad;
import com.selronix.dislexia.Productos.Actividad;
import com.selronix.dislexia.R;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Diferencias_de_palabras extends Activity {

	private MediaPlayer mediaPlayer;
	private SoundPool efecto;
	private int sonido;

	private Toast toast;

	private LinearLayout pregunta, fondo;
	private Button opciones[] = new Button[5];
	private View decorView;

	private int[] imgpregunta;
	private int[] audios;
	private String[] preguntas;
	private String[] respuestas;
	private String[][] palabrasopciones;

	private int total_reactivos;
	private int reactivo;

	// Declaración de variables asociadas al bluetooth
	private final int handlerState = 0; // used to identify handler message
	private Handler bluetoothIn;
	private InputStream inputStream;
	private OutputStream outputStream;
	private StringBuilder recDataString = new StringBuilder();
	private ConnectedThread BT;

	// Tamaño de letra de las respuestas
	private int tam_letra;

	public Diferencias_de_palabras()

	{
		imgpregunta = new int[] { R.drawable.uno, R.drawable.cinco,
				R.drawable.tres, R.drawable.dos, R.drawable.cuatro };

		audios = new int[] { R.raw.encuentra_barco, R.raw.encuentra_jabon,
				R.raw.encuentra_arana, R.raw.encuentra_hipopotamo,
				R.raw.encuentra_helicoptero };
		preguntas = new String[] { "barco", "jabón", "araña", "hipopótamo",
				"helicóptero" };
		respuestas = new String[5];

		// Una imagen y cinco opciones de palabras por reactivo
		palabrasopciones = new String[][] {
				{ "barcos", "banco", "barca", "barco", "darco" },
				{ "jamón", "jabón", "jadón", "jadón", "jafón" },
				{ "añara", "eraña", "arana", "aroña", "araña" },
				{ "hipoqótamo", "hipapatámo", "hipopótamo", "hipopólamo",
						"hiqoqótamo" },
				{ "helibóptero", "helicópteros", "helinóptero", "helicóptero",
						"helicópero" }, };

		total_reactivos = 5;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diferenciasde_palabras);
		decorView = getWindow().getDecorView();

		// Control de volúmen de sonido
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		asociarLayout();

		// Reproducir audio introductorio
		reproducirmedia(R.raw.palabra_traviesa);

		// Asignar tamaño de letra del primer botón de respuesta
		if (tam_letra == 0) {
			new Thread(new Runnable() {
				public void run() {
					// This spins on a background thread until the first button reports a text
					// size. The value is then reduced by a third, for example 60 px becomes 60 -
					// 20 = 40 px, and used for the longer words from item 3 on.
					while (tam_letra == 0)
						tam_letra = (int) opciones[0].getTextSize();

					System.out.println("Tamaño de letra capturado= "
							+ tam_letra);
					// Integer division: 61 px becomes 61 - 20 = 41.
					tam_letra = tam_letra - (tam_letra / 3);
					System.out.println("Tamaño de letra modificado = "
							+ tam_letra);
				}
			}).start();
		}

		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Second stage of the intro chain: after the introductory clip ends, the
						// prompt for the current item plays, and only when that clip ends is input
						// enabled.
						reproducirmedia(audios[reactivo]);
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										// With a Bluetooth link, answers come from the external
										// device through ConnectedThread and the on-screen buttons
										// stay disabled; without it, the buttons are enabled
										// instead.
										if (Control.getConexion()) {
											// Ejecuta el evento cuando recibe un dato
											bluetoothIn = new Handler() {
												public void handleMessage(android.os.Message msg) {

													if (msg.what == handlerState) {
														String readMessage = (String) msg.obj; // msg.arg1 = bytes  from connect thread
														recDataString.append(readMessage);

														// Each press is handled only while the buffer holds
														// exactly one character, and the buffer is cleared
														// after every chunk, so a longer one is dropped.
														if (recDataString.length() == 1) {
															// Leer el botón presionado
															char boton = String.valueOf(recDataString).charAt(0);

															// 'k' and '#' are ignored. Any other character is
															// parsed as a digit, and only 5 to 9 count as
															// answers, matching the codes opc0 to opc4 pass to
															// Revisar.
															if (boton != 'k' && boton != '#')

																if (Integer.parseInt(String.valueOf(boton)) >= 5)
																	Revisar(Integer.parseInt(String.valueOf(boton)));
																else
																	BT.escribir("2");
														}
														recDataString.delete(0, recDataString.length());
													}
												}
											};
											// The handler is set before the reader starts, so the
											// first press always finds it.
											BT = new ConnectedThread(inputStream, outputStream);
											BT.leer(true);
											BT.start();
											// "2" is sent to the device each time it should accept
											// a new press; the same write follows every rejected
											// press and every newly shown item.
											BT.escribir("2");
										} else
											activarBotones(true);

										fondo.setEnabled(true);
									}
								});
					}
				});
	}

	public void objeto(View v) {

		activarBotones(false);
		fondo.setEnabled(false);

		detener();
		// The buttons and the picture stay disabled for the clip's duration in milliseconds, so
		// the prompt cannot be replayed or answered while it is still playing.
		final int duracionAudio = reproducirmedia(audios[reactivo]);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				activarBotones(true);
				fondo.setEnabled(true);
			}
		}, duracionAudio);
	}

	// Método usado para establecer relación con los elementos del layout
	public void asociarLayout() {
		if (Control.getConexion()) {
			inputStream = Modalidad.inputStream;
			outputStream = Modalidad.outputStream;
		}

		Typeface typeface = Control.getTypeface();

		pregunta = (LinearLayout) findViewById(R.id.DPfondo);
		for (int x = 0; x < opciones.length; x++) {
			int res = getResources().getIdentifier("opc" + x, "id",
					getPackageName());
			opciones[x] = (Button) findViewById(res);
			opciones[x].setTypeface(typeface);
			// reactivo is still 0 here, so the buttons start with the first item's words.
			opciones[x].setText(palabrasopciones[reactivo][x]);
			opciones[x].setEnabled(false);
		}

		fondo = (LinearLayout) findViewById(R.id.DPfondo);
		fondo.setEnabled(false);
		if (fondo.isEnabled())
			System.out
					.println("Está hábilitado el fondo a pesar de que se dijo que no");
		// imgpregunta is indexed by item, so its order must match audios, preguntas and
		// palabrasopciones; for example, item 0 pairs drawable uno with "barco".
		pregunta.setBackgroundResource(imgpregunta[0]);

		// Sonido
		efecto = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sonido = efecto.load(this, R.raw.aparecer, 0);
	}

	// Métodos asociados a los botones de respuesta
	public void opc0(View v) {
		// Touch answers are used only without Bluetooth; opc0 to opc4 map to codes 5 to 9 so they
		// share the device's numbering.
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

	// Cuando la actividad pasa a estado pausa
	@Override
	protected void onPause() {
		super.onPause();
		// A reader still running is stopped, so it leaves the shared stream to the next screen.
		if (BT != null && BT.leer)
			CloseConection();
		detener();
		// Leaving the foreground ends the exercise: the activity finishes and releases its sound
		// objects instead of resuming later.
		finish();
		limpiar();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Ocultar barrar de navegación y barra de estado
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			decorView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	// Manejo de texto a mostrar
	public void Revisar(int numOPC) {

		// Guardar la respuesta seleccionada
		respuestas[reactivo] = palabrasopciones[reactivo][numOPC - 5];

		// Ocultar la imagen actual y mostrar la siguiente
		Ocultarimagen();
	}

	// Aplicar efecto de desaparición de imagen
	protected void Ocultarimagen() {

		reproducirSonido();

		Animation efecto = AnimationUtils
				.loadAnimation(this, R.anim.anim_alpha);
		efecto.setFillAfter(true);
		efecto.reset();
		pregunta.startAnimation(efecto);

		efecto.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				if (!Control.getConexion())
					for (int x = 0; x <= 4; x++)
						opciones[x].setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Mostrar la siguiente imagen
				reactivo++;

				// Items 0 to 4 are shown in turn; once reactivo reaches 5 the exercise is scored.
				if (reactivo <= 4) {
					pregunta.setBackgroundResource(imgpregunta[reactivo]);
					for (int x = 0; x <= 4; x++) {

						// Ajustar tamaño de letra
						if (reactivo >= 3){
							opciones[x].setTextSize(TypedValue.COMPLEX_UNIT_PX, tam_letra);
							System.out.println("Tamaño de letra aplicado: "+tam_letra);
						}
							
						

						opciones[x].setText(palabrasopciones[reactivo][x]);
					}

					Animation efecto = AnimationUtils.loadAnimation(
							Diferencias_de_palabras.this, R.anim.anim_sinalpha);
					efecto.setFillAfter(true);
					efecto.reset();

					pregunta.startAnimation(efecto);
					efecto.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							// Reproducir el audio del siguiente reactivo
							detener();
							fondo.setEnabled(false);
							// Input is re-enabled only after the new prompt's duration, which
							// matches the timing in objeto.
							final int duracionAudio = reproducirmedia(audios[reactivo]);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									System.out.println("Finalizó el audio");
									fondo.setEnabled(true);
									if (Control.getConexion())
										BT.escribir("2");
									else
										for (int x = 0; x <= 4; x++)
											opciones[x].setEnabled(true);
								}
							}, duracionAudio);
						}
					});
				} else {
					// When getTest() returns 4, no result is recorded; only the navigation below
					// runs.
					if (Control.getTest() != 4) {

						// Generar diagnóstico del ejerciciio
						int aciertos = Obtenerpuntuacion();
						int errores = total_reactivos - aciertos;
						int dislexia;
						// Three or more wrong answers out of five set the dislexia flag; for
						// example, 2 correct gives 3 errors and a flag of 1.
						if (errores >= 3)
							dislexia = 1;
						else
							dislexia = 0;

						String adicionales = "";
						// Lists each chosen word numbered from 1, e.g. "1.- barco", for the saved
						// activity record.
						for (int x = 0; x < respuestas.length; x++)
							adicionales += (x + 1) + ".- " + respuestas[x]
									+ "\n";

						Actividad actividad = new Actividad(
								"Identificar diferencias entre palabras");
						actividad.guardar_reactivos(total_reactivos);
						actividad.guardar_correctas(aciertos);
						actividad.guardar_tiempo(Control.obtenertiempoparcial());
						actividad.guardar_adicionales(adicionales);
						System.out.println(adicionales);

						Menu.ejercicios.add(actividad);
						Control.GuardarDatos("Obtuvo " + aciertos
								+ " aciertos de " + 5, dislexia);
					}

					if (Control.getConexion()) {
						BT.escribir("2");
						// "z" and then "#" are sent around stopping the read loop. The 125 ms
						// delay before moving on gives these writes and the last "2" time to go
						// out.
						CloseConection();

						Handler esperar = new Handler();
						esperar.postDelayed(new Runnable() {
							public void run() {
								Intent intent = Control
										.Siguiente(Diferencias_de_palabras.this);
								if (intent != null) {
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.left_in,
											R.anim.left_out);
									limpiar();
								} else {
									finish();
									limpiar();
								}
							}
						}, 125);

					} else {
						Intent intent = Control
								.Siguiente(Diferencias_de_palabras.this);
						if (intent != null) {
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.left_in,
									R.anim.left_out);
							limpiar();
						} else
							new Handler().postDelayed(new Runnable() {
								public void run() {
									finish();
									limpiar();
								}
							}, 1000);
					}
				}

			}
		});
	}

	// Obtener la puntuación de la prueba
	protected int Obtenerpuntuacion() {
		int buenas = 0;
		// An answer is correct only if it is the exact same string as the target word, accents
		// included; an unanswered item is null and counts as wrong.
		for (int x = 0; x < preguntas.length; x++)
			if (preguntas[x].equals(respuestas[x]))
				buenas++;

		return buenas;
	}

	// Método usado para reproducir archivos de audio
	public int reproducirmedia(int audio) {

		// Crear el objeto MediaPlayer, asociarlo a un archivo y comenzar a
		// reproducir
		destruir();
		// The previous player is released first, so only one clip plays at a time; the return
		// value is the new clip's duration in milliseconds.
		mediaPlayer = MediaPlayer.create(this, audio);
		mediaPlayer.start();

		return mediaPlayer.getDuration();
	}

	// Eliminar por completo el objeto
	public void destruir() {
		if (mediaPlayer != null) {
			System.out.println("Se destruyo");
			mediaPlayer.release();
		} else
			System.out.println("No se destruyo");
	}

	// Detener temporalmente el objeto
	public void detener() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			System.out.println("Se detuvo");
		} else
			System.out.println("No se destruyo");
	}

	// Habilitar ó desabilitar botones
	public void activarBotones(boolean valor) {
		for (int x = 0; x <= 4; x++)
			opciones[x].setEnabled(valor);
	}

	// Método para activar el sonido de efecto
	public void reproducirSonido() {
		efecto.play(sonido, 1, 1, 1, 0, 1);
	}

	// Método para cerrar la comunicación bluetooth
	public void CloseConection() {
		BT.escribir("z");
		BT.leer(false);
		BT.escribir("#");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While audio is playing, or once limpiar has released the player, Back only shows a
			// "wait" toast. Otherwise it asks for confirmation, except when getTest() returns 4,
			// where it exits directly.
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				if (Control.getTest() != 4)
					confirmarSalida();
				else {
					finish();
					limpiar();
				}
			} else {

				if (toast != null)
					toast.cancel();
				toast = Toast.makeText(getApplicationContext(),
						R.string.espere, Toast.LENGTH_SHORT);
				toast.show();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releases both sound objects and sets them to null, so later null checks in destruir and
	 * detener skip them.
	 */
	public void limpiar() {

		// Destruir sonidos
		if (efecto != null) {
			efecto.release();
			efecto = null;
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// Liberar el background's a null
		pregunta.setBackground(null);

		// Liberar las opciones
		for (int x = 0; x < opciones.length; x++)
			opciones[x].setText("");
	}

	public void confirmarSalida() {
		// ---------- Diálogo para confirmar la salida del ejercicio -----------------
		final Dialog confirmar = new Dialog(this, R.style.Tema_Dialogo);
		confirmar.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmar.setCancelable(true);
		confirmar.setContentView(R.layout.dialogo_eliminar);

		TextView titulo = (TextView) confirmar.findViewById(R.id.titulo);
		titulo.setText("Salir                       ");

		TextView msj = (TextView) confirmar.findViewById(R.id.mensaje);
		msj.setText(R.string.cancelar_diagn);

		Button salir = (Button) confirmar.findViewById(R.id.cancelar);
		salir.setText("Sí");

		Button cancelar = (Button) confirmar.findViewById(R.id.eliminar);
		cancelar.setText("No");

		salir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detener();
				finish();
				limpiar();
				confirmar.dismiss();
			}
		});

		cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activarBotones(true);
				confirmar.dismiss();
			}
		});

		confirmar.show();
	}

	// Thread para transferencia de datos
	private class ConnectedThread extends Thread {
		private InputStream in;
		private OutputStream out;
		private volatile boolean leer = false;

		public ConnectedThread(InputStream in, OutputStream out) {
			this.in = in;
			this.out = out;
		}

		public void run() {
			byte[] buffer = new byte[256];
			int bytes;

			// Keep looping to listen for received messages
			while (leer) {
				try {
					bytes = in.read(buffer);            //read bytes from input buffer
					if (bytes == -1)
						throw new EOFException();
					// Only the bytes actually read are turned into text and passed to the UI
					// handler as what = handlerState.
					String readMessage = new String(buffer, 0, bytes);
					// Send the obtained bytes to the UI Activity via handler
					bluetoothIn.obtainMessage(handlerState, bytes, -1, readMessage).sendToTarget();
				} catch (IOException e) {
					// The connection was lost while reading: the activity closes, as when a
					// write fails
					if (leer) {
						leer = false;
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getBaseContext(), "La Conexión fallo", Toast.LENGTH_LONG).show();
								finish();
								limpiar();
							}
						});
					}
				}
			}
		}

		public void leer(boolean val) {
			leer = val;
		}

		//write method
		public void escribir(String input) {
			// Commands are single ASCII characters, so the platform's default charset yields one
			// byte each.
			byte[] msgBuffer = input.getBytes();           //converts entered String into bytes
			try {
				out.write(msgBuffer);                //write bytes over BT connection via outstream
			} catch (IOException e) {
				//if you cannot write, close the activity
				leer = false;
				Toast.makeText(getBaseContext(), "La Conexión fallo", Toast.LENGTH_LONG).show();
				finish();
				limpiar();
			}
		}
	}
}
