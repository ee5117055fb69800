package com.selronix.dislexia.Extras;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class Animacion_globo {

    private Context context;
    private Button imageView;
    private int animacion;
    private AnimationDrawable animation;

    public Animacion_globo(Context context,Button imageView,int animacion){
        this.context=context;
        this.imageView=imageView;
        this.animacion=animacion;
    }

    /**
     * Inicia la animacion
     * @return true si se reprodujo la animación, false si no se reprodujo
     */
    public boolean startAnimacion(){
        // The resource must be an animation-list, since the background is cast to
        // AnimationDrawable below; any other drawable throws ClassCastException there.
        this.imageView.setBackgroundResource(animacion);

        //Si el el imageview esta invisible o no visible lo hace visible
        if (this.imageView.getVisibility()==View.INVISIBLE||this.imageView.getVisibility()==View.GONE){
            this.imageView.setVisibility(View.VISIBLE);
        }

        animation=(AnimationDrawable)this.imageView.getBackground();
        try {
            // Stopping first rewinds a drawable that is still running, so the animation replays
            // from its first frame.
            animation.stop();
            animation.start();
        }catch (Exception e){
            Log.d("Error: ","No se pudo iniciar la animación");
        }
        // An exception from start is only logged, so false here means the animation did not begin.
        return animation.isRunning();
    }

    public void setAnimation(int animacion){this.animacion=animacion;}


    /**
     * Calcula la duracion de la animacion
     * @return la suma de la duracion de todos los cuadros en milisegundos
     */
    public int getDuracion(){
        // Reads the drawable saved by startAnimacion, so call that first; for example, frames of
        // 100, 100 and 200 ms give 400.
        int tiempo=0;
        for (int x=0;x<animation.getNumberOfFrames();x++){
            tiempo+=animation.getDuration(x);
        }
        return tiempo;
    }
}
