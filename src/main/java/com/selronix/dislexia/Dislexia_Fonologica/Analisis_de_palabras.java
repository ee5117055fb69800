/*
 * Syllable-counting exercise: each word is shown with buttons "1" to "5", and the button whose
 * number equals the word's syllable count is correct.
 */
package com.selronix.dislexia.Dislexia_Fonologica;

import com.selronix.dislexia.Extras.EjercicioConOpciones;

public class Analisis_de_palabras extends EjercicioConOpciones {

	private static final String[] palabras = { "pelota", "pez", "hipopótamo", "luna", "elefante" };
	// Sílabas - 1 de cada palabra: el botón "1".."5" correcto
	private static final int[] claves = { 2, 0, 4, 1, 3 };

	public Analisis_de_palabras() {
		super(claves, 5, "Análisis de palabras");
	}

	@Override
	protected void mostrar(int r) {
		modelo.setText(palabras[r] + "\n¿Cuántas sílabas tiene?");
		for (int x = 0; x < opciones.length; x++)
			opciones[x].setText(String.valueOf(x + 1));
	}

	@Override
	protected String elegida(int r, int o) {
		// Option o stands for o + 1 syllables, so button 0 gives the singular, e.g. "pez: 1
		// sílaba".
		return palabras[r] + ": " + (o + 1) + (o == 0 ? " sílaba" : " sílabas");
	}
}
