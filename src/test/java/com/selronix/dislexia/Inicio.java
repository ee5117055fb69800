/*
 * Resolves the launcher activity through the package manager instead of naming a class, then
 * builds it with that same intent after Anfitrion.prepararMedios. It idles the main looper, draws
 * the decor view into an ARGB bitmap and writes the bitmap as a PNG.
 */
package com.selronix.dislexia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as Android does: the activity the manifest's MAIN/LAUNCHER intent resolves to, with
 * the host's media set up, and writes a screenshot of the first screen to target/inicio.png.
 * Run it with: mvn -q test -Dtest=Inicio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Anfitrion.prepararMedios();
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> encontradas = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(lanzador, 0);
        // The first resolved activity is used, and a manifest with no launcher entry fails here on
        // get(0).
        Class<? extends Activity> clase = Class.forName(encontradas.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity inicio = Robolectric.buildActivity(clase, lanzador).setup().get();
        // Idling runs the work posted during setup before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View raiz = inicio.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // yields a 1 by 1 image.
        Bitmap imagen = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        // The target folder must already exist relative to the working directory;
        // try-with-resources closes the stream.
        try (FileOutputStream salida = new FileOutputStream("target/inicio.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla de inicio: " + clase.getSimpleName() + " -> target/inicio.png");
    }
}
