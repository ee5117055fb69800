/*
 * Runs the mode-choice screen. One button goes on without the board. The other makes sure
 * Bluetooth is on, lets the user pick a device and opens an RFCOMM socket before moving to the
 * Menu activity. Choices are kept in the "data" preferences file: "autoactivar" and
 * "autodesactivar" hold "si" or "no", and "autoconectar" holds a saved MAC address or "no", so
 * later runs can skip the enable prompt or the device list. The dialog field, the three parallel
 * device lists and the discovery flag are shared across the dialogs, background tasks, timer
 * threads and the discovery receiver. The socket streams are left in static fields.
 */
package com.selronix.dislexia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selronix.dislexia.Extras.Control;
import com.selronix.dislexia.Extras.ListviewPersonalizado;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Each dialog built here replaces the single dialogo reference, so dismiss() acts on the most
 * recently built dialog.
 */
public class Modalidad extends Activity {


    /**
     * Set by ConnectBT. An existing socket is kept only while Control.getConexion() returns true;
     * otherwise a fresh one is created.
     */
    private BluetoothSocket btSocket=null;
    /**
     * Static, so the open streams stay reachable after this activity finishes. ConfirmarSalida and
     * DesactiBt close them inside a catch-all, which also absorbs the NullPointerException raised
     * when no connection was ever made.
     */
    public static OutputStream outputStream;
    public static InputStream inputStream;
    /**
     * Null when the device has no Bluetooth. con_tablero checks for null, and the other paths that
     * use it are reached only after that check passes.
     */
    public static BluetoothAdapter bluetooth;
    /**
     * Service UUID handed to createInsecureRfcommSocketToServiceRecord when opening the link.
     */
    private static final UUID myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private Dialog dialogo;

    private SharedPreferences preferencias;

    /**
     * Bonded-device set, re-read from the adapter each time the list is built.
     */
    private Set<BluetoothDevice> btsvinculados;


    private ListView listaBts;
    private Toast toast;
    /**
     * Parallel to nombres and iconos: row i of the ListView maps to index i in all three, and the
     * item click relies on this to fetch the address.
     */
    private ArrayList direcciones=new ArrayList(); //Guarda las direcciones MAC de los dispositivos
    private ArrayList<String> nombres=new ArrayList(); //Guarda los nombres de los dispositivos bluetooth

    private ArrayList<Integer>iconos=new ArrayList<Integer>(); //Guarda los iconos respectivos a cada dispositivo


    /**
     * Set either from the saved autoconectar preference or from a list click, and read by
     * ConnectBT on its background thread.
     */
    private String direccionBT; //Guarda el adress primario del dispositivo con el que se conectará

    /**
     * Volatile because a timer thread reads it while the UI thread clears it on cancel or item
     * click. Clearing it ends the timer loop after its current one-second sleep.
     */
    private volatile boolean buscando_bts=false; //Informa si actualmente se está realizando o no la busqueda de dispositivos (especialmente bluetooth)

    private MediaPlayer media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are applied before setContentView, because
        // requestWindowFeature throws an AndroidRuntimeException once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modalidad);

        bluetooth = BluetoothAdapter.getDefaultAdapter();

        // Private preferences file holding the three auto settings read by the getters below.
        preferencias = getSharedPreferences("data", Context.MODE_PRIVATE);

        //sonido al tocar una opción
        media = MediaPlayer.create(this,R.raw.seleccion);

        //ASIGNAMOS LA FUENTE DE TYPOGRAFÍA A LOS ELEMENTOS
        Control.setTypeface(getAssets());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The discovery receiver only listens while the activity is resumed, so devices found
        // while it is paused are not added to the list.
        IntentFilter filtro = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(bReciever, filtro);

    }

    @Override
    protected void onPause() {
        super.onPause();
            // Paired with the registration in onResume, so each pause matches exactly one earlier
            // registration.
            unregisterReceiver(bReciever);

    }


    /**
     * Handles the location permission asked for by the search button or the retry button, both of
     * which use code 9999. The request code is not compared, and nothing happens below Android 6.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // Granted: close the current dialog and rebuild the device list with discovery started
            // at once (encontrar = true).
            if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                dialogo.dismiss();
                mostrarListaBT(true);
            }
            else {
                // Denied: replace any open dialog with a prompt that reuses the enable-Bluetooth
                // layout with its two checkboxes hidden.
                if (dialogo!=null){
                    dialogo.dismiss();
                }
                dialogo = new Dialog(this,R.style.Tema_Dialogo);
                dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogo.setCancelable(true);
                dialogo.setContentView(R.layout.dialogo_activarbt);

                ((TextView)dialogo.findViewById(R.id.titulo)).setText("Permiso denegado");
                ((TextView)dialogo.findViewById(R.id.mensaje)).setText("Para poder iniciar la aplicación es necesario conceder el permiso de ubicación.");

                final CheckBox activar = (CheckBox) dialogo.findViewById(R.id.activarBT);
                final CheckBox desactivar = (CheckBox) dialogo.findViewById(R.id.desactivarBT);
                activar.setVisibility(View.GONE);
                desactivar.setVisibility(View.GONE);

                Button salir = (Button) dialogo.findViewById(R.id.cancelar);
                Button preguntar = (Button) dialogo.findViewById(R.id.aceptar);

                //cambiamos el texto de los botones
                salir.setText("Finalizar aplicación");
                preguntar.setText("Volver a preguntar");
                salir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogo.dismiss();
                        // System.exit(0) ends the whole process, not only this activity.
                        System.exit(0);
                    }
                });

                preguntar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogo.dismiss();
                        // Asks again with the same code, so the answer comes back into this
                        // method.
                        ActivityCompat.requestPermissions(Modalidad.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},9999);
                    }
                });

                dialogo.show();
            }
        }
    }

    /**
     * Board-mode button. With no adapter it only shows a toast. With the adapter off it runs
     * ActivandoBT when autoactivar is "si", and otherwise shows the ActivarBT prompt. With the
     * adapter on it connects to the saved address, or shows the bonded list without discovery when
     * autoconectar is "no".
     */
    public void con_tablero(View view){
        // Plays the selection sound on each press of either mode button.
        media.start();

        if (bluetooth != null) {
            if (!bluetooth.isEnabled()){
                if (getAutoactivarBT().equals("si")){
                    new ActivandoBT().execute();
                }
                else {
                    ActivarBT();
                }
            }
            else {
                direccionBT = getAutoConectar();

                // autoconectar holds either a MAC address or the default "no", so any other value
                // is treated as an address.
                if (!direccionBT.equals("no")) {
                    new ConnectBT().execute();
                } else
                    mostrarListaBT(false);
            }
        }
        else
            Toast.makeText(this,"El dispositivo no cuenta con adaptador bluetooth",Toast.LENGTH_SHORT).show();
    }

    /**
     * Boardless mode: moves to Menu and records that there is no connection through
     * Control.setConexion(false). finish() removes this screen from the back stack.
     */
    public void sin_tablero(View view){
        media.start();

        Intent menu=new Intent(this,Menu.class);
        startActivity(menu);
        this.finish();
        // Called right after startActivity and finish so the slide animation applies to this
        // transition.
        this.overridePendingTransition(R.anim.left_in,R.anim.left_out);

        Control.setConexion(false);
    }

    /**
     * Prompt for turning Bluetooth on; accepting always starts ActivandoBT. A ticked box stores
     * "si" in autoactivar or autodesactivar, so later launches enable the adapter without asking
     * or disable it on exit. Unticked boxes leave the stored values as they were; nothing here
     * resets them to "no".
     */
    public void ActivarBT(){
        dialogo=new Dialog(this,R.style.Tema_Dialogo);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setCancelable(true);
        dialogo.setContentView(R.layout.dialogo_activarbt);

        ((TextView)dialogo.findViewById(R.id.titulo)).setText("Activar Bluetooth");
        ((TextView)dialogo.findViewById(R.id.mensaje)).setText("Para poder iniciar es necesario activar el dispositivo Bluetooth.");

        final CheckBox activar = (CheckBox) dialogo.findViewById(R.id.activarBT);
        final CheckBox desactivar = (CheckBox) dialogo.findViewById(R.id.desactivarBT);
        Button aceptar = (Button) dialogo.findViewById(R.id.aceptar);
        Button cancelar = (Button) dialogo.findViewById(R.id.cancelar);

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activar.isChecked()){
                    setAutoactivarBT("si");
                }
                if (desactivar.isChecked()){
                    setAutoadesctivarBT("si");
                }
                dialogo.dismiss();

                new ActivandoBT().execute();
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only closes the prompt; the user stays on this screen with Bluetooth
                // still off.
                dialogo.dismiss();
            }
        });

        dialogo.show();
    }//FIN ACTIVAR BT

    /**
     * Builds the device picker. It clears the three parallel lists, shows the dialog, fills the
     * lists from bonded devices and, when encontrar is true, starts discovery right away.
     * Discovery results arrive through bReciever, which appends to the same lists and calls
     * actualizarListabt.
     */
    public void mostrarListaBT(boolean encontrar){
        // Clearing first is required because obtenerbtsvinculados pairs aux index x with
        // direcciones index x, which only lines up when direcciones starts empty.
        nombres.clear();
        iconos.clear();
        direcciones.clear();

        dialogo=new Dialog(this,R.style.Tema_Dialogo);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setCancelable(true);
        dialogo.setContentView(R.layout.dialogo_muestrabts);
        final Button buscar = (Button) dialogo.findViewById(R.id.buscar);

        ((TextView)dialogo.findViewById(R.id.titulo)).setText("Selecciona Tablero Sensi");

        listaBts = (ListView) dialogo.findViewById(R.id.listabts);
        final LinearLayout buscando = (LinearLayout) dialogo.findViewById(R.id.etiqueta_buscando);

        buscar.setText("Buscar");
        buscando.setVisibility(View.INVISIBLE);

        dialogo.show();

        btsvinculados = bluetooth.getBondedDevices();

        // False when no devices are bonded. The list then stays empty and only a toast appears,
        // though the search button below still works.
        if(obtenerbtsvinculados()){
            ListviewPersonalizado adaptador = new ListviewPersonalizado(this,nombres,iconos);
            //Definimos la lista con el adaptador creado
            listaBts.setAdapter(adaptador);

            listaBts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                    // Clearing the flag ends any running timer loop, and discovery is cancelled
                    // before connecting.
                    buscando_bts=false;
                    bluetooth.cancelDiscovery();
                    // Concatenating with "" turns the raw ArrayList element into a String address.
                    direccionBT=direcciones.get(i)+"";
                    System.out.println("Intentando conectar con la direccion: "+direccionBT+" en la posición "+i);

                    dialogo.dismiss();

                    // With no saved address, the user is first asked whether to remember this one;
                    // guardarBT connects either way.
                    if (getAutoConectar().equals("no")){
                        guardarBT();
                    }
                    else {
                        new ConnectBT().execute();
                    }
                }
            });
        }//FIN OBTENER BTS VINCULADOS
        else {
            // The previous toast is cancelled so repeated messages do not queue up behind each
            // other.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(this, "No se encontraron dispositivos BT vinculados.", Toast.LENGTH_LONG);
            toast.show();
        }//FIN ELSE

        // Immediate search, used after the location permission is granted.
        if (encontrar){
            buscando_bts=true;
            buscar.setText("Cancelar");
            buscando.setVisibility(View.VISIBLE);

            bluetooth.startDiscovery();

            // The Handler is built on the UI thread and binds to its looper, so the posted
            // Runnable can touch the views.
            final Handler handler = new Handler();
            Thread hilo = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sleeps one second per pass for up to 15 passes and posts the stop on the
                    // 15th. For example, a search started at t=0 is stopped at about t=15 s unless
                    // buscando_bts was cleared earlier.
                    for (int x = 1;x<=15 && buscando_bts;x++){
                        System.out.println(x);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (x==15){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag and views are reset only when cancelDiscovery
                                    // returns true; when it returns false they stay in the
                                    // searching state.
                                    if (bluetooth.cancelDiscovery()){
                                        buscando_bts=false;
                                        buscando.setVisibility(View.INVISIBLE);
                                        buscar.setText("Buscar");
                                        Toast.makeText(Modalidad.this,"Finalizó la busqueda",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
            });

            hilo.start();
        }//FIN ENCONTRAR TRUE


        // Toggle. When idle it starts a search, checking the location permission first on Android
        // 6 and later; when searching it cancels.
        buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!buscando_bts){

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        if (ContextCompat.checkSelfPermission(Modalidad.this,Manifest.permission.ACCESS_FINE_LOCATION)
                                !=PackageManager.PERMISSION_GRANTED){

                            // The search then starts only after onRequestPermissionsResult
                            // rebuilds the list with encontrar = true.
                            ActivityCompat.requestPermissions(Modalidad.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},9999);
                        }
                        else{
                            // Same start sequence and 15-second timer as the encontrar branch
                            // above.
                            buscando_bts=true;
                            buscar.setText("Cancelar");
                            buscando.setVisibility(View.VISIBLE);

                            bluetooth.startDiscovery();

                            final Handler handler = new Handler();
                            Thread hilo = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int x = 1;x<=15 && buscando_bts;x++){
                                        System.out.println(x);
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (x==15){
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (bluetooth.cancelDiscovery()){
                                                        buscando_bts=false;
                                                        buscando.setVisibility(View.INVISIBLE);
                                                        buscar.setText("Buscar");
                                                        Toast.makeText(Modalidad.this,"Finalizó la busqueda",Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });

                            hilo.start();
                        }
                    }
                    else { //MENORES A ANDROID 6

                        // Below Android 6 the permission is granted at install time, so the search
                        // starts directly.
                        buscando_bts=true;
                        buscar.setText("Cancelar");
                        buscando.setVisibility(View.VISIBLE);

                        bluetooth.startDiscovery();

                        final Handler handler = new Handler();
                        Thread hilo = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int x = 1;x<=15 && buscando_bts;x++){
                                    System.out.println(x);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (x==15){
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (bluetooth.cancelDiscovery()){
                                                    buscando_bts=false;
                                                    buscando.setVisibility(View.INVISIBLE);
                                                    buscar.setText("Buscar");
                                                    Toast.makeText(Modalidad.this,"Finalizó la busqueda",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });

                        hilo.start();


                    }//FIN VERSIONES MENORES A ANDROID 6

                }//FIN DE SI NO ESTABA BUSCANDO
                else { //SI YA ESTABA BUSCANDO LOS DISPOSITIVOS
                    // The flag is cleared before cancelling, so the timer thread stops even if
                    // cancelDiscovery returns false.
                    buscando_bts=false;
                    if (bluetooth.cancelDiscovery()){
                        buscando.setVisibility(View.INVISIBLE);
                        buscar.setText("Buscar");
                        Toast.makeText(Modalidad.this,"Finalizó la busqueda",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }//FIN MOSTRAR LISTA BT

    /**
     * Appends each bonded device's name, icon and address to the shared lists and returns whether
     * any bonded device exists. Names containing the board brand string get the board icon plus
     * the last two hex digits of the MAC, so address 00:11:22:33:44:55 gives a label ending in
     * "(55)"; other names get the unknown icon.
     */
    public boolean obtenerbtsvinculados(){
        btsvinculados = bluetooth.getBondedDevices();

        ArrayList list = new ArrayList();
        ArrayList aux=new ArrayList();

        System.out.println("Hay "+btsvinculados.size()+" bluetooths vinculados");

        boolean vinculados;
        // An empty bonded set returns false without touching the lists.
        if (btsvinculados.size()>0){ //Si hay dispositivos vinculados
            for (BluetoothDevice bt:btsvinculados) {
                aux.add(bt.getName()); //Añade a aux el nombre del bluetooth
                list.add(bt.getName() + "\n" + bt.getAddress()); //Añade a lista el nombre y la address del bluetooth
                direcciones.add(bt.getAddress());
                System.out.println(bt.getAddress());
            }//FIN FOR VINCULADOS

            for (int x=0;x<aux.size();x++){
                String marca="Tablero Sensi";
                boolean sensi = String.valueOf(aux.get(x)).contains(marca);
                if (sensi){
                    // substring(15) of the standard 17-character colon-separated MAC leaves its
                    // final two characters.
                    nombres.add(aux.get(x)+" ("+String.valueOf(direcciones.get(x)).substring(15)+")");
                    iconos.add(R.drawable.item_teclado_sensi);
                }
                else {
                    nombres.add(aux.get(x)+"");
                    iconos.add(R.drawable.unknow);
                }
            }//FIN FOR AUX

            vinculados=true;
        }//FIN HAY VINCULADOS
        else {
            vinculados=false;
        }

        return vinculados;

    }//FIN OBTENER BTS VINCULADOS

    /**
     * Non-cancellable prompt asking whether to store direccionBT as autoconectar. Both buttons go
     * on to ConnectBT and differ only in whether the address is saved.
     */
    public void guardarBT(){
        System.out.println("Preguntando si quiere guardar la direccion bt");
        dialogo=new Dialog(this,R.style.Tema_Dialogo);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setCancelable(false);
        dialogo.setContentView(R.layout.dialogo_guardartablero);

        Button aceptar = (Button) dialogo.findViewById(R.id.aceptar);
        Button cancelar = (Button) dialogo.findViewById(R.id.cancelar);

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogo.dismiss();

                // Once this is saved, con_tablero and ActivandoBT connect to the address without
                // showing the list.
                setAutoconectar(direccionBT);

                new ConnectBT().execute();
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogo.dismiss();

                new ConnectBT().execute();
            }
        });

        dialogo.show();
    }//END GUARDAR BT


    /**
     * Each getter returns "no" when its key was never written.
     */
    public String  getAutoactivarBT(){
        return preferencias.getString("autoactivar","no");
    }
    public String  getAutodesactivarBT(){
        return preferencias.getString("autodesactivar","no");
    }
    public String  getAutoConectar(){
        return preferencias.getString("autoconectar","no");
    }

    /**
     * commit() writes to disk synchronously on the calling thread.
     */
    public void setAutoactivarBT(String config){
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putString("autoactivar",config);

        editor.commit();
    }
    public void setAutoadesctivarBT(String config){
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putString("autodesactivar",config);

        editor.commit();
    }
    public void setAutoconectar(String direccionbt){
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putString("autoconectar",direccionbt);

        editor.commit();
    }


    /**
     * Rebuilds the adapter over the current lists after a discovery result, and does nothing until
     * mostrarListaBT has created listaBts. Its click handler matches the one in mostrarListaBT.
     */
    public void actualizarListabt(){
        if (listaBts!=null){
            ListviewPersonalizado adaptador = new ListviewPersonalizado(this,nombres,iconos);
            listaBts.setAdapter(adaptador);

            listaBts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                    buscando_bts=false;
                    bluetooth.cancelDiscovery();
                    direccionBT=direcciones.get(i)+"";
                    System.out.println("Intentando conectar con la direccion: "+direccionBT+" en la posición "+i);

                    dialogo.dismiss();

                    if (getAutoConectar().equals("no")){
                        guardarBT();
                    }
                    else {
                        new ConnectBT().execute();
                    }
                }
            });
        }

    }//FIN ACTUALIZAR LISTABT


    /**
     * Turns the adapter on off the UI thread behind a non-cancellable progress dialog. It then
     * continues the board flow the same way con_tablero does when the adapter is already on.
     */
    class ActivandoBT extends AsyncTask<Void, Void, Void>{

        boolean btactivo=false;

        @Override
        protected void onPreExecute() {

            dialogo=new Dialog(Modalidad.this,R.style.Tema_Dialogo);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(false);
            dialogo.setContentView(R.layout.dialogo_conectando);

            ((TextView)dialogo.findViewById(R.id.titulo)).setText("Activando Bluetooth...          ");

            dialogo.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bluetooth.enable();
            // Spins without sleeping until isEnabled() is true, so onPostExecute runs only once
            // the adapter is on.
            while (!bluetooth.isEnabled()){
                btactivo=false;
            }

            if (bluetooth.isEnabled()){
                btactivo=true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            dialogo.dismiss();
            // Re-reads autoconectar so a saved address is used right after enabling.
            direccionBT=getAutoConectar();

            if (!direccionBT.equals("no")) {
                new ConnectBT().execute();
            } else
                mostrarListaBT(false);
        }

    }//FIN CLASS ACTIVANDO BLUETOOTH

    /**
     * Used when autodesactivar is "si": disables the adapter behind a non-cancellable dialog, then
     * closes the static streams and finishes.
     */
    class DesactiBt extends AsyncTask<Void, Void, Void>{

        boolean btactivo=true; //Usado para esperar a que se desactive el bluetooth

        @Override
        protected void onPreExecute() {
            dialogo=new Dialog(Modalidad.this,R.style.Tema_Dialogo);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(false);
            dialogo.setContentView(R.layout.dialogo_conectando);

            ((TextView)dialogo.findViewById(R.id.titulo)).setText("Finalizando aplicación...          ");

            dialogo.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bluetooth.disable();

            while (bluetooth.isEnabled()){
                btactivo=true;
                //Este ciclo es necesario para que se mantenga el dialogo abierto u se finalice al final.
            }
            btactivo=false;

            return null;
        }//FIN DO BACKGROUND

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // Streams are closed after the adapter is off. Any exception, including a
            // NullPointerException when no connection was opened, is ignored here.
            try {
                //Cerramos los flujos para la conexion del bluetooth
                outputStream.close();
                inputStream.close();
            }catch (Exception e){}

            dialogo.dismiss();

            // The wait loop exits only when the adapter is off, so btactivo is false by now and
            // finish() runs.
            if (!btactivo){
                finish();
            }

        }//FIN POST EXECUTE
    }

    /**
     * Opens the RFCOMM link to direccionBT in the background. conexion_exitosa starts true and
     * only an IOException clears it.
     */
    class ConnectBT extends AsyncTask<Void, Void, Void>{
        private boolean conexion_exitosa=true;

        @Override
        protected void onPreExecute() {

            dialogo=new Dialog(Modalidad.this,R.style.Tema_Dialogo);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(false);
            dialogo.setContentView(R.layout.dialogo_conectando);

            ((TextView)dialogo.findViewById(R.id.titulo)).setText("Conectando...                   ");

            dialogo.show();
        }

        @Override
        protected Void doInBackground(Void... devices) {

            try {
                // A new socket is built when none exists yet or Control reports no live
                // connection. Otherwise the existing socket and streams are kept and the task
                // counts as a success.
                if (btSocket==null || !Control.getConexion()){
                    bluetooth= BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice dispositivo=bluetooth.getRemoteDevice(direccionBT);

                    // Insecure RFCOMM socket: the link is made without requiring an authenticated
                    // link key.
                    btSocket = dispositivo.createInsecureRfcommSocketToServiceRecord(myUUID);
                    // Discovery is cancelled before connect() because an ongoing inquiry slows the
                    // connection. connect() blocks until it succeeds or throws.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    btSocket.connect();

                    // Streams are taken only after connect() returns, so they are set only for a
                    // connected socket.
                    outputStream=btSocket.getOutputStream();
                    inputStream=btSocket.getInputStream();
                }
            } catch (IOException e) {
                conexion_exitosa=false;
                // The socket that failed to connect is closed; a retry makes a new one.
                if (btSocket!=null){
                    try {
                        btSocket.close();
                    } catch (IOException e2) {
                        System.out.println(e2);
                    }
                }
                System.out.println(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Failure: tell the user and reopen the bonded list without discovery so another
            // device can be chosen.
            if (!conexion_exitosa){
                dialogo.dismiss();
                if (toast!=null){
                    toast.cancel();
                }
                toast = Toast.makeText(Modalidad.this,"Falló la conexión!",Toast.LENGTH_LONG);
                toast.show();

                mostrarListaBT(false);
            }
            else {
                if (toast!=null){
                    toast.cancel();
                }
                toast = Toast.makeText(Modalidad.this,"Conexión exitosa",Toast.LENGTH_SHORT);
                toast.show();
                // Success is recorded through Control before moving on to Menu and finishing this
                // screen.
                Control.setConexion(true);


                dialogo.dismiss();
                Intent menu = new Intent(Modalidad.this,Menu.class);

                startActivity(menu);

                finish();
                overridePendingTransition(R.anim.left_in,R.anim.left_out);
            }
        }
    }//FIN CLOSE CLASS CONNECTBT

    /**
     * The back key is consumed and replaced by the exit confirmation; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConfirmarSalida();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exit prompt reusing the dialogo_eliminar layout, with the view whose id is cancelar
     * relabelled "Salir" and the view whose id is eliminar relabelled "Cancelar". Leaving runs
     * DesactiBt when autodesactivar is "si". Otherwise it closes the streams and finishes
     * directly.
     */
    public void ConfirmarSalida(){
        //DIALOGO INICIO
        final Dialog confirmar;
        confirmar=new Dialog(this,R.style.Tema_Dialogo);
        confirmar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmar.setCancelable(true);
        confirmar.setContentView(R.layout.dialogo_eliminar);

        ((TextView)confirmar.findViewById(R.id.titulo)).setText("Salir                       ");
        ((TextView)confirmar.findViewById(R.id.mensaje)).setText("¿Estás seguro que quieres salir?");

        Button salir = (Button) confirmar.findViewById(R.id.cancelar);
        salir.setText("Salir");
        Button cancelar = (Button) confirmar.findViewById(R.id.eliminar);
        cancelar.setText("Cancelar");

        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmar.dismiss();
                boolean inesperado=false;
                System.out.println("Inesperado = "+inesperado);

                if (getAutodesactivarBT().equals("si")){
                    new DesactiBt().execute();
                }
                else {
                    try { //Si el bluetooth aun está conectado cerramos los flujos
                        outputStream.close();
                        inputStream.close();
                    }catch (Exception e){}

                    finish(); //Cerramos la aplicación
                }
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmar.dismiss();
            }
        });

        confirmar.show();

    }//FIN CONFIRMAR SALIDA


    /**
     * Discovery receiver. Each found device with a non-null name and an address not yet in
     * direcciones is appended to the three lists, labelled the same way as in
     * obtenerbtsvinculados, and then the adapter is rebuilt. Duplicates and nameless devices are
     * only logged.
     */
    private final BroadcastReceiver bReciever = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device!=null){ //Si el dispositivo no es nulo
                    boolean add=true;
                    // Linear duplicate check against every stored address, whether bonded or
                    // discovered.
                    for (int x=0;x<direcciones.size();x++){
                        if (device.getAddress().equals(direcciones.get(x))){
                            add=false;
                            break;
                        }
                    }
                    if (add){
                        if (device.getName()!=null){

                            String marca="Tablero Sensi";

                            boolean sensi = device.getName().contains(marca);
                            if (sensi){
                                nombres.add(device.getName()+" ("+String.valueOf(device.getAddress()).substring(15)+")");
                                iconos.add(R.drawable.item_teclado_sensi);
                            }
                            else {
                                nombres.add(String.valueOf(device.getName()));
                                iconos.add(R.drawable.unknow);
                            }

                            // The address is appended after the name and icon, so all three lists
                            // grow by one together before the refresh.
                            direcciones.add(device.getAddress());

                            actualizarListabt();
                        }//FIN DE SI DEVICE.GETNAME NO ES NULO
                        else {
                            System.out.println("No se pudo recuperar el nombre del dispositivo");
                        }
                    }//FIN DE SI ADD=TRUE
                    else {
                        System.out.println("No se agregó porque ya está en la lista");
                    }
                }//FIN DE SI EL DISPOSITIVO NO ES NULO
            }//FIN DE SI HAY UN DISPOSITIVO ENCONTRADO

        }//FIN RECIEVER
    };

}
