package com.selronix.dislexia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The host's part under Robolectric, shared by the tests: media, the main looper and started activities. */
public final class Anfitrion {

    private Anfitrion() {}

    /** Every sound lasts 100 ms, so completions fire when the looper is idled past them. */
    public static void prepararMedios() {
        // Every data source reports a 100 ms length.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource fuente) -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    public static void esperar(long milisegundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
    }

    /**
     * Waits for background threads (AsyncTask, the board's reader): idles the main looper 10 ms at a time until
     * {@code listo} holds, for 5 s of real time at most.
     */
    public static void hasta(BooleanSupplier listo) {
        boolean hecho = listo.getAsBoolean();
        // 500 rounds of 10 ms give 5 s of real time at most, and each round also advances the
        // looper 10 ms.
        for (int i = 0; i < 500 && !hecho; i++) {
            try {
                // The real sleep lets background threads run; idling the looper alone does not
                // move them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            esperar(10);
            hecho = listo.getAsBoolean();
        }
        if (!hecho) throw new AssertionError("tiempo agotado");
    }

    /** Builds and starts the activity that {@code desde} asked to start, or returns null when it asked none. */
    public static Activity siguiente(Activity desde) {
        ActivityController<? extends Activity> c = abrir(desde);
        return c == null ? null : c.get();
    }

    /** As {@link #siguiente}, with the controller that takes the activity through the rest of its life. */
    public static ActivityController<? extends Activity> abrir(Activity desde) {
        // getNextStartedActivity consumes the intent, so a second call gives the next one or null.
        Intent intent = shadowOf(desde).getNextStartedActivity();
        if (intent == null) return null;
        try {
            // The class comes from the intent's component, so only explicit intents work here.
            Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(clase, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view that shows {@code texto}, as a user would. */
    public static void pulsar(Activity pantalla, String texto) {
        ArrayList<View> encontradas = new ArrayList<>();
        pantalla.getWindow().getDecorView().findViewsWithText(encontradas, texto, View.FIND_VIEWS_WITH_TEXT);
        for (View v : encontradas) {
            // findViewsWithText matches case-insensitive substrings, so the exact text is checked
            // here.
            if (texto.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("No hay \"" + texto + "\" en " + pantalla);
    }

    /** "Practicar una actividad" on the Menu, then the activity at position {@code p} of its list. */
    public static void practicar(Activity menu, int p) {
        pulsar(menu, "Practicar una actividad");
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0))
                .performItemClick(null, p, p);
    }

    /** The Menu as the user reaches it (Modalidad, "Sin tablero"), with its controller to bring it back to the front. */
    public static ActivityController<Menu> menu() {
        Modalidad inicio = iniciar();
        pulsar(inicio, "Sin tablero");
        // The Menu is built from the intent Modalidad started, so it gets the same extras.
        return Robolectric.buildActivity(Menu.class, shadowOf(inicio).getNextStartedActivity()).setup();
    }

    /** Starts the launcher activity as Android would, from the manifest's MAIN/LAUNCHER intent. */
    public static Modalidad iniciar() {
        prepararMedios();
        return Robolectric.buildActivity(Modalidad.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }
}
