/*
 * When run for its PinchBombFragment owner, it dismisses and clears the owner's waiting dialog,
 * then shows an accept/deny prompt built on CoreData.currentActivity. The chosen button is
 * forwarded to the owner's pinchBombCtrl, cast to MultiPlayerCtrl, and the new dialog is kept in
 * owner.shareDialog.
 */
package com.ws.up.ui.frags.games;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ws.up.R;
import com.ws.up.frame.CoreData;

class ShowInvitationDialog implements Runnable{
	final PinchBombFragment owner;
	ShowInvitationDialog(PinchBombFragment owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		if (null != owner.exitDialog){
			owner.exitDialog.dismiss();
			owner.exitDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(CoreData.currentActivity);
		{
			builder.setMessage(R.string.play_with_somebody);
			
			builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					((MultiPlayerCtrl)owner.pinchBombCtrl).onAccept();
				}
			});
			
			builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					((MultiPlayerCtrl)owner.pinchBombCtrl).onDeny();
				}
			});
		}
		
		owner.shareDialog = builder.create();
		owner.shareDialog.show();
	}
}
