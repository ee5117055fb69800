package com.selronix.dislexia.Productos;

/**
 * Esta clase representa el reporte que se mostrara al estudiante ya sea en relación a una
 * actividad o un grupo de ellas
 */

public class Informe {
	
	/**
	 * The two constants name the report scope: one activity or a group of activities.
	 */
	public static final String INDIVIDUAL = "parcial";
	public static final String COMPLETO = "completo";

}
