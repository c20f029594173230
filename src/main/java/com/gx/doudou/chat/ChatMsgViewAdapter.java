/*
 * Builds the rows of a chat list from a shared list of ChatMsgEntity objects. Entries whose
 * getMsgType() is true get a left-side layout, and the rest get a right-side layout.
 * getItemViewType and getViewTypeCount tell the list which rows may be recycled into each other.
 * getView fills a cached ViewHolder with the time, name, text, picture or voice content, a sending
 * spinner and an avatar, and shows the time and name according to the "chat" preferences. Tapping
 * a picture opens ImagePagerActivity, tapping a voice clip streams it with an animated icon, and
 * long-pressing text offers to copy it.
 */
package com.gx.doudou.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gx.doudou.ImagePagerActivity;
import com.gx.doudou.MyApp;
import com.gx.doudou.R;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.MMAlert;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.TimeUtil;
import com.gx.doudou.util.URLs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
	
	/**
	 * Row view types returned by getItemViewType; the values must stay within 0 to
	 * getViewTypeCount()-1, so 0 and 1 match the count of 2.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Held by reference, not copied, so changes the owner makes to this list appear once the list
	 * is told the data changed.
	 */
	private List<ChatMsgEntity> coll;
	private Context _context;
	private LayoutInflater mInflater;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);

		_context = context;
		
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	/**
	 * The position doubles as the id, so a row's id shifts when messages are inserted or removed
	 * above it.
	 */
	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		// Example: getMsgType() true gives 0 (left layout) and false gives 1 (right layout);
		// getView inflates by the same flag, so a recycled convertView already has the layout this
		// row needs.
		return entity.getMsgType() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	public int getViewTypeCount() {
		// Must equal the number of IMsgViewType values; a smaller count would let the list hand a
		// left row to a right-side message.
		return 2;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity entity = coll.get(position);
		
		//判断是否为好友消息
		final boolean isComMsg = entity.getMsgType();
		
		//判断消息是否为图片消息
		final boolean isPic = entity.getIsPic();
		//判断是否为语音消息
		final boolean isVoice = entity.getIsVoice();
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);

			}

			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tvContent = (EmotionTextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.iv_userhead = (ImageView)convertView.findViewById(R.id.iv_userhead);
			holder.iv_chatcontent = (ImageView)convertView.findViewById(R.id.iv_chatcontent);
			holder.rl_voice = convertView.findViewById(R.id.rl_voice);
			holder.iv_voice = (ImageView)convertView.findViewById(R.id.iv_voice);
			// Only the right-hand layout is searched for a progress bar; leaving it null here
			// makes the sending-state block below skip left rows.
			if (isComMsg) {
				holder.pb_sendmsg = null;
			} else {
				holder.pb_sendmsg = (ProgressBar)convertView.findViewById(R.id.pb_sendmsg);
			}
			holder.isComMsg = isComMsg;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		//是否显示发送时间和用户名
		final SharedPreferences sp = _context.getSharedPreferences("chat", Context.MODE_PRIVATE);
		final boolean bShowDate = sp.getBoolean("date", false);
		final boolean bShowName = sp.getBoolean("name", false);


		if (bShowDate) {
			convertView.findViewById(R.id.tv_sendtime).setVisibility(View.VISIBLE);
		}else {
			convertView.findViewById(R.id.tv_sendtime).setVisibility(View.GONE);
		}
		
		if (bShowName) {
			convertView.findViewById(R.id.tv_username).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.tv_username).setVisibility(View.GONE);
		}
		
		String szSendTime = entity.getDate();
		// The raw date string is reformatted by TimeUtil.getChatTime before display, even when the
		// time view is hidden.
		szSendTime = TimeUtil.getChatTime(szSendTime);
		holder.tvSendTime.setText(szSendTime);
		
		holder.tvUserName.setText(entity.getName());
		
		// Each branch shows one kind of content and hides the other two, because a recycled row
		// may still show the previous message's kind; if both isPic and isVoice are set, the
		// picture branch wins.
		if (!isPic && !isVoice) {//非图片消息也非语音消息
			holder.iv_chatcontent.setVisibility(View.GONE);
			holder.rl_voice.setVisibility(View.GONE);

			holder.tvContent.setVisibility(View.VISIBLE);
			
			//显示聊天文字内容
			holder.tvContent.setText(entity.getText());
			
			// Set again on every bind, replacing the old listener, so it captures this row's
			// entity rather than the one a recycled view last showed.
			holder.tvContent.setOnLongClickListener(new View.OnLongClickListener(){
				public boolean onLongClick(View v) {
					String[] items = { "复制聊天文字", };
					MMAlert.showAlert(_context, "请选择操作", items, null, new MMAlert.OnAlertSelectId() {
						public void onClick(int whichButton) {
							// Index 0 is the single item, the copy action.
							if (whichButton == 0)//复制
							{
								//获取消息列表中指定位置的消息内容
								String string = entity.getText();
								// 复制操作
								ClipboardManager cmb = (ClipboardManager)_context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(string);

								MyToast.ShowToastShort(_context, "聊天文字已复制",  R.drawable.ic_chat_emote_normal);
							}
							
						}
					});
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});

			
			
		} else if (isPic) {//图片消息
			
			//开启图片
			holder.iv_chatcontent.setVisibility(View.VISIBLE);
			
			//隐藏聊天文字内容
			holder.tvContent.setVisibility(View.GONE);
			holder.rl_voice.setVisibility(View.GONE);
			
			// The entity's text serves as a path appended to URLs.BaseURL_Chat_Img.
			final String imgUrl = URLs.BaseURL_Chat_Img + entity.getText();//获取图片地址
			
			
			ImageLoader imageLoader  = ImageLoader.getInstance();
			// The image loads asynchronously; the loader tracks requests per view, so rebinding
			// this view replaces its earlier request.
			imageLoader.displayImage(imgUrl, holder.iv_chatcontent, common.options_normal);
			
			
			//对当前图片按钮设置点击监听器
			holder.iv_chatcontent.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					
				    	// The viewer receives a one-element array with index 0, so it opens on
				    	// this picture alone; the "chat" extra is set to true for this source.
				    	Intent intent = new Intent(_context, ImagePagerActivity.class);
						String[] imgs = {imgUrl};
						intent.putExtra("images", imgs);
						intent.putExtra("image_index", 0);
						intent.putExtra("title", "来自小伙伴交流区的图片");
						intent.putExtra("chat", true);
						_context.startActivity(intent);
				}
			});
		} else {//语音文件
		
			//开启语音按钮
			holder.rl_voice.setVisibility(View.VISIBLE);
			//隐藏图片按钮
			holder.iv_chatcontent.setVisibility(View.GONE);
			//隐藏聊天文字内容
			holder.tvContent.setVisibility(View.GONE);
			
			
			// Voice clips come from the same base URL as chat images, with the entity text as the
			// path.
			final String voiceUrl = URLs.BaseURL_Chat_Img + entity.getText();//获取语音地址
			// Copied into a final local so the click and completion listeners reach the icon of
			// the row bound at this moment.
			final ImageView iv_voice_playing = holder.iv_voice;
			holder.rl_voice.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Every tap creates a new player. The stream is prepared in the background and
					// starts once ready; the player is released when it completes or fails.
					MediaPlayer mediaPlayer=new MediaPlayer();
					try{
						mediaPlayer.setDataSource(voiceUrl);
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
						// prepareAsync returns at once and playback begins in onPrepared, so the
						// animation below starts before any sound.
						mediaPlayer.prepareAsync();
						
						//话筒播放动画
						int intAnim;
						if (isComMsg) {
							intAnim = R.anim.chatfrom_voice_playing;
						} else {
							intAnim = R.anim.chatto_voice_playing;
						}
						
						// The animation resource becomes the background and is started through the
						// AnimationDrawable it creates; the cast relies on that resource being an
						// animation list.
						iv_voice_playing.setBackgroundResource(intAnim);
						AnimationDrawable anim = (AnimationDrawable)iv_voice_playing.  getBackground();
						anim.start();
						
						//播放完毕后恢复静态图案
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
							
							public void onCompletion(MediaPlayer mp) {
								// Also called after an error, as no error listener is set.
								mp.release();
								//清除动画
								iv_voice_playing.clearAnimation();
								
								//话筒静态图片
								if (isComMsg) {
									// Restores the static icon for the side this message is on.
									iv_voice_playing.setBackgroundResource(R.drawable.chatfrom_voice_playing);
								} else {
									iv_voice_playing.setBackgroundResource(R.drawable.chatto_voice_playing);
								}
								
								
							}
							
						});
					}
					catch (IllegalArgumentException e) {
						// Failures from setDataSource or prepareAsync land here; the exception
						// skips the later steps, so the player is released without the animation
						// being started.
						e.printStackTrace();
						mediaPlayer.release();
					}
					catch (IllegalStateException e) {
						e.printStackTrace();
						mediaPlayer.release();
					}
					catch (IOException e) {
						e.printStackTrace();
						mediaPlayer.release();
					}
				}
			});
			
		}
		
		// Own messages show the spinner while getIsSending() is true; visibility is set either way
		// because the row may be recycled.
		if (holder.pb_sendmsg != null) {
			
			if (entity.getIsSending()) {
				holder.pb_sendmsg.setVisibility(View.VISIBLE);
			} else {
				holder.pb_sendmsg.setVisibility(View.GONE);
			}
		}
		
		// Two sizes of the remote avatar: the /100 URL is tried first and the /40 URL is the
		// fallback on failure.
		final String szAvatarURL = common.QQ_Avatar_Base_URL + entity.getOpenid() +"/100";
		final String szAvatarURL2 = common.QQ_Avatar_Base_URL + entity.getOpenid() +"/40";
		// A non-empty head_img is a decimal index into MyApp.heads, e.g. "3" selects
		// MyApp.heads[3]; a non-numeric value throws NumberFormatException and an index outside
		// the array throws ArrayIndexOutOfBoundsException.
		if (entity.getHead_img().length() > 0) {
			// A recycled row may still be loading a remote avatar into this view.
			ImageLoader.getInstance().cancelDisplayTask(holder.iv_userhead);
			int iRes = MyApp.heads[Integer.parseInt(entity.getHead_img())];
			holder.iv_userhead.setImageDrawable(_context.getResources().getDrawable(iRes));
		} else {
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Example: for openid abc the loader first requests the base URL plus abc/100; if that
			// fails, the listener retries the base URL plus abc/40 with the normal options.
			imageLoader.displayImage(szAvatarURL, holder.iv_userhead, common.options_chat_head, new ImageLoadingListener(){
	
				public void onLoadingStarted(String imageUri, View view) {
				}
	
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					ImageView iv = (ImageView)view;
					ImageLoader.getInstance().displayImage(szAvatarURL2, iv, common.options_normal);
				}
	
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					
				}
	
				public void onLoadingCancelled(String imageUri, View view) {
				}
				
			});
		}
		
		return convertView;
	}

	/**
	 * Caches a row's child views in the convertView tag so findViewById runs only at inflation.
	 */
	static class ViewHolder {
		public ImageView iv_userhead;
		public TextView tvSendTime;
		public TextView tvUserName;
		public EmotionTextView tvContent;//可显示图文混排的TextView
		public ProgressBar pb_sendmsg;
		public ImageView iv_chatcontent;
		public View rl_voice;
		public ImageView iv_voice;
		
		/**
		 * Records which side the row was inflated for.
		 */
		public boolean isComMsg = true;
		public boolean isPic = false;
	}

}
