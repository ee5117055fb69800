/*
 * Runs a five-item picture exercise: each item shows an unfinished sentence and three pictures,
 * speaks the sentence and the options, then waits for a choice made by touch or, when Control
 * reports a connection, by single digits read from a stream on a background thread. onCreate
 * chains the opening clips through completion listeners; after that, each clip's duration is used
 * as the delay that starts the next step. A choice goes through Revisar, which speaks the chosen
 * word and starts the fade in Ocultarimagen, whose end either loads the next item or, after the
 * fifth, scores and leaves. The shared index reactivo picks the row of every per-item table, so
 * those tables must stay parallel with five rows each.
 */
package com.selronix.dislexia.Dislexia_Profunda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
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

public class CompletalaFrase extends Activity{
	private TextView oracion;
	private MediaPlayer mediaPlayer;
	private SoundPool efecto;
	private int sonido;
	private InputStream inputStream;
	private OutputStream outputStream;
	private ConnectedThread BT;	
	private Handler bluetoothIn;
	/**
	 * Message code the reader thread tags incoming text with; handleMessage ignores any other
	 * code.
	 */
	private final int handlerState = 0; 
	private StringBuilder recDataString = new StringBuilder();
	private ImageView[] opciones = new ImageView[3];
	private LinearLayout fondo;
	/**
	 * Looked up in asociarLayout but only ever cleared, in limpiar.
	 */
	private ImageView [] referencia = new ImageView[3];
	private View decorView;
	private Toast toast;

	private String[] oraciones={"Para comer necesito...","Para sentarme necesito...","Para aplaudir necesito...","Para dormir necesito...","Para beber agua necesito..."};
	/**
	 * Tables indexed by reactivo, then by column: column x of diropciones, nom_objetos and
	 * audiosopciones describes the same picture, the one shown in view imgx.
	 */
	private int[][] diropciones={{R.drawable.fsbarco,R.drawable.fscuchara,R.drawable.fspato},{R.drawable.fsdona,R.drawable.fssol,R.drawable.fssilla},{R.drawable.fsmanos,R.drawable.fsboca,R.drawable.fspies},{R.drawable.fsmurcielago,R.drawable.fscama,R.drawable.fspina},{R.drawable.fspez,R.drawable.fspajaro,R.drawable.fsvaso}};
	private String[][] nom_objetos={{"barco","cuchara","pato"},{"dona","sol","silla"},{"manos","boca","pies"},{"murcielago","cama","piña"},{"pez","pajaro","vaso"}};
	private int[] dirfondos={R.drawable.fondoamarilloej8,R.drawable.fondoazulej8,R.drawable.fondonaranjaej8,R.drawable.fondorosaej8,R.drawable.fondoverdeej8};

	private int reactivo = 0;
	/**
	 * Right answer per item as a 1-based column; for item 0 the value 2 means cuchara. respuestas
	 * holds the chosen 1-based column, and it stays 0 for an unanswered item.
	 */
	private int[] respcorrectas =  {2,3,1,2,3};
	private int[] respuestas = new int[5];
	private int[] audiopregunta = {R.raw.para_comer_necesito,R.raw.para_sentarme_necesito,R.raw.para_aplaudir_necesito,R.raw.para_dormir_necesito,R.raw.para_beber_necesito};
	private int[] opcionespregunta = {R.raw.barco_cuchara_pato,R.raw.dona_sol_silla,R.raw.manos_boca_pies,R.raw.murcielago_cama_pina,R.raw.pez_pajaro_vaso};
	private int[][] audiosopciones={{R.raw.un_barco,R.raw.una_cuchara,R.raw.un_pato},{R.raw.una_dona,R.raw.un_sol,R.raw.una_silla},{R.raw.las_manos,R.raw.la_bocas,R.raw.los_pies},{R.raw.un_murcielago,R.raw.una_cama,R.raw.una_pina},{R.raw.un_pex,R.raw.un_pajaro,R.raw.un_vaso_agua}};
	private int total_reactivos = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features are set before setContentView, because requestWindowFeature must come
		// before any content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completala_frase);
		decorView = getWindow().getDecorView();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		asociarLayout();

		// Opening sequence: intro, listening prompt, the item's sentence, then its three options,
		// and only then is input opened.
		reproducirmedia(R.raw.ayudame_a_buscar);
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				reproducirmedia(R.raw.escucha_muy_bien);
				// Each listener goes on the player that reproducirmedia has just created, because
				// the previous player was released when the new clip started.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						reproducirmedia(audiopregunta[reactivo]);
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								reproducirmedia(opcionespregunta[reactivo]);
								mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										oracion.setEnabled(true);
										// Connected mode installs the handler and reader thread
										// here; touch mode just enables the pictures.
										if (Control.getConexion()){
											bluetoothIn = new Handler() {    
												@Override
												public void handleMessage(Message msg) {
													if (msg.what == handlerState) {										        
														String readMessage = (String) msg.obj;                                                                
														// Incoming chunks build up here. A choice is acted
														// on only when the buffer holds exactly one
														// character, and the buffer is cleared after every
														// chunk, so a longer one is dropped.
														recDataString.append(readMessage);      			   
														if (recDataString.length()==1) {
															char boton=String.valueOf(recDataString).charAt(0);
															if(boton != 'k' && boton != '#' ){
																int opc = Integer.parseInt(String.valueOf(boton)); 
																// Only digits 1 to 3 count as choices; for example
																// "2" picks the middle picture, while "0" or "7"
																// only gets "2" written back.
																if(opc > 0 && opc <4){
																	Revisar(Integer.parseInt(String.valueOf(boton)));
																}else{
																	BT.escribir("2");
																}
															}
														}
														recDataString.delete(0, recDataString.length());
													}
												}
											};
											// The reader starts once the handler is set, so the
											// first choice always finds it.
											BT= new ConnectedThread(inputStream,outputStream);
											// The flag is set before start() because run() loops
											// only while it is true, so a thread started first
											// would exit at once.
											BT.leer(true);
											BT.start();
											BT.escribir("2");
											
										}else{
											activar(true);
										}
									}
								});
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Takes the shared streams from Modalidad when connected, fills the screen with item 0
	 * (reactivo is still 0 here) and leaves every input disabled until the opening audio ends.
	 */
	public void asociarLayout() {
		if (Control.getConexion()){
			inputStream=Modalidad.inputStream;
			outputStream=Modalidad.outputStream;
		}
		fondo=(LinearLayout)findViewById(R.id.activity_completala_frase);
		fondo.setBackgroundResource(dirfondos[reactivo]);
		oracion=(TextView)findViewById(R.id.oracion);
		oracion.setText(oraciones[reactivo]);
		oracion.setEnabled(false);
		
		for (int x = 0;x <= 2; x++){
			// View ids are resolved by name, so the layout must define img0 to img2 and color0 to
			// color2.
			int res = getResources().getIdentifier("img"+x, "id", getPackageName());
			opciones[x] = (ImageView)findViewById(res); 
			opciones[x].setBackgroundResource(diropciones[reactivo][x]);
			opciones[x].setEnabled(false);
			res = getResources().getIdentifier("color"+x, "id", getPackageName());
			referencia[x] = (ImageView)findViewById(res);
		}
		// The pool plays at most one stream; the effect is loaded once and played after each
		// stored answer.
		efecto = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sonido = efecto.load(this, R.raw.aparecer, 0);
	}
	
	/**
	 * Tapping the sentence replays it; the pictures stay disabled for exactly the clip's length
	 * and are then enabled again.
	 */
	public void pregunta (View view){
		oracion.setEnabled(false);
		activar(false);
		int duracionAudio=reproducirmedia(audiopregunta[reactivo]);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activar(true);
				oracion.setEnabled(true);
			}
		}, duracionAudio);
	}
	
	/**
	 * Picture taps map to 1-based choices 1 to 3 and are ignored in connected mode, where choices
	 * come only from the stream.
	 */
	public void img0 (View view){
		if (!Control.getConexion()){
			Revisar(1);
		}
	}
	public void img1 (View view){
		if (!Control.getConexion()){
			Revisar(2);
		}
	}
	public void img2 (View view){
		if (!Control.getConexion()){
			Revisar(3);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends the exercise outright instead of pausing it, and a reader still
		// running is stopped so that it leaves the shared stream to the next screen.
		if (BT != null && BT.leer){
			CloseConection();
		}
		detener();
		finish();
		limpiar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);      
		if (hasFocus) {           
			// Immersive flags are applied again each time focus returns, since the system bars can
			// reappear while focus is lost.
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
					| View.SYSTEM_UI_FLAG_FULLSCREEN 
					| View.SYSTEM_UI_FLAG_IMMERSIVE);   
		}
	}

	/**
	 * opc is 1-based. Touch input is turned off at once so that no second choice can be tapped
	 * while the chosen word plays.
	 */
	public void Revisar(final int opc){
		oracion.setEnabled(false);
		activar(false);
		// Example: opc 3 on item 0 reads column 2 and speaks un_pato.
		int duracionAudio=reproducirmedia(audiosopciones[reactivo][opc-1]);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The answer is stored only after the chosen word has been spoken, and the screen
				// advances from here, unless it was left meanwhile and its sounds released.
				if (isFinishing()){
					return;
				}
				respuestas[reactivo] = opc;
				reproducirSonido();
				Ocultarimagen();
			}
		}, duracionAudio);
	}

	/**
	 * Fades the screen out, then either shows the next item and fades it back in, or finishes the
	 * exercise.
	 */
	protected void Ocultarimagen() {
		Animation efecto = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
		// Fill-after keeps the faded state until the fade-in animation replaces it.
		efecto.setFillAfter(true);
		efecto.reset();
		fondo.startAnimation(efecto);
		efecto.setAnimationListener(new Animation.AnimationListener() { 
			public void onAnimationStart(Animation animation) {
				for (int x = 0; x <= 2; x++){
					opciones[x].setEnabled(false);
				}
			}
			public void onAnimationRepeat(Animation animation) {

			}
			public void onAnimationEnd(Animation animation) {
				// reactivo advances only here, so every table read after this point uses the new
				// item.
				reactivo++;
				if (reactivo<5){
					fondo.setBackgroundResource(dirfondos[reactivo]);
					oracion.setText(oraciones[reactivo]);
					for (int x = 0; x <= 2; x++){
						opciones[x].setBackgroundResource(diropciones[reactivo][x]);
					}
					Animation efecto = AnimationUtils.loadAnimation(CompletalaFrase.this, R.anim.anim_sinalpha);
					efecto.setFillAfter(true);
					efecto.reset();
					fondo.startAnimation(efecto);
					efecto.setAnimationListener(new Animation.AnimationListener() { 
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {	}
						public void onAnimationEnd(Animation animation) {
							// Durations chain the next item's sentence, then its options, then
							// input.
							int duracionAudio = reproducirmedia(audiopregunta[reactivo]);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									int duracionAudio = reproducirmedia(opcionespregunta[reactivo]);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											oracion.setEnabled(true);
											// Connected mode writes "2" to the stream instead of
											// enabling the views.
											if (Control.getConexion()){
												BT.escribir("2");
											}else{
												activar(true);
											}
										}
									}, duracionAudio);
								}
							},duracionAudio);
						}
					});
				}else{
					// When Control.getTest() is 4, scoring and saving are skipped and the screen
					// only moves on.
					if (Control.getTest() != 4) {
						int aciertos = Obtenerpuntuacion();
						int errores  = total_reactivos - aciertos;
						int dislexia = 0;
						// Example: answers {2,3,1,1,1} against {2,3,1,2,3} give 3 hits and 2
						// errors, so the flag stays 0; 2 hits would give 3 errors and set it to 1.
						if (errores >= 3) {
							dislexia = 1;
						}
						String adicionales = "";
						// One line per item with the chosen picture's name; answer 2 on item 0
						// adds "1.- Para comer necesito... cuchara".
						for (int x = 0; x < respcorrectas.length; x++) {
							adicionales = adicionales + (x + 1) + ".- "  + oraciones[x] + " " +  nom_objetos[x][respuestas[x]-1] + "\n";
						}

						Actividad actividad = new Actividad("Completando la frase con la palabra adecuada");
						actividad.guardar_reactivos(total_reactivos);
						actividad.guardar_correctas(aciertos);
						actividad.guardar_tiempo(Control.obtenertiempoparcial());
						actividad.guardar_adicionales(adicionales);
						Menu.ejercicios.add(actividad);

						System.out.println(adicionales);
						Control.GuardarDatos("Obtuviste " + aciertos + " respuestas correctas de 5", dislexia);
					}
					// After the closing bytes are written, the next screen is opened 125 ms later.
					if (Control.getConexion()){
						BT.escribir("2");
						CloseConection();
						Handler esperar = new Handler();
						esperar.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent siguiente = Control.Siguiente(CompletalaFrase.this);
								// With no next screen, the activity finishes after one second.
								if (siguiente != null){
									startActivity(siguiente);
									finish();
									overridePendingTransition(R.anim.left_in, R.anim.left_out);
									limpiar();
								}else{
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											finish();
											limpiar();
										}
									}, 1000);
								}
							}
						}, 125);
					}else{
						Intent siguiente = Control.Siguiente(CompletalaFrase.this);
						if (siguiente != null) {
							startActivity(siguiente);
							finish();
							overridePendingTransition(R.anim.left_in, R.anim.left_out);
							limpiar();
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
									limpiar();
								}
							}, 1000);
						}
					}
				}
			}
		});
	}

	/**
	 * Counts exact matches per item, so an answer of 0 never counts.
	 */
	protected int Obtenerpuntuacion() {
		int buenas = 0;
		for(int x=0;x<respcorrectas.length;x++){
			if(respuestas[x]==respcorrectas[x]){
				buenas++;
			}
		}
		return buenas;
	}

	public void reproducirSonido(){
		efecto.play(sonido, 1, 1, 1, 0, 1);
	}

	/**
	 * Writes "z" while the reader is still running, clears the flag, then writes "#"; the loop
	 * exits only once its current read returns.
	 */
	public void CloseConection(){
		BT.escribir("z");
		BT.leer(false);
		BT.escribir("#");
	}
	
	/**
	 * Releases the previous player, starts the new clip and returns its length in milliseconds,
	 * which callers use as postDelayed delays.
	 */
	public int reproducirmedia(int audio){
		destruir();
		mediaPlayer = MediaPlayer.create(this, audio);
		mediaPlayer.start();
		return mediaPlayer.getDuration();
	}

	/**
	 * Releases without setting the field to null; its only caller, reproducirmedia, overwrites the
	 * field right after.
	 */
	public void destruir(){
		if (mediaPlayer != null){
			System.out.println("Se destruyo");
			mediaPlayer.release();
		}else{
			System.out.println("No se destruyo");
		}
	}

	/**
	 * Stops playback but keeps the player, which limpiar releases later.
	 */
	public void detener(){
		if (mediaPlayer != null){
			mediaPlayer.stop();
			System.out.println("Se detuvo");
		}else{
			System.out.println("No se destruyo");
		}
	}

	public void activar(boolean enabled){
		for(int x=0;x<=2;x++){
			opciones[x].setEnabled(enabled);
		}
	}

	/**
	 * Back is always consumed (true is returned); other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is refused while audio plays, or once limpiar has released the player, and a
			// toast is shown instead; any previous toast is cancelled so they don't stack.
			if (mediaPlayer != null && !mediaPlayer.isPlaying()){
				// A test of 4 exits without asking; otherwise a confirmation dialog decides.
				if (Control.getTest() != 4){
					confirmarSalida();
				}else{
					finish();
					limpiar();
				}
			}else{
				if (toast!=null){
					toast.cancel();
				}
				toast=Toast.makeText(getApplicationContext(), R.string.espere, Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Reads the shared input stream on its own thread and hands each chunk to bluetoothIn; leer is
	 * volatile because the UI thread sets it while this thread reads it.
	 */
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
			// Setting leer to false stops the loop only after the blocking read in progress
			// returns. The end of the stream or a read error ends it too and, unless leer was
			// cleared on purpose, closes the exercise as a failed write does.
			while (leer) { 
				try {
					bytes = in.read(buffer);        	
					if (bytes == -1){
						throw new EOFException();
					}
					// Bytes are decoded with the platform default charset.
					String readMessage = new String(buffer, 0, bytes);
					// Send the obtained bytes to the UI Activity via handler 
					bluetoothIn.obtainMessage(handlerState, bytes, -1, readMessage).sendToTarget();
				} catch (IOException e) {
					// A failure that comes after leer was cleared on purpose, as in
					// CloseConection, ends the loop silently.
					if (leer){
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
		public void leer(boolean estado){
			leer = estado;
		}
		/**
		 * Runs on the caller's thread; every call shown here comes from the UI thread, which the
		 * Toast in the catch needs.
		 */
		public void escribir(String palabra){
			byte[] msgBuffer = palabra.getBytes();
			try {
				out.write(msgBuffer);
			} catch (IOException e) {
				leer = false;
				Toast.makeText(getBaseContext(), "La Conexión fallo", Toast.LENGTH_LONG).show();
				finish();
				limpiar();
			}
		}
	}


	/**
	 * Frees the sound pool and player and sets both to null, which onKeyDown's null check then
	 * reads as no audio playing; the backgrounds are cleared to drop their drawables.
	 */
	public void limpiar() {
		if (efecto != null) {
			efecto.release();
			efecto = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		fondo.setBackground(null);
		oracion.setText("");

		for (int x = 0; x <= 2; x++) {
			opciones[x].setBackground(null);
			referencia[x].setBackground(null);
		}
	}
	
	/**
	 * In this dialog the button with id cancelar is labelled "Sí" and leaves the exercise without
	 * saving, while id eliminar is labelled "No" and only closes the dialog.
	 */
	public void confirmarSalida(){
		final Dialog confirmar = new Dialog(this,R.style.Tema_Dialogo);
		confirmar.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmar.setCancelable(true);
		confirmar.setContentView(R.layout.dialogo_eliminar);
		TextView titulo = (TextView) confirmar.findViewById(R.id.titulo);
		titulo.setText("Salir                       ");
		TextView mensaje = (TextView) confirmar.findViewById(R.id.mensaje);
		mensaje.setText(R.string.cancelar_diagn);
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
				confirmar.dismiss();
			}
		});
		confirmar.show();
	}

}
