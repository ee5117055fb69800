/*
 * Runs a matching exercise: the child picks one of five pictures and then one of five written
 * words, and a coloured line is drawn between them. Picks come either from taps on the views or,
 * when Control reports a connection, as single characters read by a background ConnectedThread and
 * handed to a main-thread Handler. Both routes end in Revisar, which alternates between picture
 * and word and records each pick in presionados. After the fifth line it scores the pairs and
 * starts GrafemayFonema2 with the score and a text summary. Three spoken instructions play in turn
 * before the first pick is accepted, and limpiar releases the audio and clears the views whenever
 * the screen closes.
 */
package com.selronix.dislexia.Dislexia_Profunda;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import com.selronix.dislexia.Modalidad;
import com.selronix.dislexia.R;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GrafemayFonema1 extends Activity  {

	private View decorView;
	private MediaPlayer mediaPlayer;
	
	private FrameLayout layout;
	
	private SoundPool efecto;

	private Toast toast=null;
	
	private Handler bluetoothIn;
	 
	/**
	 * The what code of reader messages; handleMessage ignores any other code.
	 */
	private final int handlerState = 0;        				 //used to identify handler message
    /**
     * Collects the text of one reader message. It is emptied after every message, so only a
     * message of exactly one character counts as a press.
     */
    private StringBuilder recDataString = new StringBuilder();
    private ConnectedThread BT;
    private InputStream inputStream;
    private OutputStream outputStream;
    
    /**
     * SoundPool ids for the five effect clips, filled in asociarLayout; slot x serves both picture
     * x and word x+5.
     */
    private int[] sonido=new int[5];
	private	int[] sonidos={R.raw.uno,
		R.raw.dos,
		R.raw.tres,
		R.raw.cuatro,
		R.raw.cinco};
    
  //Arreglo con las vistas de los objetos
    private ImageView[] objetos=new ImageView[5];
    
  //Arreglo con las vistas de los margenes
    private ImageView[] margenes=new ImageView[5];
    
  //Arreglo con las vistas de las palabras
    private Button[] palabras=new Button[5];

   //Arreglo con Id de los objetos
    private int[] direccionobjetos={R.drawable.mano,
    	R.drawable.pelota,
    	R.drawable.gato,
    	R.drawable.mono5,
    	R.drawable.paleta};
    
  //Arreglo con pronunciacion de los objetos
    private int[] objs={R.raw.mano,
    	R.raw.pelota,
    	R.raw.gato,
    	R.raw.mono,
    	R.raw.paleta};
    
  //Arreglo con los nombres de los objetos

    private String[] nombre_objetos={"mano","pelota","gato","mono",
      "paleta"};
    
  //Arreglo con las palabras mostradas

    private String[] nombres={"pelota","mano","paleta","gato","mono"};

    //Arreglo con las respuestas de los objetos

    private int[] respuestas={6,5,8,9,7};
    
  //Arreglo con los colores de las lineas

    private int[] colores={R.color.Tblanco,
    		R.color.Tverde,
    		R.color.Tazul,
    		R.color.Trosa,
    		R.color.Tmorado};
   
 
    
   

    /**
     * The current line as the x and y of its start at the picture, then the x and y of its end at
     * the word, in screen pixels.
     */
    private int poslinea[]=new int[4];
    /**
     * True once a picture is chosen and a word is awaited; it switches Revisar and both input
     * routes between the two halves of a pair.
     */
    private boolean respondido=false;
    
    /**
     * Number of lines drawn so far, 0 to 5, and also the index of the next colour.
     */
    private int reactivo=0;
    
    /**
     * Next free slot in presionados; it rises by one per accepted pick, so ten picks fill it.
     */
    private int aux=0;
	/**
	 * Accepted picks in order, -1 when unused: even slots hold pictures 0-4 and odd slots words
	 * 5-9, so slots 2k and 2k+1 form pair k. Revisar also reads it to refuse a repeated pick.
	 */
	private int presionados[]={-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	
	/**
	 * Summary text with one line per pair, built by CalcularPuntaje and passed on to
	 * GrafemayFonema2.
	 */
	private String adicionales="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window flags and the no-title feature are set before setContentView, since
		// requestWindowFeature must come before content is added.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grafemay_fonema1);
		decorView = getWindow().getDecorView();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		asociarLayout();
		// Each reproducirmedia call makes a new MediaPlayer, so each next listener is set on the
		// player just started; this chains the three instructions and only then enables input.
		reproducirmedia(R.raw.vamos_jugar);
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
		    public void onCompletion(MediaPlayer mp) {
		     	  reproducirmedia(R.raw.presiona_boton_arriba);
		     	mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				    public void onCompletion(MediaPlayer mp) {
				    	reproducirmedia(R.raw.encuentra_nombre_ypresiona);
				    	mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
						    public void onCompletion(MediaPlayer mp) {
						    
						    	if(Control.getConexion()){
									// Built inside the last completion callback, which runs on the
									// main thread, so reads from the reader thread are handled
									// where the views may be changed.
									bluetoothIn = new Handler() {
									 
									    public void handleMessage(Message msg) {
																	 
									    	if (msg.what == handlerState) {								//if message is what we want
									        	String readMessage = (String) msg.obj;              // msg.arg1 = bytes from connect thread
									        	recDataString.append(readMessage);      			//keep appending to string
									        	
									        	
									        	if (recDataString.length()==1) {
									        		char boton = String.valueOf(recDataString).charAt(0);
									        		// 'k' and '#' are skipped. Before a picture is
									        		// chosen only 0-4 reach Revisar, and after it only
									        		// 5-9; any other digit just gets "2" sent back.
									        		if(boton!='k'&&boton!='#'){
										        		if (!respondido) {
															if(Integer.parseInt(String.valueOf(boton))<5){
																Revisar(Integer.parseInt(String.valueOf(boton)));
														}else{
															BT.escribir("2");
														}
										        		}else{
										        			if(Integer.parseInt(String.valueOf(boton))>4){
												        		Revisar(Integer.parseInt(String.valueOf(boton)));
												        	}else{
												        	BT.escribir("2");
												        	}
										        		}
									        	}
									        	}
									        	recDataString.delete(0, recDataString.length()); 	//clear all string data
									    	}
									    }
									};
									// The handler is set before the reader starts, so the first press always finds it.
									BT=new ConnectedThread(inputStream, outputStream);
									BT.leer(true);
									BT.start();
									BT.escribir("2");
									
						    	}else{
						    		// Without a connection the pictures become usable only now,
						    		// after the last instruction.
						    		activarobjetos(true);
						    	}
						    }
				    		});
						        }
				    	});
		         
		    }
		});
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void asociarLayout(){
		
		// Allows only one effect stream at a time.
		efecto = new SoundPool(1,AudioManager.STREAM_MUSIC, 0);
		// The streams come from Modalidad only when Control reports a connection; otherwise they
		// stay null and no reader is made.
		if(Control.getConexion()){
			 inputStream=Modalidad.inputStream;
	    	    outputStream=Modalidad.outputStream;
		}
		layout = (FrameLayout)findViewById(R.id.fondoo);
		for(int x=0;x<5;x++){
	    	// Views are found by built names, imagen0-4, f0-4 and texto0-4, so the layout must
	    	// define all fifteen ids.
	    	int res=getResources().getIdentifier("imagen"+x, "id", this.getPackageName());
			objetos[x] = (ImageView)findViewById(res);
			objetos[x].setBackgroundResource(direccionobjetos[x]);
			res=getResources().getIdentifier("f"+x, "id", this.getPackageName());
			margenes[x] = (ImageView)findViewById(res);
			// Picture frames and word buttons start disabled until the intro chain or the first
			// Bluetooth pick enables them.
			margenes[x].setEnabled(false);
			res=getResources().getIdentifier("texto"+x, "id", this.getPackageName());
			palabras[x] = (Button)findViewById(res);
			palabras[x].setText(nombres[x]);
			palabras[x].setEnabled(false);
			sonido[x]=efecto.load(this,sonidos[x], 0);
		}	
		
	}
	
	/**
	 * Each picture handler stops the current clip and speaks the picture's name, and only in touch
	 * mode passes the pick to Revisar; f1 to f4 do the same for indices 1 to 4.
	 */
	public void f0(View view){
		detener();
		reproducirmedia(R.raw.mano);
		if(!Control.getConexion()){
		Revisar(0);

		}
	}

	public void f1(View view){
		detener();
		reproducirmedia(R.raw.pelota);
		if(!Control.getConexion()&&!respondido){
		Revisar(1);
		}
	}

	public void f2(View view){
		detener();
		reproducirmedia(R.raw.gato);
		if(!Control.getConexion()&&!respondido){
		Revisar(2);
		}
	}
	
	public void f3(View view){
		detener();
		reproducirmedia(R.raw.mono);
		if(!Control.getConexion()&&!respondido){
		Revisar(3);

		}
	}
	
	public void f4(View view){
		detener();
		reproducirmedia(R.raw.paleta);
		if(!Control.getConexion()&&!respondido){
		Revisar(4);

		}
	}
	
	/**
	 * Word taps count only in touch mode and only while a picture is waiting; texto0 to texto4 map
	 * to picks 5 to 9.
	 */
	public void texto0(View view){
		if(!Control.getConexion()&&respondido){
		Revisar(5);

		}
	}

	public void texto1(View view){
		if(!Control.getConexion()&&respondido){
		Revisar(6);

		}
	}

	public void texto2(View view){
		if(!Control.getConexion()&&respondido){
		Revisar(7);

		}
	}
	
	public void texto3(View view){
		if(!Control.getConexion()&&respondido){
		Revisar(8);

		}
	}
	
	public void texto4(View view){
		if(!Control.getConexion()&&respondido){
		Revisar(9);

		}
	}
	

	@Override
    protected void onPause() {
        // Leaving the screen always ends the exercise: the activity finishes and releases its
        // audio and images.
        super.onPause();
        // A reader still running is stopped, so it leaves the shared stream to the next screen.
        if(BT!=null&&BT.leer){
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
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies immersive fullscreen each time focus returns, for example after the exit
		// dialog closes.
		if (hasFocus) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		
		}
		
	}


	/**
	 * Handles one pick, 0-4 for a picture or 5-9 for a word; the callers choose the allowed range
	 * from respondido. A pick already in presionados is refused and, with a connection, only
	 * answered with "2".
	 */
	public void Revisar(int resp){
		boolean valido=true;
		
		for(int x=0;x<=9;x++){
			if (presionados[x]==resp) {
				valido=false;
				break;
				}
		}
		
		if(valido){
			reproducirSonido(resp);
		//Si no he respondido marcare el objeto y reproducire el nombre del objeto
			if(!respondido){
			activarobjetos(false);
			margenes[resp].setEnabled(true);
			activarnombres(true);
			reproducirmedia(objs[resp]);
			margenes[resp].setBackgroundResource(R.drawable.margen);
			//Calculamos la posicion inicial de la linea
			respondido=true;
			// The start point is the bottom centre of the chosen picture.
			int xy[]=CalcularPosiciones(resp, true);
			poslinea[0]=xy[0];
			poslinea[1]=xy[1];
			presionados[aux]=resp;
			aux=aux+1;
			
			if(Control.getConexion()){
				BT.escribir("2");
			}
			activarnombres(true);
			}else{
				// Second half: the line runs from the saved start to the top centre of the word,
				// drawn in colores[reactivo].
				respondido=false;
				//Calculamos la posicion final de la linea
				int xy[]=CalcularPosiciones(resp, false);
				poslinea[2]=xy[0];
				poslinea[3]=xy[1];
				layout.addView(new Linea(this,poslinea[0],poslinea[1],poslinea[2],poslinea[3],colores[reactivo]));
				reactivo=reactivo+1;
				poslinea[0]=poslinea[1]=poslinea[2]=poslinea[3]=0;
				// Hides the frame of the picture just paired, which sits in the slot before this
				// word.
				margenes[presionados[aux-1]].setVisibility(View.INVISIBLE);
				presionados[aux]=resp;
				aux=aux+1;
				// For example, after the third pair reactivo is 3, so touch mode enables the
				// pictures again and locks the words for the next pair.
				if (reactivo<5) {
					if(Control.getConexion()){
						BT.escribir("2");
					}else{
					activarobjetos(true);
					activarnombres(false);
					}
					
				}else{
					// With a connection the board is told to close first, and the switch to the
					// next screen waits 125 ms on the main thread.
					if(Control.getConexion()){
						BT.escribir("2");
					int aciertos=CalcularPuntaje();
					CloseConection();
					Handler esperar=new Handler();
					final int extra=aciertos;
					esperar.postDelayed(new Runnable() {

						@Override
						public void run() {
					         //Cambio de actividad
					         Intent segundaparte = new Intent (GrafemayFonema1.this,GrafemayFonema2.class);
					         System.out.println(adicionales);
					         segundaparte.putExtra("Aciertos", extra);
					         segundaparte.putExtra("Adicionales", adicionales);  
					         startActivity(segundaparte);
					         finish();
					         overridePendingTransition(R.anim.left_in, R.anim.left_out);
					         limpiar();
							
						}
					}, 125);

					}else{
					 int aciertos=CalcularPuntaje();
					 Intent segundaparte = new Intent (this,GrafemayFonema2.class);
				         segundaparte.putExtra("Aciertos", aciertos);
				         segundaparte.putExtra("Adicionales", adicionales);
				         startActivity(segundaparte);
		                finish();
		                overridePendingTransition(R.anim.left_in, R.anim.left_out);
		                limpiar();
					}

				}
			}
		}else{
			if(Control.getConexion()){
				BT.escribir("2");
			}
		}
		
	}
	
	/**
	 * Walks the five pairs in presionados, where slot x holds a picture and x+1 its word. A pair
	 * is right when respuestas maps the picture to that word: picture 0, mano, expects 6, which is
	 * nombres[1], mano. Each pair also adds a "Unió ... con ..." line to adicionales. All ten
	 * slots must be filled, so it runs only after the fifth pair.
	 */
	public int CalcularPuntaje(){
		int correctas=0;
		for(int x=0;x<=9;x++){
			if(x%2==0){
				adicionales=adicionales+"Unió "+nombre_objetos[presionados[x]]+" con "+nombres[presionados[x+1]-5]+"\n";
				if (respuestas[presionados[x]]==presionados[x+1]) {
					correctas=correctas+1;
					}
				}
		}
		return correctas;
	}
	
	//Metodo para reproducir el sonido de efecto
	
		public void reproducirSonido(int son){
			if (son>4) {
				efecto.play(sonido[son-5], 1, 1, 1, 0, 1);
			}else{
				efecto.play(sonido[son], 1, 1, 1, 0, 1);
			}
		}
	
    /**
     * Sends "z", stops the reader loop, then sends "#"; with leer cleared, a later read failure no
     * longer reports a lost connection.
     */
    public void CloseConection(){
    	BT.escribir("z");
		BT.leer(false);
		BT.escribir("#");
    }

/**
 * Gives screen coordinates for one end of a line. With tipo true, pos is a picture and the point
 * is its bottom centre; otherwise pos is a word, 5-9, and the point is the top centre of button
 * pos-5.
 */
public int[] CalcularPosiciones(int pos,boolean tipo){
	int[] viewCoords = new int[2];
	int xy[]=new int[2];
	if(tipo){
	objetos[pos].getLocationOnScreen(viewCoords);
	xy[0]=viewCoords[0]+objetos[pos].getWidth()/2;
	xy[1]=viewCoords[1]+objetos[pos].getHeight();
	}else{
	palabras[pos-5].getLocationOnScreen(viewCoords);
	xy[0]=viewCoords[0]+palabras[pos-5].getWidth()/2;
	xy[1]=viewCoords[1];
	}
    return xy;
	
}

/**
 * Reads from and writes to the connection's streams; leer is volatile because the main thread sets
 * it while run checks it on the reader thread.
 */
private class ConnectedThread extends Thread {
     private InputStream in;
	private OutputStream out;
	private volatile boolean leer=false;
	
	
	 
     public ConnectedThread(InputStream in,
			OutputStream out) {
		super();
		this.in = in;
		this.out = out;
	}

	public void run() {
          // One read returns at most 256 bytes, so a message may carry several presses, which the
          // handler then drops by length.
          byte[] buffer = new byte[256];  
          int bytes;

          // Each read is forwarded to the UI-thread handler as a String of the bytes received. The
          // end of the stream or an IOException ends the loop and, unless leer was cleared on
          // purpose, closes the activity as a failed write does.
          while (leer) {
              try {
                  bytes = in.read(buffer);        	
                  if(bytes==-1) throw new EOFException();
                  String readMessage = new String(buffer, 0, bytes);
                  bluetoothIn.obtainMessage(handlerState, bytes, -1, readMessage).sendToTarget();
                  
              } catch (IOException e) {
                  if(leer){
                	  leer=false;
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
     
     /**
      * Clearing the flag ends run once the read now blocked returns.
      */
     public void leer(boolean estado){
    	 leer=estado;
     }
     
     /**
      * Writes on the caller's thread, here the main thread; a failed write stops the reader, shows
      * a toast and closes the activity.
      */
     public void escribir(String palabra){
    	 byte[] msgBuffer = palabra.getBytes();  
    	 try {
			out.write(msgBuffer);
		} 
    	 catch (IOException ex) {
    		 leer=false;
    		 Toast.makeText(getBaseContext(), "La Conexión fallo", Toast.LENGTH_LONG).show();
    		 finish();
    		 limpiar();}
     }

     
 }

/**
 * Enables or disables all five picture frames together.
 */
public void activarobjetos(boolean condicion){
	for(int x=0;x<5;x++){
		margenes[x].setEnabled(condicion);
	}
}

public void activarnombres(boolean condicion){
	for(int x=0;x<5;x++){
		palabras[x].setEnabled(condicion);
	}
}


//Reproducir un audio
public void reproducirmedia(int audio){
	iniciar(audio);
	}



/**
 * Releases without clearing the field, which iniciar reassigns right away.
 */
public void destruir(){
	if(mediaPlayer!=null){
	System.out.println("Se destruyo");
	mediaPlayer.release();
	}else{
		System.out.println("No se destruyo");
	}
}
 
/**
 * Releases the old player, then makes and starts a new one, so mediaPlayer always points at the
 * latest clip and listeners must be set after this call.
 */
public void iniciar(int audio){
	destruir();
	 mediaPlayer = MediaPlayer.create(this, audio);
	 mediaPlayer.start();
}

/**
 * Stops without releasing; the next iniciar or limpiar releases the player.
 */
public void detener(){
	if(mediaPlayer!=null){
	mediaPlayer.stop();
	System.out.println("Se detuvo");
	}else{
		System.out.println("No se destruyo");
	}
}

public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean capturado;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		// Back is ignored, with a "wait" toast, while a clip is playing or once limpiar has
		// released the player. With test mode 4 the activity closes without asking.
		if(mediaPlayer!=null&&!mediaPlayer.isPlaying()){
			if(Control.getTest()!=4){
				confirmarSalida();
	        }else{
	        	finish();
	    		limpiar();
	           }
		}else{
			if(toast!=null){
				toast.cancel();
			}
			toast=Toast.makeText(getApplicationContext(), R.string.espere, Toast.LENGTH_SHORT);
			toast.show();
		}
		// Back is always consumed here, so the default back behaviour never runs.
		capturado=true;
	}else{	
		capturado=super.onKeyDown(keyCode, event);
	}
	return capturado;
}

/**
 * Frees the sound pool and the player, then clears the images, the button texts and the
 * background.
 */
public void limpiar(){

	if(efecto!=null){
        efecto.release();
        efecto=null;
	}
	
	if(mediaPlayer!=null){
	  mediaPlayer.release();
      mediaPlayer=null;
	}
	for(int x=0;x<5;x++){
		objetos[x].setBackground(null);
		margenes[x].setBackground(null);
		palabras[x].setBackground(null);
		palabras[x].setText("");
	}	
	layout.setBackground(null);
}


/**
 * A view that paints one anti-aliased line, 15 pixels wide, between two fixed points in the given
 * colour resource; Revisar adds one per pair to the frame layout.
 */
public class Linea extends View {
	Paint linea=new Paint();
	int xi,yi,xf,yf;

	public Linea(Context context,int xini,int yini,int xfin,int yfin,int color) {
		super(context);
		xi=xini;
		yi=yini;
		xf=xfin;
		yf=yfin;
		linea.setAntiAlias(true);
		linea.setColor(getResources().getColor(color));
		linea.setStrokeWidth(15);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(xi, yi, xf, yf, linea);

	}
}
/**
 * Asks before leaving. The layout's buttons are relabelled: the one with id cancelar becomes "Sí"
 * and exits, and the one with id eliminar becomes "No" and only closes the dialog.
 */
public void confirmarSalida(){
	final Dialog confirmar=new Dialog(this,R.style.Tema_Dialogo);
	confirmar.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 confirmar.setCancelable(true);
     confirmar.setContentView(R.layout.dialogo_eliminar);
     
     //Modificacion de informacion
     TextView infoC=(TextView)confirmar.findViewById(R.id.titulo);
     infoC.setText("Salir"+"                       ");
     
     TextView infoF=(TextView)confirmar.findViewById(R.id.mensaje);
     infoF.setText(R.string.cancelar_diagn);
     
     Button salir=(Button)confirmar.findViewById(R.id.cancelar);
     salir.setText("Sí");
     
     Button cancelar=(Button)confirmar.findViewById(R.id.eliminar);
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
     
     
     
     //Mostrar dialogo
     confirmar.show();	
	
}

}
