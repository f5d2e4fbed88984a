/*
 * Builds the main activity's alert dialogs, choosing message and buttons by the int "id" argument
 * that newInstance stores. Every dialog is titled with the app name. Only the quit and mobile-data
 * dialogs act on OK, by calling back into the hosting MeleTVMainActivity; the others just close.
 */
package galsabex.sohutv4.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import galsabex.sohutv4.R;
import galsabex.sohutv4.bean.Const;

/**
 * The main screen's dialogs: 1 confirm quit, 2 mobile data before updating, 5 about, 7 no soft
 * decoder.
 */
public class UserDialogFragment extends DialogFragment {

	/**
	 * Keeps the id in the fragment arguments rather than a field, so a fragment that the framework
	 * recreates still knows which dialog to build.
	 */
	public static UserDialogFragment newInstance(int id) {
		UserDialogFragment fragment = new UserDialogFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The host must be MeleTVMainActivity, or this cast throws ClassCastException; the
		// listeners below rely on its finish and doUpdate.
		final MeleTVMainActivity activity = (MeleTVMainActivity) getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name);
		switch (getArguments().getInt("id")) {
		case Const.DIALOG_CONFIRM_QUIT:
			builder.setMessage(R.string.CONFIRM_QUIT)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}).setNegativeButton(R.string.CANCEL, null);
			break;
		case Const.DIALOG_CONFIRM_3G:
			builder.setMessage(R.string.CONFIRM_3G)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.doUpdate();
						}
					}).setNegativeButton(R.string.CANCEL, null);
			break;
		case Const.DIALOG_ABOUT:
			// Fills the version name from the activity into the about text's format argument.
			builder.setMessage(String.format(getString(R.string.ABOUT_DETAIL2),
					activity.getVersionName())).setPositiveButton(R.string.OK, null);
			break;
		case Const.NO_SOFT_DECODER:
			builder.setMessage(R.string.NO_SOFT_DECODER).setPositiveButton(R.string.OK, null);
			break;
		// An unknown id yields a dialog with only the title, no message and no buttons.
		default:
			break;
		}
		return builder.create();
	}
}
