/*
 * Activity that browses a reports folder on external storage. It lists subfolders first and then
 * files, opens a tapped file in an external PDF viewer, and lets the user select several entries
 * to share or delete. It can also create a subfolder inside the folder being shown. VerCarpetas
 * rebuilds the shared item list and adapter for rutaActual each time the folder changes or its
 * contents change. The mostrando flag switches taps between opening entries and toggling their
 * checks. Every dialog is stored in the single dialogo field, so a dismiss always acts on the most
 * recently created one.
 */
package com.selronix.dislexia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selronix.dislexia.Extras.Control;
import com.selronix.dislexia.Extras.ItemArchivo;
import com.selronix.dislexia.Extras.ListaPersonalizadaArchivos;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Informes extends Activity {
    private TextView titulo;
    private static String VALORES = "interfaz";
    private SharedPreferences preferencias;
    private SharedPreferences.Editor editor;
    private Context context;
    private View decorView;
    private static final int GUARDARINFORME=34,RECOMENDACIONES=25,SELECRUTA=2,REEMPLAZAR=3,NULO=0,FORMULARIO=11;
    /**
     * The root folder is built from these two names under external storage, giving a path such as
     * <external storage>/Deslixate/Informes.
     */
    private static final String NOMBRE_ARCHIVO = "Deslixate",INFORMES="Informes";

    private LinearLayout opciones;
    private Button compartir,eliminar,agregarCarpeta;
    /**
     * Shared by the confirm, progress and new-folder dialogs; each new dialog replaces the
     * previous reference.
     */
    private Dialog dialogo;
    private ListaPersonalizadaArchivos adaptador;
    private ListView lista;
    /**
     * True while selection mode is active and the options bar is shown; set by the first long
     * press and cleared by ocultar.
     */
    private boolean mostrando=false;
    /**
     * directorioRaiz stays fixed after asociarLayout; rutaActual follows navigation and is the
     * folder reloaded after a delete or a folder creation.
     */
    private String directorioRaiz,rutaActual;
    private int mostrandoCuadro=0;
    /**
     * Rows of the folder currently shown, rebuilt by VerCarpetas; index n matches ListView
     * position n because the adapter is built from this list.
     */
    private ArrayList<ItemArchivo> item;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature are applied before setContentView, because a
        // feature requested after content is set throws an AndroidRuntimeException.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informes);
        asociarLayout();
    }

    /**
     * Binds the views, computes the root path, lists the root folder and installs the list and
     * button listeners; onCreate calls it right after setContentView.
     */
    public void asociarLayout(){
        Typeface iconos = Control.getTypeface();
        titulo = (TextView) findViewById(R.id.texttitulo);
        titulo.setTypeface(iconos);
        context=this;
        decorView = getWindow().getDecorView();
        preferencias = getSharedPreferences(VALORES,MODE_PRIVATE);
        editor = preferencias.edit();
        opciones = (LinearLayout) findViewById(R.id.opciones);
        agregarCarpeta = (Button) findViewById(R.id.agregarCarpeta);
        compartir = (Button) findViewById(R.id.iconoCompartir);
        eliminar = (Button) findViewById(R.id.iconoEliminar);
        lista = (ListView) findViewById(R.id.lista);
        directorioRaiz = Environment.getExternalStorageDirectory()+ File.separator +NOMBRE_ARCHIVO+File.separator+INFORMES;
        rutaActual = directorioRaiz;
        VerCarpetas(directorioRaiz);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemArchivo colum = item.get(position);
                // In normal mode a tap opens a file or enters a folder; in selection mode it
                // toggles the row's check instead.
                if(!mostrando){
                    String ruta = colum.getRuta();
                    File archivo = new File(ruta);
                    if(archivo.isFile()){
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context,"com.selronix.dislexia",archivo);
                        }else{
                            uri = Uri.fromFile(archivo);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Every file is handed over with the PDF MIME type, whatever its
                        // extension.
                        intent.setDataAndType(uri, "application/pdf");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Grants the receiving viewer read access to the content URI for this
                        // launch.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch(ActivityNotFoundException e) {
                            Toast.makeText(context, "No hay aplicación para abrir el archivo", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        // Folders include the back row, whose path is the parent, so tapping it
                        // moves up one level.
                        rutaActual=ruta;
                        VerCarpetas(ruta);
                    }
                }else{
                    // The back row (empty title) and the "Vacia" placeholder can never be checked.
                    if((!colum.getTitle().equals(""))&&(!colum.getTitle().equals("Vacia"))){
                        // onItemLongClick returns false, so the click that ends a long press still
                        // reaches this listener. The long-press flag absorbs that one click, so
                        // the row just checked by the long press is not unchecked at once.
                        if (colum.getPulsacionLarga()) {
                            colum.setPulsacionLarga(false);
                            adaptador.updateRecords();
                        }else{
                            // Rows left disabled are ignored; Habilitar enables them when
                            // selection mode starts.
                            if(colum.isEnabled()){
                                if(colum.isChecked()){
                                    colum.setChecked(false);
                                }else{
                                    colum.setChecked(true);
                                }
                                adaptador.updateRecords();
                            }
                        }
                    }
                }
            }
        });

        lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
                ItemArchivo colum = item.get(position);
                if((!colum.getTitle().equals(""))&&(!colum.getTitle().equals("Vacia"))){
                    colum.setPulsacionLarga(true);
                    // Only the first long press enters selection mode. Later long presses only set
                    // the flag that the following click clears.
                    if (!mostrando) {
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate);
                        opciones.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The bar is made visible at the start of the slide-in so it can
                                // be seen while it moves; the add-folder button is faded and
                                // disabled so no folder is created during selection.
                                opciones.setVisibility(View.VISIBLE);
                                Animation ocultar = AnimationUtils.loadAnimation(context, R.anim.animacion_alpha);
                                agregarCarpeta.startAnimation(ocultar);
                                agregarCarpeta.setEnabled(false);
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mostrando = true;
                        colum.setChecked(true);
                        Habilitar();
                    }
                }
                // Returning false leaves the event unconsumed, which lets the click listener above
                // run afterwards.
                return false;
            }
        });


        eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmarEliminar();
            }
        });



        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Compartir().execute();
            }
        });
    }

    /**
     * Builds the confirmation dialog; deletion starts only from the confirm button, which
     * dismisses the dialog and runs an Eliminar task.
     */
    public void confirmarEliminar(){
        dialogo = new Dialog(context, R.style.Tema_Dialogo);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setCancelable(true);
        dialogo.setContentView(R.layout.dialogo_eliminar);
        TextView titulo=(TextView) dialogo.findViewById(R.id.titulo);
        titulo.setText("Eliminar");
        TextView mensaje=(TextView) dialogo.findViewById(R.id.mensaje);
        mensaje.setText("¿Quieres eliminar los archivos seleccionados?");
        Button salir=(Button) dialogo.findViewById(R.id.cancelar);
        salir.setText("Cancelar");
        Button confirmar=(Button) dialogo.findViewById(R.id.eliminar);
        confirmar.setText("Eliminar");
        confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogo.dismiss();
                new Eliminar().execute();
            }
        });
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogo.dismiss();
            }
        });
        dialogo.show();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplies immersive full-screen mode each time the window regains focus, because
            // dialogs and other apps can bring the system bars back.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Click handler that receives the pressed view and opens the new-folder dialog.
     */
    public void agregarCarpeta(View v){
        crearCarpeta();
    }

    public void regresar(View view){
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Copies mostrando into every row's enabled state except the back row, which stays disabled;
     * the "Vacia" row is enabled too but stays excluded by the title checks in the listeners.
     */
    public void Habilitar(){
        for(int x=0;x<item.size();x++){
            if(!item.get(x).getTitle().equals("")){
                item.get(x).setEnabled(mostrando);
            }
        }
        adaptador.updateRecords();
    }

    /**
     * Clears every check and redraws at once. A runnable posted 10 ms later then copies mostrando
     * into all rows, the back row included. ocultar clears mostrando before calling this, so the
     * rows end up disabled.
     */
    public void Deshabilitar(){
        for(int x=0;x<item.size();x++){
            item.get(x).setChecked(false);
        }
        adaptador.updateRecords();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for(int x=0;x<item.size();x++){
                    item.get(x).setEnabled(mostrando);
                }
                adaptador.updateRecords();
            }
        };
        handler.postDelayed(runnable, 10);
    }

    /**
     * Builds three parallel lists (icons, display names, paths) and turns them into ItemArchivo
     * rows. The order is an optional back row, then folders, then files, each group sorted
     * case-insensitively. For example, a root holding b.pdf, folder A and a.pdf lists "/A",
     * "a.pdf", "b.pdf".
     */
    private void VerCarpetas(String ruta){
        ArrayList<String> carpetas = new ArrayList<>();
        ArrayList<String> archivos = new ArrayList<>();
        ArrayList<Integer> iconos = new ArrayList<>();
        ArrayList<String> listaNombresArchivos = new ArrayList<>();
        ArrayList<String> listaRutasArchivos = new ArrayList<>();
        File directorioActual = new File(ruta);
        // listFiles returns null when the path is not a readable directory; both null and an empty
        // array lead to the placeholder row below.
        File[] listaArchivos = directorioActual.listFiles();
        int x=0;
        // Outside the root folder, the first entry navigates back to the parent
        if(!ruta.equals(directorioRaiz)){
            iconos.add(R.drawable.atras_icono);
            listaNombresArchivos.add("");
            listaRutasArchivos.add(directorioActual.getParent());
            x=1;
        }
        if(listaArchivos!=null&&listaArchivos.length>0){
            for (File archivo : listaArchivos) {
                if (archivo.isFile()){
                    archivos.add(archivo.getPath());
                }else{
                    carpetas.add(archivo.getPath());
                }
            }
        }
        Collections.sort(carpetas, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(archivos, String.CASE_INSENSITIVE_ORDER);
        int p;
        for(p=0;p<carpetas.size();p++){
            // Folder paths are added before file paths, so folders always appear above files.
            listaRutasArchivos.add(new File(carpetas.get(p)).getPath());
        }
        for(p=0;p<archivos.size();p++){
            listaRutasArchivos.add(new File(archivos.get(p)).getPath());
        }
        File archivo;
        // Starts at x so that the back row, already named at index 0, is skipped and the three
        // lists stay the same length and aligned.
        for(int i=x;i<listaRutasArchivos.size();i++){
            archivo = new File(listaRutasArchivos.get(i).toString());
            if(archivo.isFile()){
                listaNombresArchivos.add(archivo.getName());
                iconos.add(R.drawable.pdf_icono);
            }else{
                // A leading "/" marks folder names in the list.
                listaNombresArchivos.add("/"+archivo.getName());
                iconos.add(R.drawable.carpeta_icon);
            }
        }
        // An empty or unreadable folder gets a single "Vacia" row pointing at the folder itself;
        // in a subfolder it follows the back row.
        if(listaArchivos==null||listaArchivos.length<1){
            iconos.add(NULO);
            listaNombresArchivos.add("Vacia");
            listaRutasArchivos.add(ruta);
        }
        // A new list and a new adapter replace the old ones, so any checks or selection state from
        // the previous listing are discarded.
        item = new ArrayList<>(listaNombresArchivos.size());
        ItemArchivo it;
        for(int l=0;l<listaNombresArchivos.size();l++){
            it = new ItemArchivo();
            it.setIcono(iconos.get(l));
            it.setTitle(listaNombresArchivos.get(l).toString());
            it.setRuta(listaRutasArchivos.get(l).toString());
            // Rows start disabled and are enabled only when Habilitar runs on entering selection
            // mode.
            it.setEnabled(false);
            item.add(it);
        }
        adaptador = new ListaPersonalizadaArchivos(Informes.this, item);
        lista.setAdapter(adaptador);
        adaptador.updateRecords();
    }

    /**
     * Deletes depth-first: the children of a directory are removed before the directory itself,
     * since File.delete fails on a directory that is not empty. Return values of delete are not
     * checked.
     */
    public void borrar(File file)
    {
        if (file.isDirectory()) {
            for (File hijo : file.listFiles()) {
                borrar(hijo);
            }
            file.delete();
        } else {
            file.delete();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean resultado = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While selecting, Back leaves selection mode instead of closing the screen.
                if(mostrando){
                    ocultar();
                }else{
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
                break;

            // Other keys keep the default Activity handling.
            default: resultado = super.onKeyDown(keyCode, event);
        }

        return resultado;
    }

    /**
     * Clears mostrando before calling Deshabilitar, so its delayed pass disables the rows. The
     * options bar is hidden and the add-folder button restored only when the slide-out animation
     * ends.
     */
    public void ocultar(){
        mostrando = false;
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_ocultar);
        opciones.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                opciones.setVisibility(View.INVISIBLE);
                Animation mostrar = AnimationUtils.loadAnimation(context, R.anim.animacion_sin_alpha);
                agregarCarpeta.startAnimation(mostrar);
                agregarCarpeta.setEnabled(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        Deshabilitar();
    }




    /**
     * Shows a non-cancelable progress dialog, then collects URIs for the checked rows on a worker
     * thread. When it finishes it opens the share chooser, or shows a toast if any checked entry
     * is not a plain existing file.
     */
    class Compartir extends AsyncTask<Void, Void, Void> {
        private ArrayList<Uri> archivos = new ArrayList<>();
        private boolean correcto;

        public Compartir(){
            correcto=true;
        }
        @Override
        protected void onPreExecute() {
            dialogo = new Dialog(context, R.style.Tema_Dialogo);
            dialogo.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(false);
            dialogo.setContentView(R.layout.dialogo_conectando);
            TextView titulo=(TextView) dialogo.findViewById(R.id.titulo);
            titulo.setText("Cargando archivos");
            dialogo.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Stops at the first checked entry that is a folder or no longer exists and sets
            // correcto to false; in that case nothing is shared.
            for(int x=0;x<item.size();x++){
                if(item.get(x).isChecked()){
                    File archivo = new File(item.get(x).getRuta());
                    if(archivo.exists()){
                        if(archivo.isFile()){
                            Uri uri;
                            // Uses the same URI choice as the tap-to-open path: a FileProvider URI
                            // from API 24 and a file URI below it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(context,"com.selronix.dislexia",archivo);
                            }else{
                                uri = Uri.fromFile(archivo);
                            }
                            archivos.add(uri);
                        }else{
                            correcto=false;
                            break;
                        }
                    }else{
                        correcto=false;
                        break;
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialogo.dismiss();
            // Selection mode ends only after a successful share; on failure the checks stay in
            // place so the user can change the selection.
            if(correcto){
                compartirpdf(archivos);
                ocultar();
            }else{
                Toast.makeText(context, "¡Hay carpetas seleccionadas!", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Shows a progress dialog, then recursively deletes every checked entry that still exists on a
     * worker thread, reloads the current folder and leaves selection mode.
     */
    class Eliminar extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            dialogo = new Dialog(context, R.style.Tema_Dialogo);
            dialogo.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(false);
            dialogo.setContentView(R.layout.dialogo_conectando);
            TextView titulo=(TextView) dialogo.findViewById(R.id.titulo);
            titulo.setText("Eliminando");
            dialogo.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            File archivo;
            for(int x=0;x<item.size();x++){
                if(item.get(x).isChecked()){
                    archivo = new File(item.get(x).getRuta());
                    if(archivo.exists()){
                        borrar(archivo);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialogo.dismiss();
            // The reload runs before ocultar, so Deshabilitar's clearing and disabling apply to
            // the freshly built rows.
            VerCarpetas(rutaActual);
            ocultar();
        }
    }


    /**
     * Sends every collected URI in one ACTION_SEND_MULTIPLE intent with a fixed subject line and
     * the PDF type. The intent is wrapped in a chooser so the user picks the target app, and read
     * permission is granted on the URIs.
     */
    public void compartirpdf(ArrayList<Uri> uris){
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Resultado(s) del pre diagnóstico de la dislexia" );
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        emailIntent.setType("application/pdf");
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(emailIntent, "Compartir con:"));
    }


    /**
     * Reuses the report-saving dialog layout with its path section hidden. A name is accepted only
     * if it is non-empty and contains no "."; an empty name leaves the dialog open with no
     * message.
     */
    public void crearCarpeta(){
        dialogo = new Dialog(context, R.style.Tema_Dialogo);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setCancelable(true);
        dialogo.setContentView(R.layout.dialogo_guardar_informe);
        TextView titulo=(TextView) dialogo.findViewById(R.id.titulo);
        titulo.setText("Crear nueva carpeta");
        TextView subtitulo=(TextView) dialogo.findViewById(R.id.subtitulo);
        subtitulo.setText("Nombre de carpeta");
        LinearLayout layoutRuta = (LinearLayout) dialogo.findViewById(R.id.ruta);
        layoutRuta.setVisibility(View.GONE);
        final EditText nombre=(EditText) dialogo.findViewById(R.id.editNombre);
        nombre.setHint("Ingrese nombre de carpeta");
        Button cancelar=(Button) dialogo.findViewById(R.id.cancelar);
        Button crear=(Button) dialogo.findViewById(R.id.guardar);
        crear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nombreCarpet=nombre.getText().toString();
                if(nombreCarpet.length()>0){
                    if(!nombreCarpet.contains(".")){
                        File nuevaCarpeta = new File(rutaActual+File.separator+nombreCarpet);
                        // mkdir creates one level inside rutaActual; it returns false if the
                        // folder already exists or cannot be made.
                        nuevaCarpeta.mkdir();
                        // Success is judged by existence rather than by mkdir's result, so a name
                        // that already exists just reloads the list with no error.
                        if(nuevaCarpeta.exists()){
                            VerCarpetas(rutaActual);
                        }else{
                            Toast.makeText(getApplicationContext(),"No se creó la carpeta",Toast.LENGTH_SHORT).show();
                        }
                        // After any creation attempt the dialog closes, while a name containing
                        // "." keeps it open with a toast.
                        dialogo.dismiss();
                    }else{
                        Toast.makeText(getApplicationContext(),"El nombre no debe de contener \".\"",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogo.dismiss();
            }
        });

        dialogo.show();
    }
}
