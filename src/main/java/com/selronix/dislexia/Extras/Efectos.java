/*
 * Plays one short sound: the constructor loads a resource into a SoundPool with one stream, and
 * reproducir plays it once at full volume without looping.
 */
package com.selronix.dislexia.Extras;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Efectos {

    private SoundPool reproductor;
    private int sonido;

    private Context context;

    public Efectos(Context context,int sound){
        this.context=context;
        reproductor=new SoundPool(1, AudioManager.STREAM_MUSIC,0);
        sonido=reproductor.load(context,sound,0);
    }

    public void reproducir(){
        reproductor.play(sonido,1,1,1,0,1);
    }
}
