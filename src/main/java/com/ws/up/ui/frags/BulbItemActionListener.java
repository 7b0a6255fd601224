/*
 * Handles taps on a row's expand arrow and board buttons, dispatching on the tapped view's id.
 * Expand and collapse animate the board's alpha and the arrow's rotation while storing the new
 * state in the BulbItem. Delete removes the device, drops the item from the adapter's list and
 * shrinks the row. Reset and lock queue tasks on the default TaskPool, each holding this listener
 * to reach the slave and views.
 */
package com.ws.up.ui.frags;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.utils.TaskPool;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BulbSelectFragment.BulbItem;

class BulbItemActionListener implements View.OnClickListener{

    final BulbAdapter adapter;
    final View expandedView;
    final BulbItem item;
    final ImageView expandIcon;
    final StandardSlave slave;
    final View itemView;
    final ImageView lockIcon;

    BulbItemActionListener(BulbAdapter a, View v, BulbItem bi, ImageView img, StandardSlave c,View iv, ImageView lock){
        adapter = a; expandedView = v; item = bi; expandIcon = img; slave = c; itemView = iv; lockIcon = lock;
    }

    @Override
    public void onClick(View v) {
        UiHelper.AnimUtils.pulse(v).start();
        final int id = v.getId();
        if (id == R.id.expand) {
            // The direction is chosen from the board's current visibility, not item.expanded, so
            // it follows what is on screen.
            if (expandedView.getVisibility() == View.GONE) { // animate to
                item.expanded = true;
                // Made visible before the fade so the alpha animation can be seen; starting from
                // the current alpha lets a half-finished fade continue smoothly.
                expandedView.setVisibility(View.VISIBLE);
                ObjectAnimator mExpandedBoardAnimator = ObjectAnimator.ofFloat(expandedView, "alpha", expandedView.getAlpha(), 1f);
                mExpandedBoardAnimator.start();
                ObjectAnimator mExpandAnimator = ObjectAnimator.ofFloat(expandIcon, "rotation", expandIcon.getRotation(), 180f);
                mExpandAnimator.addListener(new ExpandAnimListener(this));
                mExpandAnimator.start();
            } else { // animate from
                item.expanded = false;
                ObjectAnimator mExpandedBoardAnimator = ObjectAnimator.ofFloat(expandedView, "alpha", expandedView.getAlpha(), 0f);
                mExpandedBoardAnimator.start();
                // The board stays VISIBLE during the fade-out; hiding it is left to the runnable
                // posted 350 ms later on the fragment's handler, after the fade has had time to
                // end.
                adapter.fragment.handler.postDelayed(new HideBoardRunnable(this), 350);
                ObjectAnimator mExpandAnimator = ObjectAnimator.ofFloat(expandIcon, "rotation", expandIcon.getRotation(), 0f);
                mExpandAnimator.addListener(new CollapseAnimListener(this));
                mExpandAnimator.start();
            }
        }else if (id == R.id.delete) {

            // The device manager entry goes first, then the list entry, and notifyDataSetChanged
            // lets the ListView drop the row; the scale animation then runs on the row view held
            // here.
            CoreData.instance().deviceManager.remove(slave.getDeviceId());
            adapter.fragment.bulbs.remove(item);
            adapter.notifyDataSetChanged();
            AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(
					ObjectAnimator.ofFloat(itemView, "scaleX",itemView.getScaleX(), 0.2f),
					ObjectAnimator.ofFloat(itemView, "scaleY",itemView.getScaleY(), 0.2f));
			animSet.addListener(new DeleteAnimListener(this));
			animSet.start();
			}else if (id == R.id.reset) {
			TaskPool.DefTaskPool().PushTask(new ResetBulbTask(this));
			}else if (id == R.id.access_list) {
			}else if (id == R.id.lock) {
			//lock
			TaskPool.DefTaskPool().PushTask(new LockToggleTask(this));

			// One runnable instance is posted twice, so it runs once at one second and again at
			// three seconds after the toggle task is queued.
			LockIconRunnable lockIconRun = new LockIconRunnable(this);
			adapter.fragment.handler.postDelayed(lockIconRun, 1000);
			adapter.fragment.handler.postDelayed(lockIconRun, 3000);
			}
		}

}
