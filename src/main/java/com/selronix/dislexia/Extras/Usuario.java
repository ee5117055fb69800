/*
 * Holds a person's name parts, age, sex and three integer options, with a setter and a getter for
 * each. getNombreCompleto and getDatos join these fields into display text.
 */
package com.selronix.dislexia.Extras;

public class Usuario {
    private String Nombre="";
    private String Ap="";
    private String Am="";
    private String Sexo="";
    private int Edad=0;
    private int idioma=0;
    private int lenguaMaterna=0;
    private int problemas=0;
    /**
     * True only when the five-argument constructor is used; no setter changes it, so estaCompleto
     * stays false for objects that are built empty and filled later.
     */
    private boolean completo=false;

    public Usuario(){}
    public Usuario(String nombre,String ap,String am,int edad,String sexo){
        Nombre=nombre;
        Ap=ap;
        Am=am;
        Edad=edad;
        Sexo=sexo;
        completo=true;
    }

    public void setNombreCompleto(String nombre,String ap,String am){
        Nombre=nombre;
        Ap=ap;
        Am=am;
    }

    public void setNombre(String nombre){
        Nombre=nombre;
    }
    public void setAp(String ap){
        Ap=ap;
    }
    public void setAm(String am){
        Am=am;
    }

    public void setSexo(String sexo){
        Sexo=sexo;
    }

    public void setEdad(int edad){
        Edad=edad;
    }

    public void setLenguaMaterna(int opc){
        lenguaMaterna=opc;
    }

    public void setIdioma(int opc){
        idioma=opc;
    }
    public void setProblemas(int opc){
        problemas=opc;
    }

    public String getNombreCompleto(){
        return Nombre+" "+Ap+" "+Am;
    }
    public String getDatos(){
        // Builds three lines: full name, age followed by "años", and sex, each ending with a
        // newline.
        String Datos="Nombre: "+Nombre+" "+Ap+" "+Am+"\n";
        Datos+="Edad: "+Edad+" años\n";
        Datos+="Sexo: "+Sexo+"\n";
        return Datos;
    }

    public String getSexo(){
        return Sexo;
    }

    public int getEdad(){
        return Edad;
    }

    public String getNombre(){
        return Nombre;
    }

    public String getAp(){
        return Ap;
    }

    public String getAm(){
        return Am;
    }

    public int getLenguaMaterna(){return lenguaMaterna;}
    public int getIdioma(){return idioma;}
    public int getProblemas(){return problemas;}
    public boolean estaCompleto(){return completo;}
}
