/*
 * Shows a waiting message for its PinchBombFragment owner unless exitDialog already holds a
 * dialog. The new dialog is stored in exitDialog, where ShowInvitationDialog dismisses it later.
 */
package com.ws.up.ui.frags.games;

import android.app.AlertDialog;

import com.ws.up.R;
import com.ws.up.frame.CoreData;

class ShowWaitingDialog implements Runnable{
	final PinchBombFragment owner;
	
	ShowWaitingDialog(PinchBombFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.exitDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(CoreData.currentActivity);
			{
				owner.exitDialog = builder
					.setMessage(R.string.waiting_for_other_users)
					.create()
					;
			}
			owner.exitDialog.show();
		}
	}
}
