/*
 * Runs a fill-in-the-vowels exercise over ten animal words. Each item shows a picture and a word
 * whose vowels are blanks, and each vowel choice fills the leftmost blank. A choice comes from the
 * five on-screen buttons, or from a single digit 5 to 9 read over Bluetooth. Once a word has no
 * blanks, Ocultarimagen replays the animal's sound, animates the picture away and brings in the
 * next item; after the tenth it scores the words, stores the result and opens the next screen.
 * Control.getConexion picks the input path for the whole screen: with a connection, strings
 * written to a shared stream open and pause input, and a ConnectedThread passes readings to a
 * handler; without one, the vowel buttons are enabled and disabled instead.
 */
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
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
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

public class Completar_palabras extends Activity {
    private ConnectedThread BT; //Hilo para leer y mandar datos mediante bluetooth
    private InputStream inputStream;
    private OutputStream outputStream;
    private Handler bluetoothIn; //Manejador de entrada
    private View decorView;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private SoundPool efecto;
    private ImageView principal;
    private TextView palabra;
    /**
     * Vowel sounds in a, e, i, o, u order; sonido holds the SoundPool ids loaded from them at the
     * same index, and vocal and vocales share that order, so a choice code dato maps to index dato
     * - 5.
     */
    private int[] sonidos = {R.raw.vocal_a, R.raw.vocal_e, R.raw.vocal_i, R.raw.vocal_o, R.raw.vocal_u};
    private int[] sonido = new int[5];
    /**
     * animales, imagenes, preguntas, respuestas and the animal views are parallel arrays indexed
     * by reactivo, from 0 to 9.
     */
    private int[] animales = {R.raw.leon, R.raw.perro, R.raw.borrego, R.raw.arana, R.raw.abeja, R.raw.caballo, R.raw.caracol, R.raw.gusano, R.raw.cocodrilo, R.raw.elefante};
    /**
     * Message code the reader thread tags each chunk with and the handler checks for.
     */
    private final int handlerState = 0;
    private StringBuilder recDataString = new StringBuilder();
    private Button vocal[] = new Button[5];
    private ImageView animal[] = new ImageView[10];
    /**
     * Index of the current item; it advances only when a completed word's closing animation ends,
     * so it reaches 10 once all items are done.
     */
    private int reactivo = 0;
    private int imagenes[] = {R.drawable.leon, R.drawable.perro, R.drawable.borrego, R.drawable.arana, R.drawable.abeja, R.drawable.caballo, R.drawable.caracol, R.drawable.gusano, R.drawable.cocodrilo, R.drawable.elefante};
    /**
     * Expected words, compared in Obtenerpuntuacion with the entries of respuestas after their
     * spaces are removed.
     */
    private String[] preguntas = {"leon", "perro", "borrego", "araña", "abeja", "caballo", "caracol", "gusano", "cocodrilo", "elefante"};
    /**
     * Words shown with blanks; Reemplazar rewrites the current entry in place, so at the end each
     * entry holds the given answer, e.g. "l _ _ n" becomes "l e o n".
     */
    private String[] respuestas = {"l _ _ n", "p _ r r _", "b _ r r _ g _", "_ r _ ñ _", "_ b _ j _", "c _ b _ l l _", "c _ r _ c _ l", "g _ s _ n _", "c _ c _ d r _ l _", "_ l _ f _ n t _"};
    private char[] vocales = {'a', 'e', 'i', 'o', 'u'};
    /**
     * Must match the ten items; the error count is this value minus the number of correct words.
     */
    private int total_reactivos = 10;
    /**
     * Last wait message, kept so a new one replaces it instead of queuing behind it.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title request come before setContentView, as
        // requestWindowFeature must be called before content is added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completar_palabras);
        decorView = getWindow().getDecorView();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        asociarLayout();


        // Releases the idle player from the field initializer before the intro audio replaces it.
        destruir();
        mediaPlayer = MediaPlayer.create(this, R.raw.vocales_ido);
        mediaPlayer.start();

        // The intro, then the instructions, play in turn. Only when the second finishes is the
        // picture enabled and input opened, so no vowel can be chosen while instructions play.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reproducirmedia(R.raw.presiona_vocal_faltante);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        principal.setEnabled(true);
                        if(Control.getConexion()) {
                            // bluetoothIn is assigned before the reader thread starts, so the
                            // first reading always finds its handler.
                            bluetoothIn = new Handler() {
                                public void handleMessage(android.os.Message msg) {
                                    if (msg.what == handlerState) {  //if message is what we want
                                        String readMessage = (String) msg.obj;
                                        recDataString.append(readMessage);
                                        // Only a one-character reading is handled; the buffer
                                        // is cleared after every chunk, so a chunk of two or
                                        // more characters is dropped.
                                        if (recDataString.length() == 1) {
                                            char revision = String.valueOf(recDataString).charAt(0);
                                            if (revision != 'k' && revision != '#') {
                                                // Digits 5 to 9 are vowel choices, 5 for a up to 9
                                                // for u; a lower digit is not a vowel, so "2" is
                                                // written again to ask for another reading.
                                                if (Integer.parseInt(String.valueOf(revision)) >= 5) {
                                                    Revisar(Integer.parseInt(String.valueOf(revision)));
                                                } else {
                                                    BT.escribir("2");
                                                }
                                            }
                                        }
                                        recDataString.delete(0, recDataString.length());
                                    }
                                }
                            };
                            // The thread gets the shared streams taken in asociarLayout; reading
                            // is switched on before start because run exits at once while leer is
                            // false.
                            BT = new ConnectedThread(inputStream, outputStream);
                            BT.leer(true);
                            BT.start(); //Inicia el hilo para leer los datos por bluetooth
                            // Writes "2", as is done each time a vowel choice is awaited again,
                            // here for the first item.
                            BT.escribir("2");
                        }else{
                            activar(true); //Activa la interacción del usuario
                        }

                    }
                });
            }
        });




    }

    /**
     * Binds views and loads sounds. The streams are read only with a connection, so without one
     * inputStream and outputStream stay null and BT is never created.
     */
    public void asociarLayout() {
        efecto = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        if(Control.getConexion()) {
            inputStream = Modalidad.inputStream;
            outputStream = Modalidad.outputStream;
        }
        Typeface tp = Control.getTypeface();
        palabra = (TextView) findViewById(R.id.palabra);
        principal = (ImageView) findViewById(R.id.animal);
        // Views are found through the generated ids r0 to r9 and v0 to v4 and all start disabled;
        // each vowel's sound is loaded into the single-stream SoundPool at that vowel's index.
        for (int x = 0; x <= 9; x++) {
            int res = getResources().getIdentifier("r" + x, "id", getPackageName());
            animal[x] = (ImageView) findViewById(res);
            animal[x].setEnabled(false);
            if (x <= 4) {
                res = getResources().getIdentifier("v" + x, "id", getPackageName());
                vocal[x] = (Button) findViewById(res);
                vocal[x].setTypeface(tp);
                vocal[x].setEnabled(false);
                sonido[x] = efecto.load(this, sonidos[x], 0);
            }
        }
        // Shows the first item; later items are set when the previous one's animation ends.
        palabra.setText(respuestas[0]);
        principal.setBackgroundResource(imagenes[0]);
        principal.setEnabled(false);
        palabra.setTypeface(tp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A reader still running is stopped, so it leaves the shared stream to the next screen.
        if (BT != null && BT.leer) {
            CloseConection();
        }
        // The screen does not survive a pause: audio stops, the activity finishes and limpiar
        // releases the sound resources, so returning to it restarts nothing.
        detener();
        finish();
        limpiar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Re-applies immersive full-screen each time focus returns, since the system bars can reappear
     * while focus is elsewhere.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * A tap on the picture replays the current animal's sound; it is ignored while audio plays or
     * after limpiar has nulled the player. Input is paused with cancelar for the clip's length and
     * reopened by reanudar when the delay ends.
     */
    public void animal(View v) {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                cancelar();
                detener();
                int duracionAudio = reproducirmedia(animales[reactivo]);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        System.out.println("Finaliazó el audio");
                        reanudar();
                    }
                }, duracionAudio);
            }
        }

    }

    /**
     * The vowel buttons pass codes 5 to 9 to Revisar, the same codes a Bluetooth reading carries;
     * with a connection they do nothing, so only the device supplies choices.
     */
    public void va(View v) {
            if(!Control.getConexion()) {
                Revisar(5);
            }
    }

    public void ve(View v) {
            if(!Control.getConexion()) {
                Revisar(6);
            }
    }

    public void vi(View v) {
            if(!Control.getConexion()) {
                Revisar(7);
            }
    }

    public void vo(View v) {
            if(!Control.getConexion()) {
                Revisar(8);
            }
    }

    public void vu(View v) {
            if(!Control.getConexion()) {
                Revisar(9);
            }
    }

    /**
     * Plays the chosen vowel's sound and fills a blank. If the word is now complete, it closes
     * input and starts the item transition; otherwise, with a connection, it writes "2" for the
     * next reading.
     */
    protected void Revisar(int dato) {
        reproducirSonido(dato);
        if (Reemplazar(dato)) {
            principal.setEnabled(false);
            desactivarV();
            Ocultarimagen();
        } else {
            if(Control.getConexion()){
                BT.escribir("2");
            }
        }

    }

    /**
     * Copies the current word, replacing only the leftmost '_' with the chosen vowel, and returns
     * true only when no second '_' was seen, meaning the word is now full. Trace: "l _ _ n" with 5
     * gives "l a _ n" and false; then 8 gives "l a o n" and true. The vowel is written whether or
     * not it is right, so a full word may still be wrong.
     */
    protected boolean Reemplazar(int dato) {

        boolean pasaralsiguiente = true, listo = false;
        String palabrat = respuestas[reactivo];
        String nueva = "";

        for(int x = 0; x < palabrat.length(); x++){
            if(palabrat.charAt(x) == '_'){
                if(!listo){
                    listo = true;
                    nueva = nueva + String.valueOf(vocales[dato-5]);
                }else{
                    nueva = nueva + palabrat.charAt(x);
                    pasaralsiguiente = false;
                }
            }else{
                nueva = nueva + palabrat.charAt(x);
            }
        }

        respuestas[reactivo] = nueva;
        palabra.setText(respuestas[reactivo]);
        return pasaralsiguiente;

    }

    /**
     * Sets all five vowel buttons to the given state, the same as activarV or desactivarV.
     */
    public void activar(boolean activar){
        for(int x = 0; x <= 4; x++){
            vocal[x].setEnabled(activar);
        }
    }
    /**
     * After a 1000 ms pause, replays the animal's sound. When the sound ends, one shared shrink
     * animation runs on both the picture and animal[reactivo]. The animation's end advances
     * reactivo and either grows the next item in and reopens input, or, after the tenth item,
     * finishes the exercise.
     */
    protected void Ocultarimagen() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return; // The screen was left during the pause
                }
                int duracionAudio = reproducirmedia(animales[reactivo]);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        System.out.println("Acabó el audio");
                        final Animation efecto = AnimationUtils.loadAnimation(Completar_palabras.this, R.anim.reducentro);
                        efecto.setFillAfter(true);
                        efecto.reset();
                        animal[reactivo].startAnimation(efecto);
                        principal.startAnimation(efecto);
                        efecto.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                if(!Control.getConexion()){
                                    activar(false);
                                }
                            }

                            public void onAnimationRepeat(Animation animation) {

                            }

                            public void onAnimationEnd(Animation animation) {
                                animal[reactivo].setEnabled(false);
                                // reactivo changes only here, so everything before this line still
                                // refers to the word just finished.
                                reactivo++;
                                if (reactivo <= 9) {
                                    principal.setBackgroundResource(imagenes[reactivo]);//Cambia la imagen
                                    palabra.setText(respuestas[reactivo]);//Cambiar el texto
                                    final Animation efecto = AnimationUtils.loadAnimation(Completar_palabras.this, R.anim.amplcentro);
                                    efecto.setFillAfter(true);
                                    efecto.reset();
                                    principal.startAnimation(efecto);
                                    efecto.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        public void onAnimationEnd(Animation animation) {
                                            principal.setEnabled(true);
                                            if(Control.getConexion()){
                                                BT.escribir("2");
                                            }else{
                                                activar(true);
                                            }
                                        }
                                    });
                                } else {
                                    // Test mode 4 skips scoring and storing the result.
                                    if (Control.getTest() != 4) {
                                        // The summary is built before Obtenerpuntuacion, which
                                        // strips the spaces from respuestas in place, so it keeps
                                        // the spaced form, e.g. "1.- l e o n".
                                        String adicionales = "";
                                        for (int x = 0; x < respuestas.length; x++) {
                                            adicionales += (x + 1) + ".- " + respuestas[x] + "\n";
                                        }
                                        int aciertos = Obtenerpuntuacion();
                                        int errores = total_reactivos - aciertos;
                                        // Six or more errors, that is four or fewer correct words,
                                        // sets the flag to 1.
                                        int dislexia = 0;
                                        if (errores >= 6) {
                                            dislexia = 1;
                                        }
                                        Actividad actividad = new Actividad("Completar palabras");
                                        actividad.guardar_reactivos(total_reactivos);
                                        actividad.guardar_correctas(aciertos);
                                        actividad.guardar_tiempo(Control.obtenertiempoparcial());
                                        actividad.guardar_adicionales(adicionales);
                                        System.out.println(adicionales);
                                        Menu.ejercicios.add(actividad);
                                        Control.GuardarDatos("Obtuvo " + aciertos + " aciertos de 10", dislexia);
                                    }
                                    // With a connection, "2" is written and the connection closed,
                                    // and the next screen opens after 125 ms; a null intent from
                                    // Control.Siguiente just ends this screen.
                                    if(Control.getConexion()){
                                        BT.escribir("2");
                                        CloseConection();
                                        Handler esperar = new Handler();
                                        esperar.postDelayed(new Runnable() {
                                            public void run() {
                                                Intent siguiente = Control.Siguiente(Completar_palabras.this);
                                                if (siguiente != null) {
                                                    startActivity(siguiente);
                                                    finish();
                                                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                                    limpiar();
                                                } else {
                                                    finish();
                                                    limpiar();
                                                }
                                            }
                                        }, 125);
                                    }else{
                                        Intent siguiente = Control.Siguiente(Completar_palabras.this);
                                        if(siguiente != null) {
                                            startActivity(siguiente);
                                            finish();
                                            overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                            limpiar();
                                        }else{
                                            finish();
                                            limpiar();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }, duracionAudio);
            }
        }, 1000);
    }


    /**
     * Removes every space from each entry of respuestas, overwriting the entry, then counts exact
     * matches with preguntas. "l e o n" becomes "leon" and counts; an entry that still holds a '_'
     * never matches.
     */
    protected int Obtenerpuntuacion(){
        String aux = "";
        int buenas = 0;
        for(int x = 0; x < respuestas.length; x++){
            for(int y = 0; y < respuestas[x].length(); y++){
                if(respuestas[x].charAt(y) != ' '){
                    aux += respuestas[x].charAt(y);
                }
            }
            respuestas[x] = aux;
            aux = "";
        }
        for(int x = 0; x < preguntas.length; x++){
            if(preguntas[x].equals(respuestas[x]))
                buenas++;
        }

        return buenas;
    }


    /**
     * Releases the previous player, plays the given raw resource on a new one and returns its
     * length in milliseconds; callers use that as a postDelayed delay to act when the clip ends.
     */
    public int reproducirmedia(int audio) {
        destruir();
        mediaPlayer = MediaPlayer.create(this, audio);
        mediaPlayer.start();
        return mediaPlayer.getDuration();
    }

    /**
     * Maps vowel code 5 to 9 onto sonido index 0 to 4 and plays it once at full volume and normal
     * rate.
     */
    public void reproducirSonido(int son) {
        efecto.play(sonido[son - 5], 1, 1, 1, 0, 1);
    }

    public void activarV() {
        for (int x = 0; x <= 4; x++) {
            vocal[x].setEnabled(true);
        }
    }

    public void desactivarV() {
        for (int x = 0; x <= 4; x++) {
            vocal[x].setEnabled(false);
        }
    }

    /**
     * Pauses input: with a connection it writes "z"; otherwise it disables the vowel buttons if
     * they are enabled. reanudar undoes this.
     */
    public void cancelar() {
        if(Control.getConexion()) {
            BT.escribir("z");
        }else{
            if(vocal[0].isEnabled()){
                desactivarV();
            }
        }
    }

    public void reanudar(){
        if(Control.getConexion()) {
            BT.escribir("2");
        }else{
            activarV();
        }
    }

    /**
     * Writes "z", clears the reader's flag, then writes "#". The streams are not closed here; they
     * are shared through Modalidad. A read already blocked returns only when bytes arrive, and
     * then the loop ends.
     */
    public void CloseConection(){
        BT.escribir("z");
        BT.leer(false);
        BT.escribir("#");
    }

    /**
     * Releases the player but keeps the reference, so the field must be reassigned before further
     * use, as reproducirmedia does.
     */
    public void destruir() {
        if (mediaPlayer != null) {
            System.out.println("Se destruyo");
            mediaPlayer.release();
        } else {
            System.out.println("No se destruyo");
        }
    }

    /**
     * Stops without releasing; release happens later in reproducirmedia or limpiar.
     */
    public void detener() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            System.out.println("Se detuvo");
        } else {
            System.out.println("No se destruyo");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) //Acción al presionar el botón de regreso del dispositivo
        {
            // Back is refused while audio plays, and once limpiar has released the player.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                // Outside test mode 4, leaving needs confirmation; in mode 4 the screen ends at
                // once.
                if (Control.getTest() != 4) {
                    confirmarSalida();
                } else {
                    finish();
                    limpiar();
                }
            } else {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), R.string.espere, Toast.LENGTH_SHORT);
                toast.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases the SoundPool and the player and nulls both, then clears the backgrounds. Afterward
     * mediaPlayer is null, so the picture tap does nothing and the back key only shows the wait
     * message.
     */
    public void limpiar(){
        if(efecto != null){
            efecto.release();
            efecto = null;
        }
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        palabra.setText("");
        principal.setBackground(null);
        for(int x = 0; x <= 9; x++){
            animal[x].setBackground(null);
            if(x <= 4){
                vocal[x].setBackground(null);
            }
        }
        palabra.setText("");
    }

    /**
     * Asks before leaving. "Sí" stops audio and ends the screen before any result is stored; "No"
     * re-enables the vowel buttons.
     */
    public void confirmarSalida() {
        final Dialog confirmar = new Dialog(Completar_palabras.this, R.style.Tema_Dialogo);
        confirmar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmar.setCancelable(true);
        confirmar.setContentView(R.layout.dialogo_eliminar);
        TextView titulo = (TextView) confirmar.findViewById(R.id.titulo);
        titulo.setText("Salir                       ");
        TextView mensaje = (TextView) confirmar.findViewById(R.id.mensaje);
        mensaje.setText(R.string.cancelar_diagn);
        final Button eliminar = (Button) confirmar.findViewById(R.id.cancelar);
        eliminar.setText("Sí");
        final Button cancelar = (Button) confirmar.findViewById(R.id.eliminar);
        cancelar.setText("No");

        eliminar.setOnClickListener(new View.OnClickListener() { //Botón que acepta (sí)
            @Override
            public void onClick(View v) {
                detener();
                finish();
                limpiar();
                confirmar.dismiss();
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() { //Botón que cancela (no)
            @Override
            public void onClick(View v) {
                activar(true);
                confirmar.dismiss();
            }
        });
        confirmar.show();
    }


    /**
     * Reads chunks from the shared input stream on its own thread and hands each to bluetoothIn as
     * a String. Writes go straight to the output stream on the caller's thread. The leer flag is
     * both the loop condition and the mark of an intended stop.
     */
    private class ConnectedThread extends Thread {
        private InputStream in;
        private OutputStream out;
        /**
         * volatile, so a change made on the UI thread is seen by the loop in run.
         */
        private volatile boolean leer = false;

        public ConnectedThread(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        public void run() { //Metodo que lee lo que produce el bluetooth mientras está vivo
            // Up to 256 bytes per read; each chunk, whatever its length, becomes one message.
            byte[] buffer = new byte[256];
            int bytes;
            while (leer) {
                try {
                    // The end of the stream or a read error ends the loop and, unless the reading
                    // was stopped on purpose, closes the activity as a failed write does.
                    bytes = in.read(buffer);            //read bytes from input buffer
                    if (bytes == -1) throw new EOFException();
                    String readMessage = new String(buffer, 0, bytes);
                    // what is handlerState, 0, and arg1 is the byte count; the handler acts only
                    // on the String in obj.
                    bluetoothIn.obtainMessage(handlerState, bytes, -1, readMessage).sendToTarget();
                } catch (IOException e) {
                    // An exception after leer was cleared comes from an intended stop and is
                    // ignored.
                    if (leer) {
                        leer = false;
                        // The toast, finish and view changes are posted to the UI thread because
                        // this code runs on the reader thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getBaseContext(), "La Conexión fallo", Toast.LENGTH_LONG).show();
                                Completar_palabras.this.finish();
                                limpiar();
                            }
                        });
                    }
                }
            }
        }

        public void leer(boolean estado) { //Es para definir lo que se va a leer mediante el hilo
            leer = estado;
        }

        public void escribir(String palabra) { //Permite enviar mensajes al dispositivo
            byte[] msgBuffer = palabra.getBytes();           //converts entered String into bytes
            try {
                out.write(msgBuffer);                //write bytes over BT connection via outstream
            } catch (IOException e) {
                //if you cannot write, close the activity
                leer = false;
                // Every call to escribir in this class comes from the UI thread, so the toast and
                // finish run directly here.
                Toast.makeText(getBaseContext(), "La Conexión fallo", Toast.LENGTH_LONG).show();
                Completar_palabras.this.finish();
                limpiar();
            }
        }
    }
}
