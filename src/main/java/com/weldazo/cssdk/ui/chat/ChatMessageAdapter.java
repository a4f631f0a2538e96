/*
 * Renders a chat conversation as list rows, putting received messages in the left half of a shared
 * row layout and sent ones in the right, with text, voice or image content chosen by message type.
 * getView reuses or inflates a row, clears it through ViewHolder.reset, decides whether to show a
 * time header, then hands off to bindSelfMessage or bindOtherMessage, which pick a text, voice or
 * image binder. Voice playback state is kept in playingId and playSeconds. Click handlers and
 * player callbacks change it through postPlayingId, which redraws the list on the handler's
 * thread. Received voice files missing on disk are downloaded, and onDownloadResult writes the
 * outcome into the message and MessageStore before refreshing. Decoded thumbnails are kept in
 * resourceCache keyed by message id.
 */
package com.weldazo.cssdk.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldazo.chat.ChatManager;
import com.weldazo.chat.ChatService;
import com.weldazo.client.core.chat.listener.VoicePlayCallback;
import com.weldazo.core.client.data.model.message.BigImageMessage;
import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.core.client.data.model.message.MessageType;
import com.weldazo.core.client.data.model.message.SmallImageMessage;
import com.weldazo.core.client.data.model.message.TextMessage;
import com.weldazo.core.client.data.model.message.UploadRequest;
import com.weldazo.client.core.db.MessageStore;
import com.weldazo.client.core.model.CustomerInfo;
import com.weldazo.client.core.util.DateUtil;
import com.weldazo.client.core.util.DisplayUtil;
import com.weldazo.client.core.util.DownloadManager;
import com.weldazo.client.core.util.SmileyUtil;
import com.weldazo.core.client.util.StorageUtil;
import com.weldazo.cssdk.ui.ShowPicDialog;
import com.weldazo.sdk.qplus.api.R;

import java.io.File;
import java.util.List;

/**
 * 会话消息的适配器
 *
 */
public class ChatMessageAdapter extends BaseAdapter implements VoicePlayCallback, DownloadManager.DownloadCallback {

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so every posted refresh
     * runs on that thread. screenWidth is read once here; every image limit and voice bubble width
     * below is a fraction of it.
     */
    public ChatMessageAdapter(Activity activity, List<Message2> messages) {
        this.messages = messages;
        this.activity = activity;
        handler = new Handler();
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }
    /**
     * Used to inflate rows, load resources and animations, and show dialogs and toasts.
     */
    Activity activity;
    /**
     * Held by reference, so changes the caller makes to the list appear after
     * notifyDataSetChanged.
     */
    private List<Message2> messages;
    private Handler handler;

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hold = null;
        // One layout holds both halves and every content kind. Lookups, fixed backgrounds and size
        // limits are set only when a row is first inflated, then kept in the holder as the view's
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.layout_session_voice_item, null);
            hold = new ViewHolder();
            RelativeLayout right = ((RelativeLayout) convertView
                    .findViewById(R.id.right_layout));
            RelativeLayout left = ((RelativeLayout) convertView
                    .findViewById(R.id.left_layout));
            hold.leftLayout = left;
            hold.rightLayout = right;
            
            hold.myImageContainer = (FrameLayout)hold.rightLayout.findViewById(R.id.item_session_my_image);
            hold.progress = (LinearLayout)hold.myImageContainer.findViewById(R.id.progress);
            hold.myImage = (ImageView)hold.myImageContainer.findViewById(R.id.item_session_my_pic);
            Drawable imageBg = activity.getResources().getDrawable(R.drawable.chat_my_pic_normal);
            hold.myImage.setBackgroundDrawable(imageBg);
            // Images are held between 1/4 and 2/5 of the screen width; on a 1080 px screen that is
            // 270 to 432 px.
            hold.myImage.setMaxHeight((int)(screenWidth* 2 / 5f));
            hold.myImage.setMaxWidth((int)(screenWidth * 2 / 5f));
            hold.myImage.setMinimumHeight((int)(screenWidth * 1 / 4f));
            hold.myImage.setMinimumWidth((int)(screenWidth * 1 / 4f));
            
            // Same id as myImage but searched inside leftLayout, so this is the left half's own
            // image view.
            hold.otherImage = (ImageView)hold.leftLayout.findViewById(R.id.item_session_my_pic);
            imageBg = activity.getResources().getDrawable(R.drawable.chat_other_pic_normal);
            hold.otherImage.setBackgroundDrawable(imageBg);
            hold.otherImage.setMinimumHeight((int)(screenWidth * 1 / 4f));
            hold.otherImage.setMinimumWidth((int)(screenWidth * 1 / 4f));
            hold.otherImage.setMaxHeight((int)(screenWidth * 2 / 5f));
            hold.otherImage.setMaxWidth((int)(screenWidth * 2 / 5f));
            
            hold.myVoiceTime = ((TextView) hold.rightLayout
            		.findViewById(R.id.item_my_voice_time));
            hold.otherVoiceTime = ((TextView) hold.leftLayout
                    .findViewById(R.id.item_other_voice_time));
            hold.timeHead = ((TextView) convertView
                    .findViewById(R.id.item_time_head));
            hold.sendState = ((TextView) convertView
            		.findViewById(R.id.item_send_state));
            // Error icon shown only by bindReceivedVoice when a received voice file cannot be
            // obtained.
            hold.voiceStateIcon = ((ImageView) hold.leftLayout
            		.findViewById(R.id.item_my_voice_state));
            hold.voiceStateIcon.setImageResource(R.drawable.voice_error);
            hold.otherText = ((TextView) left
                    .findViewById(R.id.item_session_other_text));
            hold.otherText.setBackgroundResource(R.drawable.chat_other_text_normal);

            hold.myText = ((TextView) right
            		.findViewById(R.id.item_session_my_text));
            hold.myText.setBackgroundResource(R.drawable.chat_my_text_normal);

            hold.myVoiceBg = ((TextView) right
                    .findViewById(R.id.item_session_my_voice_bg));

            hold.otherVoiceBg = ((TextView) left
                    .findViewById(R.id.item_session_other_voice_bg));
            hold.otherVoiceBg.setBackgroundResource(R.drawable.chat_my_text_normal);

            hold.customerName = ((TextView) left
            		.findViewById(R.id.customer_name));
            hold.downloadProgress = ((ProgressBar) left
            		.findViewById(R.id.downloadProgress));
            convertView.setTag(hold);
        } else {
            hold = (ViewHolder) convertView.getTag();
        }

        // A recycled row still carries the previous message's text, listeners and visibility, so
        // everything is cleared before binding.
        hold.reset();

        Message2 message = null;
        // An out-of-range position returns the cleared, blank row instead of throwing.
        try {
            message = messages.get(position);
        } catch (Exception e) {
            return convertView;
        }

        Message2 preMessage = null;

        // At position 0 the lookup of -1 throws and preMessage stays null, so the first row always
        // shows its header.
        try {
            preMessage = messages.get(position - 1);
        } catch (Exception e) {

        }
        if (preMessage != null) {
            long preTime = preMessage.getDate();
            // The header is hidden only when this message follows the previous one by 0 to 300
            // date units. For example, 1000 then 1200 hides it, 1000 then 1400 shows it, and a
            // negative gap from out-of-order dates also shows it.
            long time = message.getDate() - preTime;
            if (!(time <= 5 * 60 && time >= 0)) {
                // 间隔不在 0~300 之内就显示时间
                hold.timeHead.setVisibility(View.VISIBLE);
                hold.timeHead.setText(DateUtil.formatTime(
                        message.getDate(), "yy-MM-dd HH:mm"));
            } else if (time <= 5 * 60 && time >= 0) {
                // 间隔较短，就不显示时间
                hold.timeHead.setVisibility(View.GONE);
            }
        } else {
            // 我前面都不存在，那么必须显示自己
            hold.timeHead.setVisibility(View.VISIBLE);
            hold.timeHead.setText(DateUtil
                    .formatTime(message.getDate(), "yy-MM-dd HH:mm"));
        }

        // 收到的消息
        if (message.isReceived()) {
            // Falls back to the numeric service id when no customer info is known.
            CustomerInfo cs = chatService.getCustomerInfo(message.getCustomerServiceId());
            if(cs != null){
            	hold.customerName.setText(cs.getName());
            }else{
            	hold.customerName.setText(String.valueOf(message.getCustomerServiceId()));
            }
            bindOtherMessage(hold, convertView, activity, message);
            
            // isAnimated acts as a one-shot flag. It is cleared below, so the fade-in plays only
            // on the first bind, not on the frequent refreshes during playback.
            if(message.isAnimated()){
                Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            	convertView.startAnimation(animation); 
            }
        } else {
        	if(message.isAnimated()){
                Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            	convertView.startAnimation(animation);
        	}
            bindSelfMessage(hold, convertView, activity, message);
        }
        message.setAnimated(false);
        return convertView;
    }

    private void bindSelfMessage(ViewHolder hold, View convertView, Context context,
			Message2 message) {
    	// The casts depend on type and class agreeing: TEXT must be a TextMessage, and VOICE or
    	// VOICE_FILE an UploadRequest. Any other type leaves both halves hidden from reset, so the
    	// row shows only its header.
    	MessageType type = message.getType();
		switch (type) {
		case TEXT:
			TextMessage txtMsg = (TextMessage) message;
			hold.showText(false);
            hold.myText.setText(SmileyUtil.parse(context, context.getResources(), txtMsg.getText()));
			break;
		case VOICE:
			hold.showVoice(false);
			bindSentVoice((UploadRequest)message, hold.sendState, hold.myVoiceTime, hold.myVoiceBg);
			break;
		case SMALL_IMAGE:
			hold.showImage(false);
			bindImage(message, hold.myImage);
			break;
		case BIG_IMAGE:
			hold.showImage(false);
			bindImage(message, hold.myImage);
			break;
		case VOICE_FILE:
			hold.showVoice(false);
			bindSentVoice((UploadRequest)message, hold.sendState, hold.myVoiceTime, hold.myVoiceBg);
			break;
		default:
			break;
		}
	}

	/**
	 * Received VOICE messages are shown with the sent-voice binder, without a download step.
	 * VOICE_FILE goes through bindReceivedVoice, which may start a download.
	 */
	private void bindOtherMessage(ViewHolder hold, View convertView, Context context,
			Message2 message) {
		MessageType type = message.getType();
		switch (type) {
		case TEXT:
			hold.showText(true);
			TextMessage txtMsg = (TextMessage) message;
            hold.otherText.setText(SmileyUtil.parse(context, context.getResources(), txtMsg.getText()));
			break;
		case VOICE:
			hold.showVoice(true);
			bindSentVoice((UploadRequest)message, null, hold.otherVoiceTime, hold.otherVoiceBg);
			break;
		case SMALL_IMAGE:
			hold.showImage(true);
			bindImage(message, hold.otherImage);
			break;
		case BIG_IMAGE:
			hold.showImage(true);
			bindImage(message, hold.otherImage);
			break;
		case VOICE_FILE:
			hold.showVoice(true);
			bindReceivedVoice((UploadRequest)message, null, hold.otherVoiceTime, hold.otherVoiceBg, hold.voiceStateIcon, hold.downloadProgress);
			break;
		default:
			break;
		}
	}
    /**
     * State -1 means failed, 100 means finished, and any other value means pending. The duration
     * label stays hidden and no click handler is set until the file is found on disk; failed and
     * downloading rows show only the error icon or the progress bar.
     */
    private void bindReceivedVoice(UploadRequest message, TextView sendState,
			TextView time, TextView content, ImageView errorView, ProgressBar loadingBar) {
    	
    	boolean fileExists = false;
    	time.setVisibility(View.GONE);

		// Failed messages show the error icon and fall through with fileExists false, so only the
		// background is set.
		if (message.getState() == -1) {
			errorView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		} else if (message.getState() != 100) {
			// A pending message with no url cannot be fetched, so the error is shown and the
			// method returns before the background is set.
			if(message.getUrl()==null){
				errorView.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
				return;
			}else{
				errorView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
			}
			// 更新后发现文件未失败，并且文件未下载，那么就需要下载了
			File file = StorageUtil.getFile(message.getUrl());
			// A pending message whose file is already on disk is treated as playable even though
			// its state is not yet 100.
			if (!file.exists()) {
				// 故需要下载一下
				DownloadManager.getInstance().download(message.getUrl(), this,message);
			}else{
				fileExists = true;
			}
		}
		// 如果文件已经完成，那么应该判断一下文件是否存在，如果文件不存在也需要下载一下
		if (message.getState() == 100) {
			File file =StorageUtil.getFile(message.getUrl());

			if (!file.exists()) {
				// 文件不存在并且没有路径那么肯定失败了
				if(message.getUrl()==null){
					errorView.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
					return;
				}else{
					errorView.setVisibility(View.GONE);
					loadingBar.setVisibility(View.VISIBLE);
				}

				DownloadManager.getInstance().download(message.getUrl(), this,message);
			}else{
				fileExists = true;
			}
		}

		// 先设置成其他方向的
		content.setBackgroundResource(R.drawable.left_voice_bg_normal);
		if(fileExists){
			errorView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			// 根据声音的长度计算宽度，单位：px
			float factor = (float) message.getDuration() / (float) (30 * 1000);
			//和发送是一样的
			int len = (int) ((screenWidth / 5f) * factor + DisplayUtil.dipToPx(60));
			content.setWidth(len);

			// The playing row shows live seconds from playSeconds, and other rows show total
			// seconds, with a minimum of 1. There is no upper cap here, unlike bindSentVoice.
			int times = 1;
			if(getPlayingId() == message.getMessageId()){	//正在播放
				content.setBackgroundResource(R.drawable.left_voice_bg_playing);
				times = playSeconds;	//播放进度
			}else{
				content.setBackgroundResource(R.drawable.left_voice_bg_normal);
				times = (int) (message.getDuration()/1000);
			}
			if(times<=0){
				times = 1;
			}
			time.setText(times + "''");

			// Playback is stopped first, so only one clip plays at a time. Tapping the row that is
			// already playing just clears playingId; tapping any other row starts its file and
			// marks it as playing.
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatManager.getInstance().stopPlaying();
					if(getPlayingId() == message.getMessageId()){
						postPlayingId(-1);
					}else{
						ChatManager.getInstance().startPlaying(message.getFilePath(), false);
						postPlayingId(message.getMessageId());
					}
				}
			});
			if (sendState != null) {
				sendState.setVisibility(View.GONE);
			}
			time.setVisibility(View.VISIBLE);
		}
	}
	/**
     * 绑定语音消息
     */
    private void bindSentVoice(final UploadRequest message, TextView sendState,
                               TextView time, TextView content) {
        // 根据声音的长度计算宽度，单位：px
        float factor = (float) message.getDuration() / (float) (30 * 1000);
        // Same width formula as received voice, from the duration divided by 30 × 1000 against a
        // fifth of the screen plus 60 dp.
        int len = (int) ((screenWidth / 5f) * factor + DisplayUtil.dipToPx(60));
        content.setWidth(len);
        // Seconds are clamped to 1..60. For example, a duration of 75000 gives 75, which is shown
        // as 60''.
        int times = 1;
        if(getPlayingId() == message.getMessageId()){	//正在播放
            content.setBackgroundResource(R.drawable.voice_bg_playing);
            times = playSeconds;	//播放进度
        }else{
            content.setBackgroundResource(R.drawable.voice_bg_normal);
            times = (int) (message.getDuration()/1000);
        }
        if(times<=0){
            times = 1;
        }else if(times>60){	//最大值为60
        	times = 60;
        }
        time.setText(times + "''");
        // The handler reads getPlayingId at tap time, not bind time, so it acts on the current
        // playback state.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatManager.getInstance().stopPlaying();	//只允许一个播放
                if(getPlayingId() == message.getMessageId()){
                    postPlayingId(-1);
                }else{
                    ChatManager.getInstance().startPlaying(message.getFilePath(), false);
                    postPlayingId(message.getMessageId());
                }
            }
        });
        if (sendState != null) {
            sendState.setVisibility(View.GONE);
        }
        // The time label may have been hidden by a show* call on the other side, so it is made
        // visible explicitly.
        time.setVisibility(View.VISIBLE);
    }

    //加载图片
    private void bindImage(final Message2 message, final ImageView imageView) {
        // A small image uses its whole content as the thumbnail, and a big image uses its separate
        // thumbnail bytes. Null becomes an empty array, whose decode yields null and leads to the
        // error image.
        byte[] thumbnailBytes = null;
        if (message instanceof SmallImageMessage) {
            thumbnailBytes = message.getContent();
        } else if (message instanceof BigImageMessage) {
            thumbnailBytes = ((BigImageMessage) message).getThumbnailBytes();
        }
        if (thumbnailBytes == null) {
            thumbnailBytes = new byte[0];
        }
        Bitmap thumbnail = null;
        // 先尝试去读取缓存
        thumbnail = resourceCache.get(String.valueOf(message.getMessageId()));
        // 如果上面返回为null，说明并不在缓存中就开始填入

        if (thumbnail != null) {
            resourceCache.put(String.valueOf(message.getMessageId()), thumbnail);
        } else {
            thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0,
                    thumbnailBytes.length);

            if(thumbnail != null){
            	//太小的图片拉伸
                if(thumbnail.getWidth()<60 || thumbnail.getHeight()<60){
                	thumbnail = scaleThumbnail(thumbnail);
                }
                resourceCache.put(String.valueOf(message.getMessageId()), thumbnail);
            }
        }
        if (thumbnail != null) {
            // The viewer reads the message itself, not the cached bitmap. A big image is also set
            // as the dialog's static callback before the dialog opens.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (message.getType()) {
                    case SMALL_IMAGE:
            			// 小的，存在内存中
            			ShowPicDialog.showThumb(activity, message.getContent());
            			break;
                    case BIG_IMAGE:
            			// 大图，采用更复杂的方式来显示
                    	BigImageMessage pic = (BigImageMessage)message;
            			ShowPicDialog.callback = pic;
            			ShowPicDialog.showPicture(activity, pic.getMessageId(), pic.getThumbnailBytes(),	pic.getFile(), pic.getPath());
            			break;
            		default:
            			break;
            		}
                }
            });

            imageView.setImageBitmap(thumbnail);
        } else {
			// When decoding fails, a tap gives a short "image missing" toast and the error
			// drawable is shown.
			imageView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                Toast.makeText(activity, "图片不存在", Toast.LENGTH_SHORT).show();
	    		}
	        });
        	imageView.setImageResource(R.drawable.receive_pic_error);
        }
    }

    /**
     * Holds the views of both halves. After reset, one show* call makes exactly one half visible
     * and hides the other content kinds in that half.
     */
    static class ViewHolder {
        ImageView myImage;
        ImageView otherImage;
        ImageView voiceStateIcon;
        TextView myText;
        TextView otherText;
        TextView timeHead;
        TextView myVoiceTime;
        TextView otherVoiceTime;
        TextView sendState;
        TextView myVoiceBg;
        TextView otherVoiceBg;
        TextView customerName;

        ProgressBar downloadProgress;

        RelativeLayout rightLayout;
        RelativeLayout leftLayout;

        LinearLayout progress;
        FrameLayout myImageContainer;

        public void reset() {
        	
        	myText.setText("");
            otherText.setText("");
            timeHead.setText("");
            // The default of 1'' matches the minimum that the voice binders display.
            myVoiceTime.setText("1''");
            otherVoiceTime.setText("1''");
            sendState.setText("");
            myVoiceBg.setWidth(-1);
            otherVoiceBg.setWidth(-1);

            customerName.setText("");

            myImage.setOnClickListener(null);
            otherImage.setOnClickListener(null);
            
            myText.setOnClickListener(null);
            otherText.setOnClickListener(null);
            
            myVoiceBg.setOnClickListener(null);
            otherVoiceBg.setOnClickListener(null);

            // Both halves start hidden, so a row stays blank unless a binder calls a show* method.
            leftLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            voiceStateIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
        }
        
        /**
         * On the chosen side, the image is shown and text and voice views are hidden. The other
         * side is hidden as a whole, so its children are left untouched.
         */
        public void showImage(boolean left){
        	if(left){
        		rightLayout.setVisibility(View.GONE);
        		leftLayout.setVisibility(View.VISIBLE);
        		
        		otherText.setVisibility(View.GONE);
        		otherVoiceTime.setVisibility(View.GONE);
        		otherVoiceBg.setVisibility(View.GONE);
        		otherImage.setVisibility(View.VISIBLE);
        		
        	}else{
        		leftLayout.setVisibility(View.GONE);
        		rightLayout.setVisibility(View.VISIBLE);
        		
        		myText.setVisibility(View.GONE);
        		// The right-side image sits inside myImageContainer, which must be visible too.
        		// Text and voice hide it again.
        		myImageContainer.setVisibility(View.VISIBLE);	
        		myVoiceTime.setVisibility(View.GONE);
        		myVoiceBg.setVisibility(View.GONE);
        		myImage.setVisibility(View.VISIBLE);
        	}
        }
        
        public void showText(boolean left){
        	if(left){
        		rightLayout.setVisibility(View.GONE);
        		leftLayout.setVisibility(View.VISIBLE);
        		
        		otherImage.setVisibility(View.GONE);
        		otherVoiceTime.setVisibility(View.GONE);
        		otherVoiceBg.setVisibility(View.GONE);
        		otherText.setVisibility(View.VISIBLE);
        		
        	}else{
        		leftLayout.setVisibility(View.GONE);
        		rightLayout.setVisibility(View.VISIBLE);
        		
        		myVoiceTime.setVisibility(View.GONE);
        		myImage.setVisibility(View.GONE);
        		myImageContainer.setVisibility(View.GONE);	
        		myVoiceBg.setVisibility(View.GONE);
        		myText.setVisibility(View.VISIBLE);
        	}
        }
        

        public void showVoice(boolean left){
        	if(left){
        		rightLayout.setVisibility(View.GONE);
        		leftLayout.setVisibility(View.VISIBLE);
        		
        		otherImage.setVisibility(View.GONE);
        		otherText.setVisibility(View.GONE);
        		otherVoiceBg.setVisibility(View.VISIBLE);
        		otherVoiceTime.setVisibility(View.VISIBLE);
        		
        	}else{
        		leftLayout.setVisibility(View.GONE);
        		rightLayout.setVisibility(View.VISIBLE);
        		
        		myImage.setVisibility(View.GONE);
        		myImageContainer.setVisibility(View.GONE);	
        		myText.setVisibility(View.GONE);
        		myVoiceBg.setVisibility(View.VISIBLE);
        		myVoiceTime.setVisibility(View.VISIBLE);
        	}
        }
        
    }

    /**
     * Id of the message whose voice is playing, or -1 after stop or completion; it starts at 0.
     * The binders compare it with each message id to choose the playing background and the seconds
     * shown.
     */
    private long playingId;
    
    public long getPlayingId() {
		return playingId;
	}

	public void setPlayingId(long playingID) {
		this.playingId = playingID;
	}
	
    /* ****************************************缓冲功能实现********************************************************* */
	private ImageCache resourceCache = new ImageCache();	// 图片缓存，语音缓存用文件缓存
	private ChatService chatService = ChatManager.getInstance();

/**
	 * 播放回调*********************************************
	 */
	@Override
	public void onPlayPrepared() {
		playSeconds = 1;
	}
	
	/**
	 * Seconds of the current clip, shown only on the playing row.
	 */
	private int playSeconds;
	/**
	 * Pixel width of the default display, captured in the constructor.
	 */
	private int screenWidth;

	@Override
	public void onPlayProgress(float playtime) {
		// Progress is truncated to whole seconds. Each callback queues its own list refresh 300 ms
		// later to redraw the playing row's counter.
		playSeconds = (int) playtime;

		// 延迟刷新列表以更新播放进度
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		}, 300);
	}

	@Override
	public void onPlayCompleted() {
		// Resetting to 1 means the next clip starts at 1''. Clearing the id redraws the bubble in
		// its normal state.
		playSeconds = 1;
		postPlayingId(-1);
	}

	@Override
	public void onPlayStopped() {
		postPlayingId(-1);
	}

	/**
	 * Posting means callbacks from any thread change the id and redraw the list on the handler's
	 * thread, so the two always happen together.
	 */
	public void postPlayingId(final long playID) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				setPlayingId(playID);
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 等比例临时缩放
	 */
	private static Bitmap scaleThumbnail(Bitmap src) {

		// The longer side becomes 100 px and the shorter keeps the aspect ratio. For example,
		// 40×30 gives 100×75, 30×50 gives 60×100, and a square goes to the else branch and gives
		// 100×100.
		Bitmap result = null;
		if (src == null) {
			return result;
		} else {

			int scaledWidth = 0;
			int scaledHeight = 0;
			// 让其中较长的一边为100像素
			if (src.getWidth() < src.getHeight()) {
				scaledHeight = 100;
				scaledWidth = (int) (((float) scaledHeight / (float) src
						.getHeight()) * src.getWidth());
			} else {
				scaledWidth = 100;
				scaledHeight = (int) (((float) scaledWidth / (float) src
						.getWidth()) * src.getHeight());
			}

			result = Bitmap
					.createScaledBitmap(src, scaledWidth, scaledHeight, true);
		}
		return result;
	}

	/**
	 * 下载回调，附带的是一条消息，只需直接更新这条消息的状态和文件路径即可
	 */
	@Override
	public void onDownloadResult(boolean result, File file, int duration,
			String taskID, Object attach) {
		
		// attach is the message passed to download by bindReceivedVoice. Success sets state 100
		// with file and duration in memory and in MessageStore, so the next bind finds a playable
		// file; failure sets -1, so the next bind shows the error icon.
		UploadRequest msg = (UploadRequest)attach;
		if(result){
			msg.setState(100); // 更新状态
			msg.setFile(file); // 设置文件
			msg.setDuration(duration);
			MessageStore.getInstance().updateVoice(msg.getMessageId(), file.getAbsolutePath(), duration, 100);
		}else{
			msg.setState(-1); // 更新状态
			MessageStore.getInstance().updateState(msg.getMessageId(), -1);
		}
		

		// The refresh is posted because the calling thread of this callback is not fixed by this
		// class.
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
    
}
