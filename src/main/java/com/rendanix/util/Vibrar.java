/*
 * Vibrates the device for a duration fixed at construction, looking up the vibrator service each
 * time vibrar runs.
 */
package com.rendanix.util;

import android.content.Context;
import android.os.Vibrator;

public class Vibrar {
	
	private Context contexto;
	private int vibrar;
	private Vibrator vibe;
	
	public Vibrar(){
		
	}
	
	public Vibrar(Context pContexto, int pVibrar){
		this.contexto = pContexto;
		this.vibrar = pVibrar;
	}
	
    /**
     * Needs the two-argument constructor, since the context comes only from there.
     */
    public void vibrar(){
		vibe = (Vibrator) contexto.getSystemService(Context.VIBRATOR_SERVICE);
    	vibe.vibrate(this.vibrar);
	}
}
