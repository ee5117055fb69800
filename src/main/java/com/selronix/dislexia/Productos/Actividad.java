package com.selronix.dislexia.Productos;

public class Actividad {
	
	/**
	 * The name, time and additional data stay null until they are set. The getters return them
	 * unchanged.
	 */
	private String nombre = null;
	private int    reactivos = 0;
	private int    correctas = 0;
	private String tiempo = null;
	private String datos_adicionales = null;
	
	/**
	 * Contruye un objeto de la clase actividad
	 * @param nombre: Nombre de la actividad que se está evaluando
	 */
	public Actividad(String nombre) {
		
		this.nombre = nombre;
		
	}
	
	
	/**
	 * Define el nombre de la actividad
	 * @param nombre: El nombre de la actividad que se está evaluando
	 */
	public void guardar_nombre(String nombre) {
		
		this.nombre = nombre;
		
	}
	
	
	/**
	 * Guarda la informacion acerca de el número reactivos en un ejercicio
	 * @param reactivos: el número total de reactivos mostrados
	 */
	public void guardar_reactivos(int reactivos) {
		
		this.reactivos = reactivos;
		
	}
	
	/**
	 * Guarda información adicional sobre la actividad
	 * @param datos_adicionales: comentarios adicionales sobre la actividad 
	 */
	public void guardar_adicionales(String datos_adicionales) {
		
		this.datos_adicionales = datos_adicionales;
		
	}
	
	
	/**
	 * Guarda el tiempo agregado
	 * @param tiempo: tiempo de realización
	 */
	public void guardar_tiempo(String tiempo) {
		
		this.tiempo = tiempo;
		
	}
	
	
	/**
	 * Guarda información acerca del número de respuesntas correctas
	 * @param correctas: el número de respuestas correctas en el ejercicio a evaluar
	 */
	public void guardar_correctas(int correctas) {
		
		this.correctas = correctas;
		
	}
	
	
	public String obtener_nombre(){
		
		return nombre;
		
	}

	
	public int obtener_reactivos() {
		
		return reactivos;
		
	}
	
	
	public String obtener_tiempo() {
		
		return tiempo;
		
	}
	
	
	public String obtener_adicionales() {
		
		return datos_adicionales;
		
	}
	
	
	public int obtener_correctas() {
		
		return correctas;
		
	}
	
	
	/**
	 * Número de reactivos no contestados correctamente
	 */
	public int obtener_incorrectas() {
		
		// The result is negative whenever correctas exceeds reactivos, since neither setter checks
		// the other value. Before any setter is called, both counts are 0 and the result is 0.
		return reactivos-correctas;
		
	}
	

}
