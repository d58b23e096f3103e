/*
 * Callback interface implemented by step consumers such as CaloriesNotifier.
 */
package com.galvevio.mobile.pedometer;

public interface StepListener {
	public void onStep();
	public void passValue(); 
}
