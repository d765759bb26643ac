/*
 * Captures microphone audio on its own thread, turns each one-second block of samples into a level
 * in dB rounded to two decimals, and posts it to the Handler given at construction. A caller
 * starts capture with start_engine, which sets isRunning and starts the thread; run then records,
 * computes and sends until stop_engine clears isRunning and releases the recorder. The highest
 * level is kept across reads, and calling showMaxValue makes the loop send that maximum once,
 * followed by a MAXOVER_MSG, instead of the current level. Messages use what 1 (MY_MSG) or 2
 * (MAXOVER_MSG) and carry a Double as obj.
 */
package com.jallavia;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;

public class SoundEngine extends Thread
{   
    /**
     * Divisor in the level formula: the root-mean-square amplitude is divided by it before log10
     * is taken.
     */
    private static final double P0 = 2e-06;
    protected static final int MAXOVER_MSG = 0x00000002; // Mensaje, cuando se supera el máximo.
    private static final int MY_MSG = 1;
    /**
     * Samples per read; at the 8000 Hz rate used in run, each read spans one second of audio.
     */
    private int BUFFSIZE = 8000;
    /**
     * volatile because stop_engine clears it from the caller's thread while run tests it on every
     * pass of its loop.
     */
    public volatile boolean isRunning = false;
    /**
     * run only ever replaces it with a larger level; setMaxValue is the only way to lower or reset
     * it.
     */
    private volatile double maxValue = 0.0f;
    /**
     * volatile, like isRunning: the caller's thread sets it and run clears it.
     */
    public volatile boolean showMaxValue = false;
    
    /**
     * Created inside run on the capture thread; null before run starts and after stop_engine.
     */
    AudioRecord recordInstance = null;
    
    private Handler handle;
    
    // Constructor
    public SoundEngine(Handler h)
    {
    	handle = h;
    	isRunning = false;
    	maxValue = 0.0;
    	showMaxValue = false;
    }
    
    // Metodo para iniciar el motor
    public void start_engine()
    {
	    // Thread.start may be called only once per object, so only a thread not yet started is
	    // started; a second call does nothing, and after stop_engine a new SoundEngine is needed.
	    if (getState() == Thread.State.NEW)
	    {
	    	isRunning = true;
	        this.start();
	    }
    }
    
    // Metodo para obtener el estado
    public boolean isRunning()
    {
    	return isRunning;
    }
    
    // Metodo para parar el motor de sonido
    public void stop_engine()
    {
	    // Only acts once run has created an initialized recorder; before that, the call leaves
	    // isRunning unchanged.
	    if (recordInstance != null && recordInstance.getState() == AudioRecord.STATE_INITIALIZED)
	    {
	    	isRunning = false;
	        recordInstance.stop();
	        recordInstance.release();
	        recordInstance = null;
	    }
    }
    
    /**
     * Only raises the flag and returns the current maximum; the run loop sends the maximum on its
     * next pass.
     */
    public double showMaxValue()
    {
    	showMaxValue = true;
		return maxValue;
    }
    
    public double getMaxValue()
    {
    	return maxValue;
    }
    
    /**
     * Lets the caller reset the peak, for example to 0.0 before a new measurement, since run only
     * ever raises it.
     */
    public void setMaxValue(double max)
    {
    	maxValue = max;
    }
   
    // Run
    @Override
    public void run()
    {
    	// Counts the first reads; levels from the first three reads update maxValue but are not
    	// sent.
    	int iExcedente=0;
    	
    	// Any exception, including an InterruptedException from sleep, ends the thread silently
    	// through the empty catch.
    	try
    	{    		
		    // Capture is set up on this thread: urgent audio priority, then mono 16-bit PCM from
		    // the microphone at 8000 Hz with a 10000-byte internal buffer.
		    if(recordInstance == null) 
		    {
		    	// Establecer proridad al hilo
		    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		    	// Instancia para grabar desde el micrófono
		    	recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, 
                							     8000,
                    							 AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    							 AudioFormat.ENCODING_PCM_16BIT, 
                    							 10000);
                
		        recordInstance.startRecording();
		        
		        short[] tempBuffer = new short[BUFFSIZE];
		        
                while(isRunning)
                {
                    double rmsValue = 0.0;
                    
                    for(int i=0; i<BUFFSIZE; i++)
                    {
                    	// Zeroing before each read means any sample a short read leaves unfilled
                    	// counts as silence rather than as the previous block's value.
                    	tempBuffer[i] = 0;
                    }
                    
                    recordInstance.read(tempBuffer, 0, BUFFSIZE);
                    
                    // Sum of squares; the formula below divides it by BUFFSIZE, takes the root,
                    // divides by P0, converts to decibels and subtracts 80. Example: a mean square
                    // of 10000 gives rms 100; 100 / 2e-06 = 5e7; 20 × log10(5e7) ≈ 153.98; minus
                    // 80 ≈ 73.98.
                    for(int i=0; i<BUFFSIZE; i++)
                    {
                        rmsValue += tempBuffer[i] * tempBuffer[i];
                    }
                    
                    // Calcular la calibración
                    double splValue = (20.0 * Math.log10(Math.sqrt(rmsValue/BUFFSIZE)/P0))-80.0f;
                    // Redondear a 2 decimales
                    splValue = round(splValue,2);
                    
                    // Mirar si es el máximo valor calibrado
                    if(maxValue < splValue)
                    {
                    	maxValue = splValue;
                    }
                    
                    // Reads one to three only raise the counter to 3, so the fourth read is the
                    // first to post a message.
                    if(iExcedente > 2)
                    {
	                    // Normal mode posts the current level and pauses 100 ms before the next
	                    // read.
	                    if(!showMaxValue) // Modo calibración
	                    {	                     
		                    // Enviar mensaje
		                    Message msg1 = handle.obtainMessage(MY_MSG, Double.valueOf(splValue));
		                    handle.sendMessage(msg1);
		                    // Tiempo de espera para el siguiente valor
		                    Thread.sleep(100);
	                    }
	                    else 
	                    {
		                	// Enviar mensaje, con el valor máximo de calibración
		                    Message msg1 = handle.obtainMessage(MY_MSG, Double.valueOf(maxValue));
		                    // Maximum mode posts the peak, holds it for 200 ms, posts MAXOVER_MSG
		                    // with the same peak, then clears the flag so the following reads
		                    // return to normal mode.
		                    handle.sendMessage(msg1);
		                    
		                    // El tiempo que se mostrará el máximo valor. Si no lo ponemos
		                    // el sistema solo mostrará el último valor calibrado
		                    Thread.sleep(200);
		                    // Enviar mensaje, de valor máximo superado.
		                    Message msg2 = handle.obtainMessage(MAXOVER_MSG, Double.valueOf(maxValue));
		                    handle.sendMessage(msg2);
		                    
		                    showMaxValue = false;
	                    }
                    }
                    else 
                    {
                    	iExcedente++;
                    }
                }
                
                // Reached only after the loop sees isRunning turn false.
                recordInstance.stop();
		    }
    	}
    	catch (Exception e)
    	{}
    }
    
    /**
     * Rounds half up using the decimal text of the double rather than its binary value: 73.985
     * becomes 73.99, and 73.984 becomes 73.98.
     */
    public double round(double d, int decimalPlace)
    {
    	BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimalPlace,BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
}
