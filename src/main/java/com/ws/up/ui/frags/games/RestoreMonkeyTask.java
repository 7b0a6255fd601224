/*
 * Undoes a hit's visuals for one slot, reaching through RestoreDrawableTask to its
 * BombAnimationListener: it restores the monkey, the saved drawable and the ground's barrelPos
 * position.
 */
package com.ws.up.ui.frags.games;

import android.widget.ImageView;

import com.ws.up.R;

class RestoreMonkeyTask implements Runnable {
    final RestoreDrawableTask parent;

    RestoreMonkeyTask(RestoreDrawableTask parent) {
        this.parent = parent;
    }


    @Override
    public void run() {
        parent.listener.outer.fragment.monkey.setImageResource(R.drawable.monkey_normal);
        ((ImageView)parent.listener.target).setImageDrawable(parent.drawable);

        parent.listener.outer.fragment.dengGrounds[parent.listener.outer.index].setX(parent.listener.outer.fragment.barrelPos.x);
        parent.listener.outer.fragment.dengGrounds[parent.listener.outer.index].setY(parent.listener.outer.fragment.barrelPos.y);
    }
}
