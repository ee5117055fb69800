/*
 * Main screen activity that starts the four tests, single-exercise practice, the reports screen
 * and a feedback form, and shows results when a test run comes back. Exercises append their
 * Actividad to the shared static list ejercicios. Starting a test asks for the child's data
 * through a form while Control has no Usuario. Then ResolverTest sets the test type and Siguiente
 * gives the first exercise. Every return to this screen passes through onResume, which shows a
 * finished test's summary in a dialog, or stops the timers and drops the summary of an unfinished
 * run.
 */
package com.selronix.dislexia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.DocumentException;
import com.selronix.dislexia.Extras.Control;
import com.selronix.dislexia.Extras.Diagnostico;
import com.selronix.dislexia.Extras.Usuario;
import com.selronix.dislexia.Productos.Actividad;
import com.selronix.dislexia.Productos.PDF;
import com.selronix.dislexia.util.ClienteSOAP;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Pantalla principal: inicia los tests, la práctica, los informes y muestra los resultados.
 */
public class Menu extends Activity {

    // Cada ejercicio agrega aquí su resultado; Control lo lee y lo limpia
    public static ArrayList<Actividad> ejercicios = new ArrayList<>();

    /**
     * The list position is passed to Control.setActividad. In ControlTest position 7, "Complete la
     * frase", opens CompletalaFrase, and the nine names follow the same order as the full run
     * there.
     */
    private static final String[] ACTIVIDADES = {"Completar palabras", "Diferencias de palabras",
            "Análisis de palabras", "Semejanzas y diferencias", "Distinción de colores", "Memoria visual",
            "Grafema y fonema", "Complete la frase", "Lateralidad"};

    /**
     * The dialog most recently opened by formulario, practicar or opinion. texto and cerrarCon
     * look up their views in it.
     */
    private Dialog dialogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String[] resumen = Control.getResumen();
        // Only test types 0 to 3 give results. The getMostrando_resultados check keeps a second
        // dialog from opening when the screen resumes while results are already shown.
        if (Control.getTest() >= 0 && Control.getTest() <= 3 && resumen != null && !Control.getMostrando_resultados()) {
            // Test terminado: la última entrada está llena; si no, quedó a medias
            if (resumen[resumen.length - 1] != null) {
                Control.setMostrando_resultados(true);
                mostrarResultados(resumen);
            } else {
                // Nothing to show: the timers stop and the partial summary is cleared.
                Control.detenerCronos();
                Control.limpiarResumen();
            }
        }
    }

    /**
     * Layout button handlers: 0 fonológica, 1 superficial, 2 all three, 3 profunda.
     */
    public void fonologica(View view) { iniciarTest(0); }
    public void superficial(View view) { iniciarTest(1); }
    public void todos(View view) { iniciarTest(2); }
    public void profunda(View view) { iniciarTest(3); }

    // Los datos del niño se piden una sola vez
    private void iniciarTest(int tipo) {
        // While Control has no Usuario, the form is shown, and the test starts only once Aceptar
        // passes its checks.
        if (Control.getUsuario() == null) formulario(tipo);
        else comenzar(tipo);
    }

    private void comenzar(int tipo) {
        Control.ResolverTest(tipo);
        abrir(Control.Siguiente(this));
    }

    private void abrir(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private Dialog crearDialogo(int layout) {
        Dialog d = new Dialog(this, R.style.Tema_Dialogo);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(true);
        d.setContentView(layout);
        return d;
    }

    /**
     * Trimmed text of an EditText in the current dialog; an empty field gives "".
     */
    private String texto(int id) {
        return ((EditText) dialogo.findViewById(id)).getText().toString().trim();
    }

    private void formulario(final int tipo) {
        dialogo = crearDialogo(R.layout.dialogo_formulario);
        dialogo.findViewById(R.id.aceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int edad;
                try {
                    // Empty or non-numeric text, e.g. "8 años", makes parseInt throw. A toast is
                    // shown and the dialog stays open.
                    edad = Integer.parseInt(texto(R.id.edad));
                } catch (NumberFormatException e) {
                    Toast.makeText(Menu.this, "La edad debe ser un número", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the first name is required; both surnames may be empty.
                if (texto(R.id.nombre).isEmpty()) {
                    Toast.makeText(Menu.this, "Escribe el nombre", Toast.LENGTH_SHORT).show();
                    return;
                }
                // sexo is "Masculino" unless Femenino is checked, including when neither option is
                // checked.
                String sexo = ((RadioButton) dialogo.findViewById(R.id.femenino)).isChecked() ? "Femenino" : "Masculino";
                Control.setUsuario(new Usuario(texto(R.id.nombre), texto(R.id.apellidoPaterno),
                        texto(R.id.apellidoMaterno), edad, sexo));
                dialogo.dismiss();
                comenzar(tipo);
            }
        });
        cerrarCon(R.id.cancelar);
        dialogo.show();
    }

    private void cerrarCon(int boton) {
        dialogo.findViewById(boton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogo.dismiss();
            }
        });
    }

    public void practicar(View view) {
        dialogo = new Dialog(this, R.style.Tema_Dialogo);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setCancelable(true);
        ListView lista = new ListView(this);
        // A plain list built in code; Anfitrion.practicar reaches it as the dialog content's first
        // child.
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ACTIVIDADES));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int p, long l) {
                dialogo.dismiss();
                // Type 4 marks practice: the exercise records nothing and nothing follows it, as
                // practicarUnaActividad checks.
                Control.ResolverTest(4);
                Control.setActividad(p);
                abrir(Control.Siguiente(Menu.this));
            }
        });
        dialogo.setContentView(lista);
        dialogo.show();
    }

    public void informes(View view) {
        abrir(new Intent(this, Informes.class));
    }

    public void opinion(View view) {
        dialogo = crearDialogo(R.layout.dialogo_opinion);
        dialogo.findViewById(R.id.enviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is required; the two check boxes are sent as 1 or 0.
                String mensaje = texto(R.id.mensaje);
                if (mensaje.isEmpty()) {
                    Toast.makeText(Menu.this, "Escribe tu opinión", Toast.LENGTH_SHORT).show();
                    return;
                }
                // ClienteSOAP cierra el diálogo al terminar
                new ClienteSOAP(Menu.this, dialogo,
                        ((CheckBox) dialogo.findViewById(R.id.util)).isChecked() ? 1 : 0,
                        ((CheckBox) dialogo.findViewById(R.id.recomendar)).isChecked() ? 1 : 0,
                        mensaje).execute();
            }
        });
        cerrarCon(R.id.cancelar);
        dialogo.show();
    }

    private void mostrarResultados(String[] resumen) {
        // Reuses the delete dialog: the button with id cancelar becomes "Cerrar" and the one with
        // id eliminar becomes "Guardar informe".
        final Dialog resultados = crearDialogo(R.layout.dialogo_eliminar);
        // Sin cancelar con atrás, para que siempre se limpie el resumen
        resultados.setCancelable(false);
        StringBuilder mensaje = new StringBuilder();
        // Each summary entry, then each diagnosis's type, grade and risk, all separated by blank
        // lines; trim removes the last ones.
        for (String r : resumen) mensaje.append(r).append("\n\n");
        for (Diagnostico d : Control.obtener_diagnosticos()) {
            mensaje.append(d.obtener_dislexia()).append("\nGrado: ").append(d.obtenerGrado())
                    .append("\nRiesgo de dislexia: ").append(d.obtener_riezgo_dislexia()).append("\n\n");
        }
        ((TextView) resultados.findViewById(R.id.titulo)).setText("Resultados");
        ((TextView) resultados.findViewById(R.id.mensaje)).setText(mensaje.toString().trim());
        Button cerrar = (Button) resultados.findViewById(R.id.cancelar);
        Button guardar = (Button) resultados.findViewById(R.id.eliminar);
        cerrar.setText("Cerrar");
        guardar.setText("Guardar informe");
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                terminarResultados(resultados);
            }
        });
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // guardado stays false when PDF creation throws, so the toast reports failure.
                // Either way the results are closed and cleared.
                boolean guardado = false;
                try {
                    PDF pdf = new PDF(Menu.this, Control.getUsuario());
                    guardado = pdf.crearpdf(pdf.crearDirectorioynombre());
                } catch (IOException | DocumentException e) {
                    e.printStackTrace();
                }
                Toast.makeText(Menu.this, guardado ? "Informe guardado" : "No se pudo guardar el informe",
                        Toast.LENGTH_SHORT).show();
                terminarResultados(resultados);
            }
        });
        resultados.show();
    }

    /**
     * Clearing the summary and the flag lets the next onResume treat the screen as having nothing
     * to show.
     */
    private void terminarResultados(Dialog resultados) {
        resultados.dismiss();
        Control.limpiarResumen();
        Control.setMostrando_resultados(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Termina la sesión de la aplicación
            Control.finalizar();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
