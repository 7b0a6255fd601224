/*
 * Builds the matching TalkImpView subclass for each chat message type by inflating the right
 * layout and wrapping it. Right-side text, image, mix and speech bubbles also load the signed-in
 * user's avatar from UserEntity into their icon through the image loader. The shared media player
 * given to the constructor is passed only to the two speech bubbles. The context goes to every
 * bubble except the text and block-position ones.
 */
package com.callator.smart360.view.talk;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.callator.smart360.model.session.NormalXMPPPackage;
import com.callator.smart360.model.user.UserEntity;
import com.briroto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TalkListViewFactory {

	/**
	 * These are the message kinds. LEFT and RIGHT choose the layout and the direction handed to
	 * the bubble, while image-confirm and block-position always use the left direction.
	 */
	public enum TalkType {
		TALK_TEXT_LEFT, TALK_TEXT_RIGHT, TALK_IMAGE_CONFIRM, TALK_IMAGE_LEFT, TALK_IMAGE_RIGHT, TALK_MIX_LEFT, TALK_MIX_RIGHT, TALK_SPEECH_LEFT, TALK_SPEECH_RIGHT, TALK_BLOCK_POSITION
	}

	private Context mContext;

	private LayoutInflater mInflater;

	private Smart360MediaPlayer mPlayer;

	public TalkListViewFactory(Context context, Smart360MediaPlayer player) {
		mContext = context;
		mPlayer = player;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Layouts are inflated with no parent, so the layout parameters written on their root are
	 * ignored; the message id and package go straight to the bubble constructor.
	 */
	public TalkImpView getView(TalkType type, Handler handler, String id,
			NormalXMPPPackage pkg) {
		View view = null;
		TalkImpView impview = null;

		switch (type) {
		case TALK_TEXT_LEFT:
			view = mInflater.inflate(R.layout.talk_text_left, null);
			impview = new TalkTextView(view, TalkImpView.TalkDirection.DIRECTION_LEFT,
					handler, id, pkg);
			break;
		case TALK_TEXT_RIGHT:
			view = mInflater.inflate(R.layout.talk_text_right, null);
			// The avatar is only requested for a non-empty URL; otherwise the icon keeps whatever
			// the layout sets.
			ImageView userIcon = (ImageView) view.findViewById(R.id.talk_icon);
			String imageUrl = UserEntity.getInstance().getUserImgUrl();
			if (imageUrl != null && !imageUrl.equals("")) {
				ImageLoader.getInstance().displayImage(imageUrl, userIcon);
			}
			impview = new TalkTextView(view, TalkImpView.TalkDirection.DIRECTION_RIGHT,
					handler, id, pkg);
			break;
		case TALK_IMAGE_LEFT:
			view = mInflater.inflate(R.layout.talk_image_left, null);
			impview = new TalkImageView(view, TalkImpView.TalkDirection.DIRECTION_LEFT,
					mContext, handler, id, pkg);
			break;
		case TALK_IMAGE_RIGHT:
			view = mInflater.inflate(R.layout.talk_image_right, null);
			ImageView userIcon1 = (ImageView) view.findViewById(R.id.talk_icon);
			String imageUrl1 = UserEntity.getInstance().getUserImgUrl();
			if (imageUrl1 != null && !imageUrl1.equals("")) {
				ImageLoader.getInstance().displayImage(imageUrl1, userIcon1);
			}
			impview = new TalkImageView(view, TalkImpView.TalkDirection.DIRECTION_RIGHT,
					mContext, handler, id, pkg);
			break;
		case TALK_IMAGE_CONFIRM:
			view = mInflater.inflate(R.layout.talk_image_confirm, null);
			impview = new TalkImageConfirmView(view,
					TalkImpView.TalkDirection.DIRECTION_LEFT, mContext, handler, id, pkg);
			break;
		case TALK_MIX_LEFT:
			view = mInflater.inflate(R.layout.talk_mix_left, null);
			impview = new TalkMixView(view, TalkImpView.TalkDirection.DIRECTION_LEFT,
					mContext, handler, id, pkg);
			break;
		case TALK_MIX_RIGHT:
			view = mInflater.inflate(R.layout.talk_mix_right, null);
			ImageView userIcon3 = (ImageView) view.findViewById(R.id.talk_icon);
			String imageUrl3 = UserEntity.getInstance().getUserImgUrl();
			if (imageUrl3 != null && !imageUrl3.equals("")) {
				ImageLoader.getInstance().displayImage(imageUrl3, userIcon3);
			}
			impview = new TalkMixView(view, TalkImpView.TalkDirection.DIRECTION_RIGHT,
					mContext, handler, id, pkg);
			break;
		case TALK_SPEECH_LEFT:
			view = mInflater.inflate(R.layout.talk_speech_left, null);
			// Received speech uses TalkXmppSpeechView, while sent speech below uses
			// TalkSpeechView; both share the factory's player.
			impview = new TalkXmppSpeechView(view, TalkImpView.TalkDirection.DIRECTION_LEFT,
					mContext, handler, id, pkg, mPlayer);
			break;
		case TALK_SPEECH_RIGHT:
			view = mInflater.inflate(R.layout.talk_speech_right, null);
			ImageView userIcon4 = (ImageView) view.findViewById(R.id.talk_icon);
			String imageUrl4 = UserEntity.getInstance().getUserImgUrl();
			if (imageUrl4 != null && !imageUrl4.equals("")) {
				ImageLoader.getInstance().displayImage(imageUrl4, userIcon4);
			}
			impview = new TalkSpeechView(view, TalkImpView.TalkDirection.DIRECTION_RIGHT,
					mContext, handler, id, pkg, mPlayer);
			break;
		case TALK_BLOCK_POSITION:
			view = mInflater.inflate(R.layout.talk_block_position, null);
			impview = new TalkBlockPositionView(view,
					TalkImpView.TalkDirection.DIRECTION_LEFT, id, pkg, handler);
			break;
		// Every current enum value has a case, so null is returned only if a new type is added
		// without one; a null type throws NullPointerException at the switch.
		default:
			break;
		}
		return impview;
	}
}
