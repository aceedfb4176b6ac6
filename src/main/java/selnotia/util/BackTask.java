/*
 * Runs a caller-given Runnable on the AsyncTask background thread, then a second Runnable on the
 * UI thread in onPostExecute; either one may be null and is then skipped.
 */
package selnotia.util;

import android.os.AsyncTask;

public class BackTask extends AsyncTask<String, Integer, String> {

	public static String tag = "BackTask-TAG";

	Runnable end = null;
	Runnable run = null;

	public BackTask( Runnable run, Runnable end ){
		this.run = run;
		this.end = end;
	}

	@Override
	protected void onPreExecute(){
	}

	@Override
	public String doInBackground( String... urls ){
		if( run != null ){
			this.run.run();
		}
		// The fixed result only reaches onPostExecute, which ignores it.
		return "ok";
	}

	@Override
	protected void onProgressUpdate( Integer... progress ){
	}

	@Override
	protected void onPostExecute( String result ){
		if( end != null ){
			end.run();
		}
	}

	@Override
	protected void onCancelled(){
	}

}
