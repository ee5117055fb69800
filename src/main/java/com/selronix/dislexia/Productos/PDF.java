/*
 * Builds a PDF report of one user's dyslexia pre-diagnosis results with iText and shares it
 * through an Android chooser. The constructor loads the diagnostics from Control and sets up fonts
 * in static fields, so it must run before crearpdf, which is given the path that
 * crearDirectorioynombre returns. crearpdf writes in a fixed order: metadata, a title block with
 * the user's data, a four-level colour legend, then agregarcontenido. agregarcontenido places the
 * logo and draws one results table per diagnostic by moving the static puntero index, then adds
 * per-activity notes and a closing note. The builder methods are static and read that shared
 * state, so constructing a second PDF replaces the data every instance uses.
 */
package com.selronix.dislexia.Productos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.selronix.dislexia.Extras.Control;
import com.selronix.dislexia.Extras.Diagnostico;
import com.selronix.dislexia.Extras.Usuario;
import com.selronix.dislexia.R;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * All report state lives in static fields filled by the constructor; compartirpdf is the only
 * public step that uses none of it.
 */
public class PDF {

    /**
     * Value of obtener_id checked when there are at most two diagnostics: this id gets the
     * visual-style table, and any other id gets the phonological-style table.
     */
    private static final int SUPERFICIAL = 1;
    /**
     * Subfolder inside the NOMBRE_ARCHIVO folder; both names are joined under external storage in
     * crearDirectorioynombre.
     */
    private static final String INFORMES = "Informes";
    private static final String NOMBRE_ARCHIVO = "Deslixate";

    private static String TITULO = "Informe del pre diagnóstico de la dislexia";
    private static Context context;
    private static Usuario usuario;
    /**
     * Its size picks the layout in agregarcontenido: more than two entries draw three tables,
     * otherwise only element 0 is drawn. An empty list makes get(0) throw inside crearpdf, which
     * then returns false.
     */
    private static ArrayList<Diagnostico> diagnosticos = new ArrayList<>();
    /**
     * Index of the diagnostic that dislexia_fonologica and dislexia_visual read; they take no
     * index argument, so it must be set before each call.
     */
    private static int puntero = 0;
    /**
     * A relative path, which File.getAbsolutePath resolves against the process working directory.
     */
    private static File fontFile = new File("assets/font/UnBatangBold.ttf");
    /**
     * Built with IDENTITY_H and embedded so that accented Spanish text such as "diagnóstico"
     * renders with the same glyphs in any viewer.
     */
    private static BaseFont unicode;
    private static Font catFont, subFont, smallBold, smallFont, subrayado, leyenda;
    /**
     * Background colour per grade 0..3, running from green through lime and yellow to red, in the
     * same order as the legend images in agregarSemaforo. A grade outside 0..3 throws
     * ArrayIndexOutOfBoundsException, which crearpdf catches and reports as false.
     */
    private static BaseColor[] semaforo =  new BaseColor[]{new BaseColor(0, 255, 0),new BaseColor(200, 250, 60),
                    new BaseColor(255, 255, 0),new BaseColor(255, 0, 0)};

    /**
     * BaseFont.createFont throws if the font cannot be read, so a constructed instance always has
     * all six fonts set.
     */
    public PDF(Context elcontext, Usuario elUsuario) throws IOException, DocumentException {
        // The application context is kept, so the static field does not hold the screen.
        context = elcontext.getApplicationContext();
        usuario = elUsuario;
        // The diagnostics are read only here, so the constructor must run after the tests have
        // produced their results.
        diagnosticos = Control.obtener_diagnosticos();
        unicode = BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        catFont = new Font(unicode, 20, Font.BOLD, BaseColor.BLACK);
        subFont = new Font(unicode, 16, Font.BOLD, BaseColor.BLACK);
        smallBold = new Font(unicode, 12, Font.BOLD, BaseColor.BLACK);
        smallFont = new Font(unicode, 12, Font.NORMAL, BaseColor.BLACK);
        subrayado = new Font(unicode, 12, Font.BOLD | Font.UNDERLINE, BaseColor.BLACK);
        leyenda = new Font(unicode, 10, Font.NORMAL, BaseColor.BLACK);
    }

    /**
     * Returns true only when the whole document was written and the file exists afterwards. An
     * empty path returns false without touching the disk. Any exception, such as a null path, an
     * unreadable image or a bad grade index, is printed and also yields false.
     */
    public boolean crearpdf(String ruta){
        boolean resp = false;
        FileOutputStream salida = null;
        try {
            if (ruta.length() > 0) {
                Document document = new Document();
                salida = new FileOutputStream(ruta);
                // The writer must be attached before open() so that everything added afterwards is
                // written into salida.
                PdfWriter.getInstance(document, salida);
                document.open();
                agregar_metadatos(document);
                agregartitulo(document);
                // The legend gets its own paragraph so it sits between the general data and the
                // results tables.
                Paragraph paragraph = new Paragraph();
                agregarSemaforo(paragraph);
                document.add(paragraph);
                agregarcontenido(document);
                document.close();
                // Existence is checked only after close(), so the toast appears when a run
                // finished without an exception but still produced no file.
                if(new File(ruta).exists())
                    resp = true;
                else
                    Toast.makeText(context, "No se guardó el informe", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            // An exception before document.close() would otherwise leave the file open.
            try {
                if (salida != null) salida.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    // crear el directorio para guardar los pdf
    public String crearDirectorioynombre(){
        // Creates the external-storage folder Deslixate and then its subfolder Informes. The
        // parent is made first because mkdir does not create missing parents. Returns the full
        // path of the fixed report file name inside them.
        String nombre_archivo = "Resultado del pre diagnóstico de la dislexia.pdf", nombre="";
        String directorio = Environment.getExternalStorageDirectory().toString();
        File direccion_pdf = new File(directorio + File.separator + NOMBRE_ARCHIVO);
        try {
            if(!direccion_pdf.exists())
                direccion_pdf.mkdir();
            File subdireccion_pdf = new File(direccion_pdf.getPath() + File.separator + INFORMES);
            if(!subdireccion_pdf.exists())
                subdireccion_pdf.mkdir();
            nombre = Environment.getExternalStorageDirectory() + File.separator + NOMBRE_ARCHIVO + File.separator + INFORMES + File.separator + nombre_archivo;
            File outputFile = new File(nombre);
            // Deleting an existing report means each new report replaces the previous one at the
            // same path.
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
        catch (ActivityNotFoundException e) {
            // If this handler runs before nombre is assigned, the empty string is returned and
            // crearpdf then writes nothing.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return nombre;
    }

    private static void agregar_metadatos(Document document) {
        // Title, subject, author and creator go into the PDF's document information, which readers
        // show in their properties view.
        document.addTitle("Informe");
        document.addSubject("Pre diagnóstico de la dislexia");
        document.addAuthor("Example Studio");
        document.addCreator("Deslixate");
    }

    //encabezado con los datos generales
    private static void agregartitulo(Document document) throws DocumentException {
        // A centred 20 pt title, then a block that reads blank line, subheading, blank line,
        // timestamp, name, age and sex, and a closing blank line. usuario must already be set by
        // the constructor.
        Paragraph preface = new Paragraph(TITULO, catFont);
        // center
        preface.setAlignment(Element.ALIGN_CENTER);
        document.add(preface);
        Paragraph parrafo = new Paragraph();
        saltodelinea(parrafo, 1);
        parrafo.add(new Paragraph("Datos generales", subFont));
        saltodelinea(parrafo, 1);
        parrafo.add(new Paragraph("Fecha y hora: "+ fechayhora(), smallFont));
        parrafo.add(new Paragraph("Nombre: "+usuario.getNombreCompleto(), smallFont));
        parrafo.add(new Paragraph("Edad: "+usuario.getEdad()+" años", smallFont));
        parrafo.add(new Paragraph("Sexo: "+usuario.getSexo(), smallFont));
        saltodelinea(parrafo, 1);
        document.add(parrafo);
    }

    //funcion que agrega un salto de linea
    private static void saltodelinea(Paragraph paragraph, int number) {
        // Each blank line is a paragraph holding a single space; a count of 0 adds nothing.
        for (int i = 0; i < number; i++)
            paragraph.add(new Paragraph(" "));
    }

    //funcion que obtiene la fecha y hora del sistema
    private static String fechayhora(){
        // hh together with the a marker gives a 12-hour clock: 14:05 prints as 02:05 followed by
        // the AM/PM marker of the default locale.
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy / hh:mm a");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return formato.format(calendar.getTime());
    }

    //agrega el contenido
    private static void agregarcontenido(Document document) throws DocumentException {
        // The logo is added first. Because it uses an absolute position, it does not push the
        // tables below it down the page.
        agregarlogo(document);
        puntero=0;
        // With more than two diagnostics, three sections appear in a fixed order. Index 0 uses the
        // phonological layout and index 1 the visual layout. After a page break, index 2 uses the
        // phonological layout again. puntero is advanced between sections because the section
        // methods read it.
        if (diagnosticos.size()>2){
            Paragraph paragraph = new Paragraph();
            dislexia_fonologica(paragraph);
            document.add(paragraph);
            puntero++;
            Paragraph paragraph2 = new Paragraph();
            saltodelinea(paragraph2,2);
            dislexia_visual(paragraph2);
            document.add(paragraph2);
            puntero++;
            // The third table starts on a fresh page; the two blank lines that follow add space
            // below the top of that page.
            document.newPage();
            Paragraph paragraph3 = new Paragraph();
            saltodelinea(paragraph3,2);
            dislexia_fonologica(paragraph3);
            document.add(paragraph3);
            adicionales(document);
            agregarnota(document);
        }else {
            // With one or two diagnostics, only element 0 gets a table, and its id picks the
            // layout. adicionales still walks every diagnostic.
            if(diagnosticos.get(0).obtener_id()==SUPERFICIAL){//Dislexia superficial
                Paragraph paragraph2 = new Paragraph();
                dislexia_visual(paragraph2);
                document.add(paragraph2);
                adicionales(document);
                agregarnota(document);

            }else{//Dislexia fonológica
                Paragraph paragraph1 = new Paragraph();
                dislexia_fonologica(paragraph1);
                document.add(paragraph1);
                adicionales(document);
                agregarnota(document);
            }
        }
    }

    //funcion con la información de la evaluación de la dislexia Fonologica
    private static void dislexia_fonologica(Paragraph tableSection) throws DocumentException {
        // Handles any number of activities, one row each. The header and data tables all use five
        // equal widths, so their columns line up.
        ArrayList<Actividad> actividades = diagnosticos.get(puntero).obtener_actividades();
        System.out.println("Número de ejercicios = " + actividades.size());
        // A one-column banner across the full width holding the diagnostic's name.
        PdfPTable tabla = new PdfPTable(1);
        tabla.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Phrase(diagnosticos.get(puntero).obtener_dislexia(), smallBold));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla.addCell(cell);
        tableSection.add(tabla);
        //tabla de títulos
        PdfPTable tabla1 = new PdfPTable(5);
        tabla1.setWidths(new float[]{100, 100, 100, 100, 100});
        tabla1.setWidthPercentage(100);
        PdfPCell cell2 = new PdfPCell(new Phrase("", smallBold));
        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla1.addCell(cell2);
        PdfPCell cell4 = new PdfPCell(new Phrase("Reactivos", smallBold));
        cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla1.addCell(cell4);
        PdfPCell cell6 = new PdfPCell(new Phrase("Correctas", smallBold));
        cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla1.addCell(cell6);
        PdfPCell cell8 = new PdfPCell(new Phrase("Incorrectas", smallBold));
        cell8.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla1.addCell(cell8);
        PdfPCell cell10 = new PdfPCell(new Phrase("Tiempo", smallBold));
        cell10.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla1.addCell(cell10);
        tableSection.add(tabla1);
        for(int x=0;x<actividades.size();x++) {
            // Each activity row is its own five-column table. Identical widths make the rows read
            // as one grid.
            PdfPTable tabla2 = new PdfPTable(5);
            tabla2.setWidths(new float[]{100, 100, 100, 100, 100});
            tabla2.setWidthPercentage(100);
            PdfPCell cell12 = new PdfPCell(new Phrase(actividades.get(x).obtener_nombre(), smallBold));
            cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell12);
            PdfPCell cell14 = new PdfPCell(new Phrase(String.valueOf(actividades.get(x).obtener_reactivos()), smallBold));
            cell14.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell14);
            PdfPCell cell16 = new PdfPCell(new Phrase(String.valueOf(actividades.get(x).obtener_correctas()), smallBold));
            cell16.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell16);
            PdfPCell cell18 = new PdfPCell(new Phrase(String.valueOf(actividades.get(x).obtener_incorrectas()), smallBold));
            cell18.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell18);
            PdfPCell cell20 = new PdfPCell(new Phrase(actividades.get(x).obtener_tiempo() + " min.", smallBold));
            cell20.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla2.addCell(cell20);
            tableSection.add(tabla2);
        }
        // The totals come from the diagnostic's own getters; the rows above are not summed here.
        PdfPTable tabla2 = new PdfPTable(5);
        tabla2.setWidths(new float[]{100, 100, 100, 100, 100});
        tabla2.setWidthPercentage(100);
        PdfPCell cell12 = new PdfPCell(new Phrase("Total", smallBold));
        cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell12);
        PdfPCell cell14 = new PdfPCell(new Phrase(String.valueOf(diagnosticos.get(puntero).obtener_reactivos()), smallBold));
        cell14.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell14);
        PdfPCell cell16 = new PdfPCell(new Phrase(String.valueOf(diagnosticos.get(puntero).obtener_correctas()), smallBold));
        cell16.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell16);
        PdfPCell cell18 = new PdfPCell(new Phrase(String.valueOf(diagnosticos.get(puntero).obtener_incorrectas()), smallBold));
        cell18.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell18);
        PdfPCell cell20 = new PdfPCell(new Phrase(diagnosticos.get(puntero).obtener_tiempo() + " min.", smallBold));
        cell20.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell20);
        tableSection.add(tabla2);

        // A three-column risk strip at 80% width. Widths of 200:100:100 give the risk text half of
        // it, and the grade and the colour box a quarter each.
        PdfPTable tabla3 = new PdfPTable(3);
        tabla3.setWidths(new float[]{200, 100, 100});
        tabla3.setWidthPercentage(80);
        PdfPCell cell22 = new PdfPCell(new Phrase("Riesgo de dislexia: " + diagnosticos.get(puntero).obtener_riezgo_dislexia(), smallBold));
        cell22.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla3.addCell(cell22);
        PdfPCell cell24 = new PdfPCell(new Phrase("Grado: " + diagnosticos.get(puntero).obtenerGrado(), smallBold));
        cell24.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla3.addCell(cell24);
        PdfPCell cell26 = new PdfPCell(new Phrase("", smallBold));
        cell26.setHorizontalAlignment(Element.ALIGN_CENTER);
        // The empty third cell shows only a colour, chosen from semaforo by grade. For example,
        // grade 3 paints it red.
        cell26.setBackgroundColor(semaforo[diagnosticos.get(puntero).obtenerGrado()]);
        tabla3.addCell(cell26);
        tableSection.add(tabla3);
    }

    //información de la evaluación de la dislexia visual
    private static void dislexia_visual(Paragraph tableSection) throws DocumentException {
        // Needs at least four activities, indices 0 to 3. Activities 0 and 1 share one combined
        // row and activities 2 and 3 get ordinary rows. With fewer than four, get throws and
        // crearpdf returns false.
        ArrayList<Actividad> actividades = diagnosticos.get(puntero).obtener_actividades();
        PdfPTable tabla = new PdfPTable(1);
        tabla.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Phrase(diagnosticos.get(puntero).obtener_dislexia(), smallBold));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla.addCell(cell);
        tableSection.add(tabla);
        PdfPTable tabla1 = new PdfPTable(5);
        // A wider first column, 140, for the activity names. The widths sum to 520.
        tabla1.setWidths(new float[]{140, 100, 100, 100, 80});
        tabla1.setWidthPercentage(100);
        PdfPCell cell2 = new PdfPCell(new Phrase("", smallBold));
        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla1.addCell(cell2);
        PdfPCell cell4 = new PdfPCell(new Phrase("Reactivos", smallBold));
        cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla1.addCell(cell4);
        PdfPCell cell6 = new PdfPCell(new Phrase("Correctas", smallBold));
        cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla1.addCell(cell6);
        PdfPCell cell8 = new PdfPCell(new Phrase("Incorrectas", smallBold));
        cell8.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla1.addCell(cell8);
        PdfPCell cell10 = new PdfPCell(new Phrase("Tiempo", smallBold));
        cell10.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla1.addCell(cell10);
        tableSection.add(tabla1);
        // Nine columns whose widths pair up as 70+70, 50+50, 50+50, 50+50 and 80. These add up to
        // the header's 140, 100, 100, 100 and 80, so each pair of values for activities 0 and 1
        // sits under one heading. For example, both item counts fall under "Reactivos".
        PdfPTable tabla2 = new PdfPTable(9);
        tabla2.setWidths(new float[]{70, 70, 50, 50, 50, 50, 50, 50, 80});
        tabla2.setWidthPercentage(100);
        PdfPCell cell12 = new PdfPCell(new Phrase("Semejanzas", smallBold));
        cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell12);
        PdfPCell cell14 = new PdfPCell(new Phrase("Diferencias", smallBold));
        cell14.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell14);
        PdfPCell cell16 = new PdfPCell(new Phrase(String.valueOf(actividades.get(0).obtener_reactivos()), smallBold));
        cell16.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell16);
        PdfPCell cell18 = new PdfPCell(new Phrase(String.valueOf(actividades.get(1).obtener_reactivos()), smallBold));
        cell18.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell18);
        PdfPCell cell20 = new PdfPCell(new Phrase(String.valueOf(actividades.get(0).obtener_correctas()), smallBold));
        cell20.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell20);
        PdfPCell cell22 = new PdfPCell(new Phrase(String.valueOf(actividades.get(1).obtener_correctas()), smallBold));
        cell22.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell22);
        PdfPCell cell24 = new PdfPCell(new Phrase(String.valueOf(actividades.get(0).obtener_incorrectas()), smallBold));
        cell24.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell24);
        PdfPCell cell26 = new PdfPCell(new Phrase(String.valueOf(actividades.get(1).obtener_incorrectas()), smallBold));
        cell26.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell26);
        // The time cell of the combined row shows only activity 1's time.
        PdfPCell cell28 = new PdfPCell(new Phrase(actividades.get(1).obtener_tiempo()+" min.", smallBold));
        cell28.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla2.addCell(cell28);
        tableSection.add(tabla2);
        // Activities 2 and 3 get standard rows. Activities past index 3 are not shown in this
        // table, though adicionales still prints their notes.
        for(int x=2;x<=3;x++){
            PdfPTable tabla3 = new PdfPTable(5);
            tabla3.setWidths(new float[]{140, 100, 100, 100, 80});
            tabla3.setWidthPercentage(100);
            PdfPCell cell30 = new PdfPCell(new Phrase(actividades.get(x).obtener_nombre(), smallBold));
            cell30.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla3.addCell(cell30);
            PdfPCell cell32 = new PdfPCell(new Phrase(String.valueOf(actividades.get(x).obtener_reactivos()), smallBold));
            cell32.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla3.addCell(cell32);
            System.out.println("Reactivos "+String.valueOf(actividades.get(x).obtener_reactivos()));
            PdfPCell cell34 = new PdfPCell(new Phrase(String.valueOf(actividades.get(x).obtener_correctas()), smallBold));
            cell34.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla3.addCell(cell34);
            System.out.println("Correctas "+String.valueOf(actividades.get(x).obtener_correctas()));
            PdfPCell cell36 = new PdfPCell(new Phrase(String.valueOf(actividades.get(x).obtener_incorrectas()), smallBold));
            cell36.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla3.addCell(cell36);
            System.out.println("Incorrectas "+String.valueOf(actividades.get(x).obtener_incorrectas()));
            PdfPCell cell38 = new PdfPCell(new Phrase(actividades.get(x).obtener_tiempo()+" min.", smallBold));
            cell38.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla3.addCell(cell38);
            tableSection.add(tabla3);
        }
        // The totals row again comes from the diagnostic, not from the rows above.
        PdfPTable tabla3 = new PdfPTable(5);
        tabla3.setWidths(new float[]{140, 100, 100, 100, 80});
        tabla3.setWidthPercentage(100);
        PdfPCell cell30 = new PdfPCell(new Phrase("Total", smallBold));
        cell30.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla3.addCell(cell30);
        PdfPCell cell32 = new PdfPCell(new Phrase(String.valueOf(diagnosticos.get(puntero).obtener_reactivos()), smallBold));
        cell32.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla3.addCell(cell32);
        PdfPCell cell34 = new PdfPCell(new Phrase(String.valueOf(diagnosticos.get(puntero).obtener_correctas()), smallBold));
        cell34.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla3.addCell(cell34);
        PdfPCell cell36 = new PdfPCell(new Phrase(String.valueOf(diagnosticos.get(puntero).obtener_incorrectas()), smallBold));
        cell36.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla3.addCell(cell36);
        PdfPCell cell38 = new PdfPCell(new Phrase(diagnosticos.get(puntero).obtener_tiempo() + " min.", smallBold));
        cell38.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla3.addCell(cell38);
        tableSection.add(tabla3);
        // Same risk strip as in the phonological layout, with 200:100:100 widths at 80% and a
        // grade-coloured third cell.
        PdfPTable tabla4 = new PdfPTable(3);
        tabla4.setWidths(new float[]{200, 100, 100});
        tabla4.setWidthPercentage(80);
        PdfPCell cell40 = new PdfPCell(new Phrase("Riezgo de dislexia: "+diagnosticos.get(puntero).obtener_riezgo_dislexia(), smallBold));
        cell40.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla4.addCell(cell40);
        PdfPCell cell42 = new PdfPCell(new Phrase("Grado: "+diagnosticos.get(puntero).obtenerGrado(), smallBold));
        cell42.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla4.addCell(cell42);
        PdfPCell cell44 = new PdfPCell(new Phrase("", smallBold));
        cell44.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell44.setBackgroundColor(semaforo[diagnosticos.get(puntero).obtenerGrado()]);
        tabla4.addCell(cell44);
        tableSection.add(tabla4);
    }

    /**
     * Prints, for every diagnostic in list order, each activity whose obtener_adicionales is not
     * null. Each one shows the activity name in underlined bold and then its text. How many blank
     * lines follow depends on the diagnostic index and the activity index.
     */
    private static void adicionales(Document document) throws DocumentException {
        Paragraph salto = new Paragraph();
        // A report with a single "Dislexia profunda" diagnostic gets one extra blank line before
        // the heading.
        if(diagnosticos.size()==1 && diagnosticos.get(0).obtener_dislexia().equals("Dislexia profunda")) {
            saltodelinea(salto, 1);
            document.add(salto);
        }
        Paragraph preface = new Paragraph("Datos adicionales", subFont);
        saltodelinea(preface, 1);
        preface.setAlignment(Element.ALIGN_LEFT);
        document.add(preface);
        Paragraph parrafo = new Paragraph();
        for(int diag = 0; diag< diagnosticos.size(); diag++){
            ArrayList<Actividad> actividades = diagnosticos.get(diag).obtener_actividades();
            for (int x = 0; x < actividades.size(); x++) {
                // Every activity of the second diagnostic adds a blank line first, including
                // activities with no notes, which are otherwise skipped.
                if(diag==1)
                    saltodelinea(parrafo, 1);
                if (actividades.get(x).obtener_adicionales() != null) {
                    parrafo.add(new Paragraph(actividades.get(x).obtener_nombre(), subrayado));
                    parrafo.add(new Paragraph(actividades.get(x).obtener_adicionales(), smallFont));
                    System.out.println(actividades.get(x).obtener_nombre()+", diagnostico = "+diag+", actividad = "+x);
                    // Spacing after a printed note. With a single diagnostic, "Dislexia profunda"
                    // puts two lines after activity 1 and one after the rest. Other single types
                    // put one line between notes and none after the last activity.
                    if(diagnosticos.size()==1){
                        if(diagnosticos.get(diag).obtener_dislexia().equals("Dislexia profunda")){
                            if(x==1)
                                saltodelinea(parrafo, 2);
                            else
                                saltodelinea(parrafo, 1);
                        }else {
                            if (x != actividades.size()-1)
                                saltodelinea(parrafo, 1);
                        }
                    }else if(diag==1){
                        // Second diagnostic: two lines after activity 3 and one after the others.
                        if(x==3)
                            saltodelinea(parrafo, 2);
                        else
                            saltodelinea(parrafo, 1);
                    }else if(diag==2){
                        // Third diagnostic: four lines after activity 0 and one after the others.
                        // The first diagnostic of a multi-diagnostic report gets one line each.
                        if(x==0)
                            saltodelinea(parrafo, 4);
                        else
                            saltodelinea(parrafo, 1);
                    }else
                        saltodelinea(parrafo, 1);
                }
            }
        }
        document.add(parrafo);
    }

    //compartir pdf
    public void compartirpdf(Context context, ArrayList<Uri> archivos){
        // Uses the context passed in, not the static application context; starting an activity
        // from an application context would require FLAG_ACTIVITY_NEW_TASK. ACTION_SEND_MULTIPLE
        // lets several files go in one share.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Resultado del pre diagnóstico de la dislexia");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "¡Gracias por utilizar \"pre diagnóstico de la dislexia\", seguimos trabajando para ti!");
        // EXTRA_STREAM takes the list of URIs, which is what receivers of ACTION_SEND_MULTIPLE
        // read.
        emailIntent.putParcelableArrayListExtra (Intent.EXTRA_STREAM, archivos);
        // All URIs are sent under this one MIME type, so the chooser offers apps that accept PDF
        // files.
        emailIntent.setType("application/pdf");
        // createChooser shows the app picker on every call instead of using a remembered default.
        context.startActivity(Intent.createChooser(emailIntent, "Compartir con:"));
    }

    //agregar logo en la esquina superior derecha
    private static void agregarlogo(Document document) {
        // The asset is decoded to a Bitmap and re-encoded as PNG bytes, which Image.getInstance
        // accepts. It is scaled to 25% and placed at 500, 745 points from the bottom-left corner.
        // On iText's default A4 page of 595 by 842 points, that is near the top-right corner.
        Bitmap bmp = null;
        try {
            // A missing logo asset throws IOException, which is ignored, so the report is still
            // produced without the logo.
            InputStream ims = context.getAssets().open("deslixate_logo.png");
            // decodeStream returns null for data it cannot decode. compress on that null throws
            // NullPointerException, which is not caught here and makes crearpdf return false.
            bmp = BitmapFactory.decodeStream(ims);
            ims.close();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image image = Image.getInstance(stream.toByteArray());
            image.scalePercent(25f);
            image.setAbsolutePosition(500f, 745f);
            document.add(image);
        } catch (IOException ex) {
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    //funcion que agrega el semaforo al documento
    private static void agregarSemaforo(Paragraph paragraph) throws DocumentException {
        // The image names and texts are parallel arrays indexed by grade 0..3, in the same order
        // as the semaforo colour field, so legend row x explains grade x.
        String semaforo[] = new String[]{"verde.png","verde_limon.png","amarillo.png","rojo.png"};
        String indicador[]= new String[]{"Tu desempeño fue sobresaliente, no hay indicios de presentar riesgo de dislexia.",
        "No hay elementos que indiquen riesgo de dislexia.",
        "No hay señales de presentar riesgo de dislexia, sin embargo se recomienda acudir con un especialista.",
        "Existe la posibilidad de estar en riesgo de presentar algún tipo de dislexia, se recomienda acudir con un especialista."};

        PdfPTable tabla = new PdfPTable(1);
        tabla.setWidthPercentage(70);
        PdfPCell cell = new PdfPCell(new Phrase("Semáforo", smallBold));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tabla.addCell(cell);
        paragraph.add(tabla);
        // Header row first, then one two-column table per grade, all at 70% width so the rows
        // stack into a single box.
        for(int x=0;x<=3;x++) {
            PdfPTable tabla1 = new PdfPTable(2);
            // A 10:100 width ratio keeps the icon column narrow. PdfPCell(img, true) scales the
            // image to fit that cell.
            tabla1.setWidths(new float[]{10, 100});
            tabla1.setWidthPercentage(70);
            Image img = obtenerImagen(semaforo[x]);
            PdfPCell cell2 = new PdfPCell(img, true);
            tabla1.addCell(cell2);
            PdfPCell cell4 = new PdfPCell(new Phrase(indicador[x], smallFont));
            cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tabla1.addCell(cell4);
            paragraph.add(tabla1);
        }
    }

    //funcion que convierte las imagenes de la carpeta assets a un objeto tipo imagen
    private static Image obtenerImagen(String ruta){
        // Converts an asset image into an iText Image by the same Bitmap-to-PNG-bytes route as
        // agregarlogo. It returns null when Image.getInstance fails.
        InputStream ims = null;
        try {
            ims = context.getAssets().open(ruta);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bmp = BitmapFactory.decodeStream(ims);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = null;
        try {
            ims.close();
            image = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    //funcion que agrega la nota final
    private static void agregarnota(Document document) throws DocumentException {
        // One blank line separates the note from the content above it.
        Paragraph salto = new Paragraph();
        saltodelinea(salto, 1);
        document.add(salto);
        // The note text comes from the R.string.nota resource, so it follows the app's resource
        // configuration. It is printed left-aligned in the 10 pt leyenda font.
        Paragraph preface = new Paragraph(context.getResources().getString(R.string.nota), leyenda);
        saltodelinea(preface, 1);
        preface.setAlignment(Element.ALIGN_LEFT);
        document.add(preface);
    }
}
