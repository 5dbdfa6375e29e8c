/*
 * Deletes one category for a user through WebServiceMethod.deleteCategory on a worker thread. It
 * reports the shared ObvirixData.serviceResponce string to the context, which must implement
 * DeleteCategoryListener.
 */
package net.obvirix.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseForgotPassword;
import net.obvirix.iproxdelegate.DeleteCategoryListener;

public class DeleteCategoryAsync extends
		AsyncTask<String, Void, JsonResponseForgotPassword> {
	private DeleteCategoryListener deleteCategoryListener;
	private String userId, action, categoryID;
	private Context activity;
	private ProgressDialog mDialog;

	public DeleteCategoryAsync(String userId, String action,
			String categoryID, Context context) {
		super();
		this.activity = context;
		this.userId = userId;
		this.action = action;
		this.categoryID = categoryID;
		// The cast throws ClassCastException at construction if the context does not implement
		// DeleteCategoryListener.
		this.deleteCategoryListener = (DeleteCategoryListener) context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected JsonResponseForgotPassword doInBackground(String... params) {
		// The delete reply is parsed as JsonResponseForgotPassword, and its responseCode is the
		// only field read below.
		return new WebServiceMethod().deleteCategory(userId, action, categoryID);
	}

	@Override
	protected void onPostExecute(JsonResponseForgotPassword result) {
		super.onPostExecute(result);
		// The null check lets the dialog be cancelled only when one has been set.
		if (mDialog != null) {
			mDialog.cancel();
		}
		// Success, a failure code and a null result all make the same listener call. The listener
		// has to read the string to tell them apart.
		if (result != null) {
			if (result.responseCode == Constant.RESPONSE_SUCCESS_CODE) {
				deleteCategoryListener
						.onDeleteCategoryListener(ObvirixData.serviceResponce);
			} else {
				deleteCategoryListener
						.onDeleteCategoryListener(ObvirixData.serviceResponce);
			}
		} else {
			deleteCategoryListener
					.onDeleteCategoryListener(ObvirixData.serviceResponce);
		}

	}

}
