/*
 * Static helpers that smooth a series with a centred moving average and then average its final
 * smoothed values.
 */
package edu.cmu.casos.neartermanalysis.core;

public class ResultProcess {

	public static double[] makeMovingAverage(double []prob_energy,int winSize){
		// The window takes winSize/2 points before i and the rest after it; winSize 4 spans i-2 to
		// i+1. Out-of-range indices are skipped, so edge windows average fewer samples.
		int front_out_of_bound_point = winSize/2;
		int back_out_of_bound_point = winSize-winSize/2-1;
		double [] smooth_prob_energy = new double[prob_energy.length];
		
		double sum,mean;
		double sample;
		for(int i=0; i<prob_energy.length; i++){
			sum =0;
			sample = 0;
			for(int j =i-front_out_of_bound_point;j<i+back_out_of_bound_point+1;j++){
				try{
					sum += prob_energy[j];
					sample++;
				}catch(ArrayIndexOutOfBoundsException e){
					continue;
				}
			}
			mean = sum/sample;
			smooth_prob_energy[i] = mean;
		}
		
		return smooth_prob_energy;
		
	}
	
	/**
	 * Smooths with a window of step points, then averages the last n smoothed values.
	 */
	public static double makeLastNAverage(double []values,int n,double step){
		double total = 0;
		double samples = n;
		double[]avr_res = makeMovingAverage(values,(int) step);
		for(int i = avr_res.length-1;i >= avr_res.length-n;i--){
			total +=avr_res[i];	
		}
		total = total/samples;
		
		return total;
	}
	
}
