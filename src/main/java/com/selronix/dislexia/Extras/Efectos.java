package com.selronix.dislexia.Extras;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays one short sound loaded when the object is created.
 */
public class Efectos {

    private SoundPool uno;
    private int sonido;

    private Context context;

    public Efectos(Context context,int sound){
        this.context=context;
        // Allows at most one stream at a time.
        uno=new SoundPool(1, AudioManager.STREAM_MUSIC,0);
        sonido=uno.load(context,sound,0);
    }

    public void reproducir(){
        // Plays at full volume on both channels, once, at normal speed.
        uno.play(sonido,1,1,1,0,1);
    }
}
