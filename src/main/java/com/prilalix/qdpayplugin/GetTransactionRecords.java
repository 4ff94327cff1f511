/*
 * Activity that shows a progress layout, fetches transaction records in the background using the
 * "group" string array from its intent, and returns the JSON reply through its activity result.
 */
package com.prilalix.qdpayplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.prilalix.qdpayplugin.net.newnet.CustomerHttpClient;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.net.transactionrecords.TransactionRecordsRequest;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.r.QDPAYR;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTransactionRecords extends Activity {

	TaskEditName       taskEditName; //người tạo đối tượng __AsyncTask__
	Intent             intent;
	String 			   packageName = "";
	String [] resultGroup = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		packageName = getApplication().getPackageName();
		// The layout is looked up by name through QDPAYR using the package name.
		setContentView(QDPAYR.layout.getId(packageName, "progress_dialog"));
		intent = getIntent();
		// This array becomes the AsyncTask parameters passed to transactionRecordsRequest.
		resultGroup = intent.getStringArrayExtra("group");

		taskEditName = new TaskEditName();
		taskEditName.execute(resultGroup);
		
		
	}
	
	
	 class TaskEditName extends  AsyncTask<String, Integer, String> {
		/**
		 * Written on the background thread and read in onPostExecute; null there means no reply.
		 */
		JSONObject initResult;
		@Override
		protected void onPreExecute() {
		}



			@Override
			protected String doInBackground(String... arg0) {
				try {
					initResult = CustomerHttpClient.getResObject1(Property.TRANSACTIONRECORDS,"https://api.payment.example/entry.php",TransactionRecordsRequest.transactionRecordsRequest(arg0),GetTransactionRecords.this ,"query_交易记录查询_示例商户",Constants.bussOrder);
				} catch (JSONException e) {
					e.printStackTrace();
				}



				// The returned value is ignored, since the outcome travels through initResult.
				return "1";
			}

		@Override
		protected void onProgressUpdate(Integer... values) {

	
			
		}
		
			@Override
			protected void onPostExecute(String result_BACK) {	
			 	
				Intent intent = new Intent();
				// Hands the JSON reply, if any, back to the caller under "response" with RESULT_OK, then
				// closes this screen.
				if (initResult != null) {
					intent.putExtra("response", initResult.toString());
					setResult(RESULT_OK,intent );
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
			
			
			@Override
			protected void onCancelled() {
				
				// On cancellation onPostExecute does not run, so only the shared Property.dialog
				// is dismissed and no result is set.
				Property.dialog.dismiss();
			}
			
		 
	 }


}
