package it.evtevik.library;

public class AudioUtilities {
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public String milliSecondsToTimer(long milliseconds){
		// Example: 3,725,000 ms is 1 h, 2 min, 5 s, giving "1:2:05". Minutes are not padded, and
		// hours appear only when above zero.
		String finalTimerString = "";
		String secondsString = "";
		// Convert total duration into time
		int hours = (int)( milliseconds / (1000*60*60));
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":";
		}
		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;
		}
		
		finalTimerString = finalTimerString + minutes + ":" + secondsString;
		// return timer string
		return finalTimerString;
	}
	
	/**
	 * 
	 * @param currentDuration in milliseconds
	 * @param totalDuration in milliseconds
	 * @return progress percentage, computed on whole seconds
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration) {

		Double percentage = 0.0d;
		// Both durations are cut to whole seconds: 4,500 of 10,000 ms gives 4/10, so 40. A total
		// under 1,000 ms becomes 0 and makes the double division infinite or NaN.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		
		// calculating percentage
		percentage = (((double)currentSeconds) / totalSeconds) * 100;
		
		// return percentage
		return percentage.intValue();
	}
	
	/**
	 * Function to change progress to timer
	 * @param progress - progress(percentage of completion)
	 * @param totalDuration in milliseconds
	 * returns current duration in milliseconds
	 * */
	public int progressToTimer(int progress, int totalDuration) {

		int currentDuration = 0;
		// The total is cut to whole seconds first: progress 50 of 9,999 ms gives 9 s, then 4 s,
		// then 4,000 ms.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);
		
		// return current duration in milliseconds		
		return currentDuration * 1000;
	}

}
