/*
 * Sends one feedback record (util, recomendar, mensaje) to a SOAP service off the UI thread.
 * onPreExecute shows a progress dialog, doInBackground builds and sends a SOAP 1.1 request and
 * returns the response text or the exception message, and onPostExecute closes the progress
 * dialog, warns with a toast unless the result is exactly "OK", then closes the caller's dialog.
 */
package com.selronix.dislexia.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ClienteSOAP extends AsyncTask <Void, Void, String> {
	
	private ProgressDialog dialogoProgress;
	private Context  context; 
	private Dialog dialogo;
	private int util;
	private int recomendar;
	private String mensaje;
	
	private final String NAME_SPACE = "http://servicio.example/ws/servicio_ws.php?wsdl";
	private final String URL        = "http://servicio.example/ws/servicio_ws.php?wsdl";
	private  String  SOAP_ACTION;
	private  String METHOD_NAME = "insertarFeedback";
	
	public ClienteSOAP(Context context,Dialog dialogo, int util, int recomendar, String mensaje) {
		this.context = context;
		this.dialogo = dialogo;
		this.util = util;
		this.recomendar = recomendar;
		this.mensaje = mensaje;
		
	}

	@Override
    protected void onPreExecute() {

        // The last argument makes the dialog non-cancelable, so it stays up until onPostExecute
        // dismisses it.
        dialogoProgress = ProgressDialog.show(context, "","Enviando datos al servidor..", false,false);
        
    }	
    
	@Override
	protected String doInBackground(Void... params) {
		
		SoapObject request;
		String resultado;
		request = new SoapObject(NAME_SPACE, METHOD_NAME);
		
		try{
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			request.addProperty("util",util);
			request.addProperty("recomendado",recomendar);
			request.addProperty("mensaje",mensaje);
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE	ht = new HttpTransportSE(URL);
			// The action is the namespace with the method name appended directly, with no
			// separator.
			SOAP_ACTION = NAME_SPACE + METHOD_NAME;
			ht.call(SOAP_ACTION, envelope);
			
			resultado = envelope.getResponse().toString();
			
		}catch(Exception e){
			e.printStackTrace();
			// getMessage() can return null, and a null result then reaches onPostExecute.
			resultado = e.getMessage();
		}
		return resultado;
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		dialogoProgress.dismiss();
		
		// Putting the literal first keeps a null result from throwing; it simply shows the toast.
		if(!"OK".equals(result)){
			Toast.makeText(context, "Ocurrió un problema al enviar los datos."+result, Toast.LENGTH_SHORT).show();
		}
		
		dialogo.dismiss();
		
	}
	
	
}
