/*
 * Runs a matching exercise in which the child joins each of five pictures to its written name,
 * choosing a picture (codes 0–4) and then a word (codes 5–9) either by touch or, when Control
 * reports a connection, by single characters read from a Bluetooth stream. Revisar is the single
 * entry point for both paths: it alternates picture and word steps through respondido, records
 * every choice in presionados and draws a coloured Linea between the two chosen views. After the
 * fifth pair it scores the pairs, adds the hits carried in by the launching Intent, stores an
 * Actividad unless the test mode is 4, and opens the Intent from Control.Siguiente. A
 * ConnectedThread reads the stream in the background and hands text to a Handler on the main
 * thread, and a "2" is written back after each accepted step and each out-of-turn code.
 */
package com.selronix.dislexia.Dislexia_Profunda;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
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

public class GrafemayFonema2 extends Activity{
    /**
     * Word buttons; button i stands for code i+5.
     */
    private Button [] palabras;
    private ImageView [] objetos;
    /**
     * Tap targets around the pictures (ids "f"+x); activarobjetos toggles these, not the pictures
     * themselves.
     */
    private ImageView [] margenes;
    private int [] direccionobjetos;
    private int [] objs;
    private String [] nombre_objetos;
    private String [] nombres;
    /**
     * For picture i, the word code that counts as correct.
     */
    private int [] respuestas;
    private FrameLayout layout;
    private GrafemayFonema1.Linea[]  lineas;
    private String [] colores;
    /**
     * Line endpoints: start x, start y, end x, end y.
     */
    private int [] poslinea;
    /**
     * True between a picture choice and the word that completes the pair.
     */
    private boolean respondido;
    /**
     * reactivo counts finished pairs and picks the line colour; aux is the next free slot in
     * presionados.
     */
    private int reactivo;private int aux;
    /**
     * Ten slots filled in order: even slots hold picture codes, odd slots word codes; -1 marks an
     * empty slot and never matches a real code.
     */
    private int [] presionados;
    private MediaPlayer mediaPlayer;
    private Toast toast;
    private SoundPool efecto;
    private int [] sonido;
    private int [] sonidos = {R.raw.uno,R.raw.dos,R.raw.tres,R.raw.cuatro,R.raw.cinco};
    /**
     * aciertos holds hits carried in from the launching Intent and is added to this screen's
     * score.
     */
    private int total_reactivos = 10; private int aciertos;
    private View decorView;
    /**
     * Text describing each pairing, appended to by CalcularPuntaje and saved with the Actividad.
     */
    private String adicionales;
    //Bluetooth//
    private InputStream inputStream;
    private OutputStream outputStream;
    private ConnectedThread BT;
    private final int handlerState = 0;
    private Handler bluetoothIn;
    /**
     * Collects text posted by the reader thread; cleared after every message.
     */
    private StringBuilder recDataString = new StringBuilder();
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature are set before setContentView, which the platform
        // requires for the title to be hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Ocultar barra del titulo
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grafemay_fonema1);
        decorView = getWindow().getDecorView();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        reactivo = 0; this.aux = 0;
        nombre_objetos = new String []{"pato","piña","cuna","niña","luna"};
        nombres = new String []{"cuna","niña","luna","piña","pato"};
        // Example: picture 0 (pato) expects 9, which is button 4, labelled pato; picture 2 (cuna)
        // expects 5, button 0, labelled cuna.
        respuestas = new int[] {9,8,5,6,7};
        sonido = new int[5];
        this.objetos = new ImageView [5];
        this.margenes = new ImageView [5];
        this.palabras = new Button [5];
        this.direccionobjetos = new int []
                {R.drawable.pato,R.drawable.pina,R.drawable.cuna,R.drawable.nina,R.drawable.luna};
        this.lineas = new GrafemayFonema1.Linea [5];
        //Asociando colores a las lineas//
        colores = new String []{"#ffffff","#33ff00","#3399ff","#ff66cc","#990099"};
        this.objs = new int [] {R.raw.pato,R.raw.pina,R.raw.cuna,R.raw.nina,R.raw.luna};
        // respondido false means the first tap of a pair must be a picture.
        this.poslinea = new int [4]; this.respondido = false;
        this.presionados = new int [] {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
        this.adicionales = "";
        //Preparando Layout//
        asociarLayout();
        // asociarLayout runs first because it copies the streams that the reader thread below is
        // built with.
        if(Control.getConexion()){
            //Set up Handler//
            bluetoothIn = new Handler(){
                public void handleMessage(Message msg) {
                    if (msg.what == handlerState) {
                        String readMessage = (String) msg.obj;
                        recDataString.append(readMessage);
                        // Only a chunk of exactly one character is acted on; longer chunks fall
                        // through to the delete below and are dropped, so each command must arrive
                        // alone.
                        if (recDataString.length() == 1){
                            char result = String.valueOf(recDataString).charAt(0);
                            // 'k' and '#' are ignored without any reply.
                            if(result != 'k' && result != '#'){
                                // During the picture step only 0–4 are accepted; for example '7'
                                // here just gets "2" back and changes nothing.
                                if(!respondido){
                                    if(Integer.parseInt(String.valueOf(result)) < 5){
                                        Revisar(Integer.parseInt(String.valueOf(result)));
                                    } else BT.escribir("2");
                                } else {
                                    // During the word step only 5–9 are accepted.
                                    if(Integer.parseInt(String.valueOf(result)) > 4){
                                        Revisar(Integer.parseInt(String.valueOf(result)));
                                    } else BT.escribir("2");
                                }
                            }
                        }
                        recDataString.delete(0, recDataString.length());
                    }
                }
            };
            //Recepcion y envio de datos, ya con el Handler listo//
            BT = new ConnectedThread(this.inputStream,this.outputStream);
            // leer must be true before start, or the read loop ends at once.
            BT.leer(true);BT.start();BT.escribir("2");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void asociarLayout(){
        // A player exists from the start, so detener and the back key have an instance before any
        // clip is chosen.
        this.mediaPlayer = MediaPlayer.create(this, R.raw.uno); //Asociación al objeto
        this.efecto = new SoundPool(1,AudioManager.STREAM_MUSIC,0); //Creación del pool
        if(Control.getConexion()){
            this.inputStream = Modalidad.inputStream;
            this.outputStream = Modalidad.outputStream;
        }
        layout = (FrameLayout) findViewById(R.id.fondoo);
        // Views are found by name, so picture x, margin x and word x share index x.
        for (int x=0;x<5;x++){
            int id_imagenes = getResources().getIdentifier("imagen"+x, "id", getPackageName());
            objetos[x] = (ImageView)findViewById(id_imagenes);
            objetos[x].setBackgroundResource(direccionobjetos[x]);

            int id_fotos = getResources().getIdentifier("f"+x, "id", getPackageName());
            margenes[x] = (ImageView)findViewById(id_fotos);
            margenes[x].setEnabled(true);

            int id_texto = getResources().getIdentifier("texto"+x, "id", getPackageName());
            palabras[x] = (Button)findViewById(id_texto);
            palabras[x].setText(nombres[x]);
            // Words stay disabled until a picture has been chosen.
            palabras[x].setEnabled(false);

            sonido[x] = efecto.load(this, sonidos[x], 0);
        }
        // Without extras the exception is caught, leaving aciertos at 0 and adicionales empty.
        try{
            this.aciertos = getIntent().getExtras().getInt("Aciertos");
            this.adicionales = String.valueOf(getIntent().getExtras().getString("Adicionales"));
            System.out.println("Adicionales\n"+this.adicionales);
        }catch (Exception e){System.out.println("Error al recuperar los aciertos anteriores");}
    }
    /**
     * In connected mode these handlers only play the picture's name; the choice itself then comes
     * from the stream.
     */
    public void f0(View view){
        detener();
        reproducirmedia(R.raw.pato);
        if(!Control.getConexion())Revisar(0);
    }public void f1(View view){
        detener();
        reproducirmedia(R.raw.pina);
        if(!Control.getConexion()) if(!respondido)Revisar(1);
    }public void f2(View view){
        detener();
        reproducirmedia(R.raw.cuna);
        if(!Control.getConexion())if(!respondido)Revisar(2);
    }public void f3(View view){detener();
        reproducirmedia(R.raw.nina);
        if(!Control.getConexion())if(!respondido)Revisar(3);
    }public void f4(View view){detener();
        reproducirmedia(R.raw.luna);
        if(!Control.getConexion())if(!respondido)Revisar(4);
    }
    /**
     * Word button i maps to code i+5 and counts only during the word step, in touch mode.
     */
    public void texto0(View view){
        if(!Control.getConexion()) if(respondido)Revisar(5);
    }public void texto1(View view){
        if(!Control.getConexion()) if(respondido)Revisar(6);
    }public void texto2(View view){
        if(!Control.getConexion()) if(respondido)Revisar(7);
    }public void texto3(View view){
        if(!Control.getConexion()) if(respondido)Revisar(8);
    }public void texto4(View view){
        if(!Control.getConexion()) if(respondido)Revisar(9);
    }
    @Override
    protected void onPause() {
        //A reader still running is stopped, so it leaves the shared stream to the next screen//
        super.onPause(); if(BT != null && BT.leer) CloseConection(); detener(); finish(); limpiar();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * The immersive flags are applied again whenever the window regains focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY| View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);}}
    /**
     * Takes code 0–4 for a picture or 5–9 for a word and handles it as the first or the second
     * half of a pair, according to respondido.
     */
    public void Revisar(int resp){
        boolean valido = true;
        // A code already in presionados is ignored, with a "2" reply when connected.
        for(int x=0;x<=9;x++) {if (presionados[x] == resp){valido = false; break;}}
        if (valido){
            reproducirSonido(resp);
            // Picture step: the line starts at this picture, and words become selectable.
            if (!respondido){
                //Not respondido//
                //Desactivar Botones de objetos y activar margenes nombres de objetos//
                activarobjetos(false);margenes[resp].setEnabled(true);activarnombres(true);
                //Reproducir sonido//
                reproducirmedia(objs[resp]);
                //Activar Margen Actual//
                margenes[resp].setBackgroundResource(R.drawable.margen);
                this.respondido = true;
                //Obtener Posiciones//
                int [] xy = CalcularPosiciones(resp,true);
                // The start point is kept until the matching word arrives.
                this.poslinea[0] = xy[0];this.poslinea[1] = xy[1];
                //Agregar a arreglo de presionados//
                this.presionados[aux] = resp; this.aux++;
                //Checa Conexion//
                if(Control.getConexion())BT.escribir("2");
                activarnombres(true);
            } else {
                //Respondido//
                this.respondido = false;
                //Obtener posiciones//
                int [] xy = CalcularPosiciones(resp,false);
                this.poslinea[2] = xy [0];this.poslinea[3] = xy[1];
                //Creación de línea y envío hacia la vista//
                layout.addView(new Linea(this,poslinea[0],poslinea[1],
                        poslinea[2],poslinea[3],colores[reactivo]));
                // Endpoints are cleared, and the next pair gets the next colour in colores.
                reactivo++; poslinea[0] = poslinea[1] = poslinea[2] = poslinea[3] = 0;
                //Ocultar Margen y agregar al arreglo de presionados//
                margenes[presionados[aux-1]].setVisibility(View.INVISIBLE);
                this.presionados[aux] = resp; this.aux++;
                // Fewer than five pairs returns to the picture step; in connected mode only "2" is
                // sent and the views are left unchanged.
                if(reactivo < 5){
                    //Activar objetos//////////////////
                    if(Control.getConexion()) BT.escribir("2");
                    else{
                        activarobjetos(true); activarnombres(false);}
                } else{
                    //Si reactivo >=5//
                    //Agregar a archivo//
                    if(Control.getTest() != 4){
                        // Example: 3 carried hits plus 4 correct pairs here gives 7 of
                        // total_reactivos 10.
                        int correctas = this.aciertos + CalcularPuntaje();
                        int incorrectas = 0;
                        // Flags the result when combined hits are 4 or fewer: 4 hits gives 10-4=6,
                        // so the flag is 1; 5 hits gives 5, so it stays 0.
                        if (total_reactivos - correctas >= 6) incorrectas = 1;
                        Actividad act = new Actividad("Relación entre grafema y fonema");
                        act.guardar_reactivos(this.total_reactivos);
                        act.guardar_correctas(correctas);
                        act.guardar_tiempo(Control.obtenertiempoparcial());
                        act.guardar_adicionales(this.adicionales);
                        Menu.ejercicios.add(act);
                        Control.GuardarDatos("Obtuvo "+correctas+" respuestas de 10",incorrectas);
                    } if(Control.getConexion()){
                        // The connection is closed first, and the screen switch is posted 125 ms
                        // later.
                        BT.escribir("2");CloseConection();
                        Handler esperar = new Handler();
                        esperar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Cambiar actividad//
                                Intent intent = Control.Siguiente(GrafemayFonema2.this);
                                if(intent != null){
                                    startActivity(intent);finish();
                                    overridePendingTransition(R.anim.left_in,R.anim.left_out); limpiar();
                                } else{ finish(); limpiar();}
                            }
                        },125);
                    } else{
                        // A null Intent means there is no next exercise, so the screen just
                        // finishes.
                        Intent intent = Control.Siguiente(this);
                        if(intent != null){
                            startActivity(intent);finish();
                            overridePendingTransition(R.anim.left_in,R.anim.left_out); limpiar();
                        } else{ finish(); limpiar();}
                    }
                }
            }
        } else if(Control.getConexion()) BT.escribir("2");
    }
    /**
     * Called only after the fifth pair, when all ten slots of presionados hold codes; it also
     * appends one line per pair to adicionales.
     */
    public int CalcularPuntaje(){
        int correctas = 0;
        for(int x=0;x<=9;x++){
            if(x%2 == 0){
                // Word codes are shifted back by 5 to index nombres; pair (0, 9) reads "Unió pato
                // con pato" and counts because respuestas[0] is 9.
                adicionales += "Unió "+nombre_objetos[this.presionados[x]]+" con "+
                        nombres[this.presionados[x+1]-5]+"\n";
                if (this.respuestas[this.presionados[x]] == this.presionados[x+1]) correctas++;
            }
        } return correctas;
    }
    /**
     * Codes 5–9 reuse the clips of 0–4; for example code 7 plays sonido[2], the same clip as code
     * 2.
     */
    public void reproducirSonido(int son){if(son > 4) this.efecto.play(sonido[son-5], 1, 1, 1, 0, 1f);
    else this.efecto.play(sonido[son], 1, 1, 1, 0, 1f);}
    /**
     * Sends "z", stops the read loop, then sends "#"; with leer false, a later read error is
     * ignored instead of ending the screen.
     */
    public void CloseConection(){
        BT.escribir("z"); BT.leer(false);BT.escribir("#");
    }
    /**
     * For a picture it returns the bottom centre, and for a word the top centre; a picture at
     * screen (100,50) that is 200×150 gives (200,200).
     */
    public int [] CalcularPosiciones(int pos,boolean tipo){
        int[] viewCoords = new int[2];
        int [] xy = new int[2];
        if(tipo){
            objetos[pos].getLocationOnScreen(viewCoords);
            xy[0] = viewCoords[0] + (objetos[pos].getWidth()/2);
            xy[1] = viewCoords[1] + (objetos[pos].getHeight());
        } else{
            palabras[pos-5].getLocationOnScreen(viewCoords);
            xy[0] = viewCoords[0] + (palabras[pos-5].getWidth()/2);
            xy[1] = viewCoords[1];
        } return xy;
    }
    public void activarobjetos(boolean activado){for (int x=0;x<5;x++){margenes[x].setEnabled(activado);}}
    public void activarnombres(boolean activado){for (int x=0;x<5;x++){palabras[x].setEnabled(activado);}}
    public void reproducirmedia(int audio){iniciar(audio);}public void destruir(){
        if(mediaPlayer != null) {System.out.println("Se destruyo"); this.mediaPlayer.release();}
        else System.out.println("No se destruyo");}
    /**
     * The previous player is released before a new one is created, so only one MediaPlayer is held
     * at a time.
     */
    public void iniciar(int audio){destruir(); this.mediaPlayer = MediaPlayer.create(this,audio);this.mediaPlayer.start();}
    /**
     * Only stops playback; release happens in destruir and limpiar.
     */
    public void detener(){if(mediaPlayer != null){this.mediaPlayer.stop(); System.out.println("Se detuvo");}
    else System.out.println("No se destruyo");}
    /**
     * Back is honoured only when a player exists and is silent; otherwise a single toast replaces
     * any earlier one, and true is returned so the default back handling never runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.mediaPlayer != null && !this.mediaPlayer.isPlaying()){
                if(Control.getTest() != 4)confirmarSalida();
                else{finish();limpiar();}}
            else{if(this.toast != null) this.toast.cancel();this.toast = Toast.makeText(getApplicationContext(),R.string.espere,Toast.LENGTH_SHORT);this.toast.show();}
            return true;}else return super.onKeyDown(keyCode,event);}
    /**
     * Fields are set to null after release, so a second call, for example from onPause after
     * finish, does nothing more to the players.
     */
    public void limpiar(){
        if (this.efecto != null) {this.efecto.release();this.efecto = null;}
        if (this.mediaPlayer != null) {this.mediaPlayer.release(); this.mediaPlayer = null;}
        // Backgrounds and texts are cleared so the views stop holding their drawables.
        for(int x=0;x<5;x++) {this.objetos[x].setBackground(null);this.margenes[x].setBackground(null);this.palabras[x].setBackground(null);this.palabras[x].setText("");}
        this.layout.setBackground(null);}
    public void confirmarSalida(){
        final Dialog confirmar = new Dialog(this, R.style.Tema_Dialogo);
        confirmar.requestWindowFeature(Window.FEATURE_NO_TITLE);confirmar.setCancelable(true);
        confirmar.setContentView(R.layout.dialogo_eliminar);((TextView)confirmar.findViewById(R.id.titulo)).setText("Salir                       ");
        ((TextView)confirmar.findViewById(R.id.mensaje)).setText(R.string.cancelar_diagn);
        // The layout's buttons are relabelled: the one with id cancelar becomes "Sí" and exits,
        // and the one with id eliminar becomes "No" and only closes the dialog.
        Button salir = (Button) confirmar.findViewById(R.id.cancelar);salir.setText("Sí");
        Button cancelar = (Button) confirmar.findViewById(R.id.eliminar);cancelar.setText("No");
        salir.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {detener();finish();limpiar();confirmar.dismiss();}});
        cancelar.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {confirmar.dismiss();}});confirmar.show();}
    /**
     * Reads run on this thread, while escribir runs on whichever thread calls it, here the main
     * thread.
     */
    private class ConnectedThread extends Thread {
        /**
         * leer is volatile so a change made on the main thread is seen by the loop.
         */
        private InputStream in;private OutputStream out;private volatile boolean leer = false;
        public ConnectedThread(InputStream in, OutputStream out) {
            this.in = in;this.out = out;
        }
        public void run() {
            byte[] buffer = new byte[256];
            int bytes;
            while (this.leer) {
                try {
                    // The read blocks, so clearing leer takes effect only after the current read
                    // returns.
                    bytes = this.in.read(buffer);
                    // End of stream is turned into an exception so it follows the same path as a
                    // read failure.
                    if(bytes == -1) throw new EOFException();
                    String readMessage = new String(buffer, 0, bytes);
                    // Bytes are decoded with the default charset; the handler uses only obj, not
                    // the byte count.
                    bluetoothIn.obtainMessage(handlerState, bytes, -1, readMessage).sendToTarget();
                } catch (IOException e) {
                    //Conexión perdida: se cierra como al fallar un envío, salvo si se dejó de leer//
                    if(this.leer){this.leer = false; runOnUiThread(new Runnable(){public void run() {
                        Toast.makeText(getBaseContext(),"La Conexión fallo",Toast.LENGTH_LONG).show();finish();limpiar();}});}
                }}}
        public void leer(boolean entrada){this.leer = entrada;}
        /**
         * On a write failure it stops the reader and closes the screen from the calling thread.
         */
        public void escribir(String palabra){byte[] msgBuffer = palabra.getBytes();try {this.out.write(msgBuffer);} catch (IOException e) {this.leer = false;Toast.makeText(getBaseContext(),"La Conexión fallo",Toast.LENGTH_LONG).show();finish();limpiar();}}}
    /**
     * Draws one straight line between two fixed points with a 15-pixel stroke; the colour string
     * must be one that Color.parseColor accepts.
     */
    public class Linea extends View{
        int xi,yi,xf,yf; Paint linea = new Paint();
        public Linea(Context context, int xini, int yini, int xfin, int yfin,String color) {
            super(context);
            this.xi = xini; this.yi = yini; this.xf = xfin;this.yf = yfin;
            linea.setAntiAlias(true);
            linea.setColor(Color.parseColor(color));
            linea.setStrokeWidth(15);
        }
        protected void onDraw(Canvas canvas) {
            canvas.drawLine(xi,yi,xf,yf, linea);
        }
    }
}
