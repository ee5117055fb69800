/*
 * Left-right exercise: an arrow is shown and the child picks "Izquierda" or "Derecha". Each key
 * both chooses the arrow drawn and marks the correct button, so the arrow always agrees with its
 * answer.
 */
package com.selronix.dislexia.Dislexia_Profunda;

import com.selronix.dislexia.Extras.EjercicioConOpciones;

public class Lateralidad extends EjercicioConOpciones {

	private static final String[] flechas = { "←", "→" };
	private static final String[] lados = { "Izquierda", "Derecha" };
	// 0: la flecha apunta a la izquierda, 1: a la derecha
	private static final int[] claves = { 0, 1, 1, 0, 1 };

	public Lateralidad() {
		super(claves, 2, "Lateralidad");
	}

	@Override
	protected void mostrar(int r) {
		modelo.setText(flechas[claves[r]]);
		opciones[0].setText(lados[0]);
		opciones[1].setText(lados[1]);
	}

	@Override
	protected String elegida(int r, int o) {
		return flechas[claves[r]] + " : " + lados[o];
	}
}
