/*
 * Visual memory exercise: a picture is shown alone, then hidden and replaced by five picture
 * buttons, one of which is the picture just seen. mostrar puts the seen picture on the model and
 * makes the buttons invisible. presentar replaces the base version: it waits two seconds before
 * drawing the buttons and calling abrirRespuestas. Until then abiertas stays false, so Revisar
 * ignores any answer while the picture is still up.
 */
package com.selronix.dislexia.Dislexia_Superficial;

import android.os.Handler;
import android.view.View;

import com.selronix.dislexia.Extras.EjercicioConOpciones;
import com.selronix.dislexia.R;

public class Memoria_Visual extends EjercicioConOpciones {

	private static final int[] dibujos = { R.drawable.gato, R.drawable.perro, R.drawable.leon,
			R.drawable.mono5, R.drawable.borrego, R.drawable.pelota, R.drawable.paleta,
			R.drawable.luna, R.drawable.abeja, R.drawable.arana };
	private static final String[] nombres = { "gato", "perro", "león", "mono", "borrego",
			"pelota", "paleta", "luna", "abeja", "araña" };
	// Dibujo de cada botón por reactivo; el que se vio es el del botón de la clave
	private static final int[][] orden = { { 2, 0, 1, 4, 3 }, { 6, 7, 9, 8, 5 },
			{ 8, 9, 7, 5, 6 }, { 0, 3, 2, 1, 4 }, { 5, 6, 7, 8, 9 } };
	private static final int[] claves = { 1, 4, 0, 3, 2 };

	public Memoria_Visual() {
		super(claves, 5, "Memoria visual");
	}

	// El dibujo se ve dos segundos; después se oculta y aparecen las opciones
	@Override
	protected void presentar(final int r) {
		mostrar(r);
		new Handler().postDelayed(() -> {
			// Clearing the model's background hides the picture. The key button carries that same
			// drawable; e.g. item 0 has key 1, and orden[0][1] = 0 is the cat.
			modelo.setBackground(null);
			for (int x = 0; x < opciones.length; x++) {
				opciones[x].setBackgroundResource(dibujos[orden[r][x]]);
				opciones[x].setVisibility(View.VISIBLE);
			}
			abrirRespuestas();
		}, 2000);
	}

	@Override
	protected void mostrar(int r) {
		modelo.setText("");
		modelo.setBackgroundResource(dibujos[orden[r][claves[r]]]);
		for (int x = 0; x < opciones.length; x++) {
			opciones[x].setText("");
			opciones[x].setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected String elegida(int r, int o) {
		return "vio " + nombres[orden[r][claves[r]]] + ", eligió " + nombres[orden[r][o]];
	}
}
