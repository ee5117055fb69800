/*
 * Colour-naming exercise: a colour's name is shown, and five blank buttons are painted with the
 * five colours in a per-item order. The correct button is the one at the key's position, because
 * its colour is the named one.
 */
package com.selronix.dislexia.Dislexia_Superficial;

import com.selronix.dislexia.Extras.EjercicioConOpciones;
import com.selronix.dislexia.R;

public class DistinciondeColores extends EjercicioConOpciones {

	private static final String[] nombres = { "blanco", "verde", "azul", "rosa", "morado" };
	private static final int[] colores = { R.color.Tblanco, R.color.Tverde, R.color.Tazul,
			R.color.Trosa, R.color.Tmorado };
	// Color de cada botón por reactivo; el nombrado es el del botón de la clave
	private static final int[][] orden = { { 3, 2, 0, 4, 1 }, { 0, 4, 3, 1, 2 },
			{ 4, 1, 2, 3, 0 }, { 2, 3, 1, 4, 0 }, { 1, 4, 3, 0, 2 } };
	private static final int[] claves = { 1, 3, 0, 4, 2 };

	public DistinciondeColores() {
		super(claves, 5, "Distinción de colores");
	}

	@Override
	protected void mostrar(int r) {
		// Example: item 0 has key 1 and orden[0][1] = 2, so "azul" is shown and button 1 is
		// painted with R.color.Tazul.
		modelo.setText(nombres[orden[r][claves[r]]]);
		for (int x = 0; x < opciones.length; x++) {
			opciones[x].setText("");
			opciones[x].setBackgroundColor(getResources().getColor(colores[orden[r][x]]));
		}
	}

	@Override
	protected String elegida(int r, int o) {
		return nombres[orden[r][claves[r]]] + ": eligió " + nombres[orden[r][o]];
	}
}
