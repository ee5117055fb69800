/*
 * Word-discrimination exercise of ten items, stored as two activities. For items 0 to 4 the model
 * shows the key's word and the child finds its copy among look-alikes. For items 5 to 9 the model
 * asks which word is different, and the key marks the single odd one.
 */
package com.selronix.dislexia.Dislexia_Superficial;

import com.selronix.dislexia.Extras.EjercicioConOpciones;

public class SemejanzasyDiferencias extends EjercicioConOpciones {

	// Semejanzas (0..4): el modelo es la palabra de la clave; Diferencias (5..9): la clave es la distinta
	private static final String[][] palabras = {
			{ "bado", "dabo", "dado", "babo", "daqo" },
			{ "pato", "bato", "qato", "dato", "pado" },
			{ "doda", "bopa", "boba", "poda", "boda" },
			{ "bide", "pibe", "qide", "pide", "dide" },
			{ "pueda", "queda", "queba", "bueda", "queqa" },
			{ "dedo", "dedo", "debo", "dedo", "dedo" },
			{ "pipa", "pipa", "pipa", "pipa", "piqa" },
			{ "dota", "bota", "bota", "bota", "bota" },
			{ "pude", "pude", "pude", "qude", "pude" },
			{ "bebe", "bede", "bebe", "bebe", "bebe" } };
	private static final int[] claves = { 2, 0, 4, 3, 1, 2, 4, 0, 3, 1 };

	public SemejanzasyDiferencias() {
		// With two names and ten keys, terminar records items 0-4 under "Semejanzas" and items 5-9
		// under "Diferencias", five reactivos each.
		super(claves, 5, "Semejanzas", "Diferencias");
	}

	@Override
	protected void mostrar(int r) {
		modelo.setText(r < 5 ? palabras[r][claves[r]] : "¿Cuál es diferente?");
		for (int x = 0; x < opciones.length; x++)
			opciones[x].setText(palabras[r][x]);
	}

	@Override
	protected String elegida(int r, int o) {
		return palabras[r][o];
	}
}
