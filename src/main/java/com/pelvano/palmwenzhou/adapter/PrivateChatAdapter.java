/*
 * Renders a chat conversation as list rows, choosing a left (received) or right (sent) bubble
 * layout by comparing each message's sender with the logged-in user, then filling it by message
 * type: linked text, image thumbnail, voice clip, video thumbnail or map location. Every getView
 * call inflates a fresh view, so no state carries over between rows. Voice playback goes through
 * the owning PrivateChatActivity (stopPlayer, then soundPlayer), while the adapter keeps the
 * animating speaker icon in lastPlayingView and drawable, and onVoicePlayEnd resets it. Audio and
 * video files come from resCacheDbManager when cached, or otherwise from the upload DAO, whose
 * Handler reports success as what 1 with the local path in obj. Group chats need setIsGroup called
 * before rows render so sender names can be looked up.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaiduMapActivity;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.PhotoPreviewActivity;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.activity.ShowVideoActivity;
import com.pelvano.palmwenzhou.activity.WebActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.emoji.EmojiTextView;
import com.pelvano.palmwenzhou.model.ChatMsg;
import com.pelvano.palmwenzhou.model.GroupMember;
import com.pelvano.palmwenzhou.utils.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public  class PrivateChatAdapter extends BaseAdapter{
	
	/**
	 * Owning chat screen, used for inflating layouts, starting activities and driving the sound
	 * player.
	 */
	private PrivateChatActivity context;
	private List<ChatMsg> listData; 
	/**
	 * Animation of the speaker icon started most recently, shared by all rows; onVoicePlayEnd
	 * stops whatever this holds.
	 */
	private AnimationDrawable drawable; 
	/**
	 * Type codes compared with ChatMsg.msgType; any other value, including the 100 used for date
	 * rows, gets the text layout in createViewByMessage.
	 */
	public static final int TEXT = 1;// 文字类型
	public static final int IMAGE = 2;// 图片类型
	public static final int VOICE = 3;// 声音类型
	public static final int VIDEO = 4;// 视频类型
	public static final int LOCATION = 5;// 地理位置类型
	
	private int currentIndex = -1;
	private int playPosition = -1;
	private boolean isPaused = false;
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	public int getPlayPosition() {
		return playPosition;
	}
	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}
	public boolean isPaused() {
		return isPaused;
	}
	public void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
	}
	
	public boolean isPlaying = false;
	
	public boolean isPlaying() {
		return isPlaying;
	}
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	
	/**
	 * Speaker icon whose animation was started last; it carries its ChatMsg as tag, which
	 * onVoicePlayEnd reads.
	 */
	private ImageView lastPlayingView; 
	private boolean isGroup = false;
	private long groupId;
	
	/**
	 * Must be set before rows render; groupId is the key for looking up member names of received
	 * messages.
	 */
	public void setIsGroup(boolean isGroup,long groupId) { 
        this.isGroup = isGroup;
        this.groupId = groupId;
	}
	
	 

	/**
	 * Created lazily on the first group row and keyed by sender id; only members found in the
	 * database are stored, so a sender with no record is queried again on each render.
	 */
	private Map<Long,GroupMember> groupMemberCache; 
	
	@SuppressLint("UseSparseArrays") 
	private View createViewByMessage(int type, boolean isReceived){   
		View view;
        switch (type) {
	        case IMAGE:
	            view = isReceived ? LayoutInflater.from(context).inflate(R.layout.image_message_left, null) : LayoutInflater.from(context).inflate(R.layout.image_message_right, null);
	            break;
	        case VOICE:
	        	view = isReceived ? LayoutInflater.from(context).inflate(R.layout.auido_message_left, null) : LayoutInflater.from(context).inflate(R.layout.auido_message_right, null);
	            break;
	        case VIDEO:
	        	view = isReceived ? LayoutInflater.from(context).inflate(R.layout.video_message_left, null) : LayoutInflater.from(context).inflate(R.layout.video_message_right, null);
	            break;
	        case LOCATION:
	        	view = isReceived ? LayoutInflater.from(context).inflate(R.layout.location_message_left, null) : LayoutInflater.from(context).inflate(R.layout.location_message_right, null);
	            break;
	        default:
	        	view = isReceived ? LayoutInflater.from(context).inflate(R.layout.text_message_left, null) : LayoutInflater.from(context).inflate(R.layout.text_message_right, null);
	            break;
        }
        return view;
    }  
	@SuppressLint("UseSparseArrays")
	public View getView(int position, View convertView, ViewGroup viewGroup) { 
		final ChatMsg item = getItem(position);
		
		boolean isReceived; 
		// A message counts as sent only when its fromId, as a string, equals the user name taken
		// from the logged-in JID.
		if(String.valueOf(item.fromId).equals(BaseActivity.getUserName(BaseActivity.userJid))){
			isReceived = false;
		}else{
			isReceived = true;
		}
		final Holder holder = new Holder(); 
		 
		// The recycled convertView is discarded and a new view inflated, so the Holder is rebuilt
		// per call and formatURL can append to an empty TextView.
		convertView = createViewByMessage(item.msgType, isReceived);
		holder.chatDate = ViewHolder.get(convertView, R.id.chat_date);
		holder.logo = ViewHolder.get(convertView, R.id.chat_friend_logo);  
		holder.layout = ViewHolder.get(convertView, R.id.layout);  
		holder.contentLayout = ViewHolder.get(convertView, R.id.layout_content);
		 
		switch (item.msgType) { 
		
			case TEXT:    
				holder.msgText = ViewHolder.get(convertView, R.id.msg_text);
				break;
			case IMAGE:
				holder.msgImage = ViewHolder.get(convertView, R.id.msg_image); 
				break;
			case VOICE:
				holder.msgSpeech = ViewHolder.get(convertView, R.id.msg_speech); 
				holder.resTime = ViewHolder.get(convertView, R.id.tv_res_time);
				// The tag lets onVoicePlayEnd later tell which static icon to restore for this
				// speaker.
				holder.msgSpeech.setTag(item);
				break;
			case VIDEO:
				holder.progressbar = ViewHolder.get(convertView, R.id.progressbar);
				holder.videoPlay = ViewHolder.get(convertView, R.id.msg_video);
				holder.videoPlayBtn = ViewHolder.get(convertView, R.id.video_play_btn);
				break;
			case LOCATION:
				holder.msgLocation = ViewHolder.get(convertView, R.id.msg_location);
				break;
			default:
				break;
		}  
		
		
		// Type 100 is a date separator: its stanza becomes the date label and the bubble is
		// hidden.
		if(item.msgType == 100){
			
			holder.chatDate.setVisibility(View.VISIBLE);
			holder.chatDate.setText(item.stanza);
			holder.contentLayout.setVisibility(View.GONE);
			
		}else{
			
			// An empty string from the date lookup means this message gets no date label above it.
			String showDate = IMApplication.chatDateDbManager.getChatDateByMessageId(item.recordType,
					String.valueOf(item.mainId), String.valueOf(item.historyId)); 
			if(!showDate.equals("")){
				holder.chatDate.setVisibility(View.VISIBLE);
				holder.chatDate.setText(showDate);
			}else{
				holder.chatDate.setVisibility(View.GONE);
			}
			 
			if(isReceived){

				holder.logo.setOnClickListener(new OnClickListener(){ 
					@Override
					public void onClick(View v) { 
						Intent intent = new Intent(context,FriendInfoActivity.class);
						intent.putExtra("friendId", String.valueOf(item.fromId));
						context.startActivity(intent);
					}
					
				});
				
				// Names appear only for received messages in group chats; when no member record is
				// found the label keeps its layout default.
				holder.name = ViewHolder.get(convertView, R.id.tv_name);
				if(isGroup){
					if (groupMemberCache == null){  
				    	 groupMemberCache = new HashMap<Long, GroupMember>();
			    	} 
					if (groupMemberCache.containsKey(item.fromId)){
						
		 				final GroupMember gmb = groupMemberCache.get(item.fromId);
		 				holder.name.setText(gmb.showName+":");
			            holder.name.setVisibility(View.VISIBLE);
		 			}else{
		 				final GroupMember groupMember = IMApplication.groupMemberDbManager.getGroupMember(groupId, item.fromId);
		 				if(groupMember != null) {
		 					holder.name.setText(groupMember.showName+":");
		 					groupMemberCache.put(item.fromId, groupMember);
				            holder.name.setVisibility(View.VISIBLE);
		 				} 
		 			}
				}
			}
			  
			// The "YM0000" token in the avatar URL is swapped for a 100X100 size; both the loaded
			// image and the fallback logo get corners rounded with radius 2.
			IMApplication.bitmapUtils.display(holder.logo,item.chatMemImage.replace("YM0000", "100X100"),
	                new BitmapLoadCallBack<View>(){
	   
	                    @Override
	                    public void onLoadCompleted(View container, String uri, Bitmap bitmap,
	                            BitmapDisplayConfig config, BitmapLoadFrom from) {
	                        ((ImageView)container).setImageBitmap(BaseActivity.toRoundCorner(bitmap, 2.0f));
	                    }
	   
	                    @Override
	                    public void onLoadFailed(View container, String uri, Drawable drawable) {
	                        ((ImageView)container).setImageBitmap(BaseActivity.toRoundCorner(BitmapFactory.decodeResource(context.getResources(), R.drawable.mine_default_logo),2.0f));
	                    }
			});
			 
			if(item.msgType == TEXT){ 
				
				holder.msgText.setVisibility(View.VISIBLE);
				// Caps the text bubble at 80% of screen width, e.g. W 1080 gives 864 px;
				// LinkMovementMethod is what lets the URL spans added by formatURL receive clicks.
				holder.msgText.setMaxWidth((int)(BaseActivity.W*0.8));
				holder.msgText.setMovementMethod(LinkMovementMethod.getInstance());
				formatURL(holder.msgText,item.stanza);
			}else if(item.msgType == IMAGE){
				
				holder.msgImage.setVisibility(View.VISIBLE);
				LayoutParams para = holder.msgImage.getLayoutParams();
				// A fixed 240 by 240 px box matches the 240X240 thumbnail requested below, while
				// the preview gets the full resLink.
				para.height = 240;
				para.width = 240;
				holder.msgImage.setLayoutParams(para); 
				holder.msgImage.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PhotoPreviewActivity.class);
						intent.putExtra("images",item.resLink);
						context.startActivity(intent); 
					}
				});
				IMApplication.bitmapUtils.display(holder.msgImage, item.resLink.replace("YM0000", "240X240"));
			}else if(item.msgType == VOICE){
  
				holder.msgSpeech.setVisibility(View.VISIBLE);
				holder.resTime.setVisibility(View.VISIBLE);
				holder.resTime.setText(item.resTime+" ''");
				LayoutParams convertViewParams = holder.layout.getLayoutParams();
				// Bubble width grows with duration in seconds: under 3 gives W/5, 15 or more gives
				// 3W/5, and between them W*2/5*(t/15) + W/5, with W*2/5 computed in integers
				// first. With W 1080 and t 9: 432 * 0.6 + 216 = 475 px.
				if(item.resTime < 3){
					convertViewParams.width = BaseActivity.W/5;
				}
				
				if(item.resTime > 2 && item.resTime < 15){
					convertViewParams.width = (int)(BaseActivity.W*2/5*(item.resTime/15.0f) + BaseActivity.W/5);
				}
 
				if(item.resTime >= 15){
					convertViewParams.width = BaseActivity.W*3/5;
				}
				 
				holder.layout.setLayoutParams(convertViewParams);
				// The click handler reads the message back from this tag instead of the captured
				// item.
				holder.layout.setTag(item);
				holder.layout.setOnClickListener(new OnClickListener(){ 
					@Override
					public void onClick(View v) {
						final ChatMsg item = (ChatMsg) v.getTag();
						String audioPath = item.resLink;
						// A cached file plays at once; otherwise the clip is downloaded and played
						// on success. onVoicePlayEnd must run before drawable is reassigned,
						// because it stops the shared drawable, which at that point still holds
						// the previous row's animation.
						if(IMApplication.resCacheDbManager.isExists(audioPath)){ 
							audioPath = IMApplication.resCacheDbManager.getFilePath(audioPath); 
							context.stopPlayer();
							context.soundPlayer(audioPath, holder.msgSpeech);
							if(lastPlayingView != null){
								onVoicePlayEnd(lastPlayingView);
							}
							if(String.valueOf(item.fromId).equals(BaseActivity.getUserName(BaseActivity.userJid))){
								holder.msgSpeech.setImageResource(R.drawable.voice_chat_right_anim); 
							}else{
								holder.msgSpeech.setImageResource(R.drawable.voice_chat_left_anim); 
							}
							// The cast needs the voice_chat_*_anim resources to be animation
							// drawables.
							drawable = (AnimationDrawable) holder.msgSpeech.getDrawable();
							drawable.start();
							lastPlayingView = holder.msgSpeech; 
						} else {  
							// Only what 1 is handled, with obj as the downloaded file path; any
							// other message leaves the icon static and nothing plays.
							CollectionHelper.getInstance().getUploadDao().downloadAuido(audioPath,
									new Handler(){
										public void handleMessage(android.os.Message msg) {
											switch(msg.what){
											case 1:
												String file = (String) msg.obj; 
												context.stopPlayer();
												context.soundPlayer(file, holder.msgSpeech);
												if(lastPlayingView != null){
													onVoicePlayEnd(lastPlayingView);
												}
												if(String.valueOf(item.fromId).equals(BaseActivity.getUserName(BaseActivity.userJid))){
													holder.msgSpeech.setImageResource(R.drawable.voice_chat_right_anim); 
												}else{
													holder.msgSpeech.setImageResource(R.drawable.voice_chat_left_anim); 
												}
												drawable = (AnimationDrawable) holder.msgSpeech.getDrawable();
												drawable.start();
												lastPlayingView = holder.msgSpeech; 
												break;
											}
											
										};
									});
						}
					}
				});
			}else if(item.msgType == VIDEO){ 		
				// Three cases: a cache entry with its file present shows the thumbnail at once; an
				// entry whose file is gone is deleted and re-downloaded; no entry is downloaded.
				if(IMApplication.resCacheDbManager.isExists(item.resLink)) { 
					File file = new File(IMApplication.resCacheDbManager.getFilePath(item.resLink));
					if(file.exists()){
						holder.videoPlay.setVisibility(View.VISIBLE); 
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();      
				        mmr.setDataSource(file.getAbsolutePath());      
				        // The time is in microseconds, so the thumbnail is the frame nearest 1 ms
				        // into the clip.
				        Bitmap bmp = mmr.getFrameAtTime(1000);       
				        try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
				        holder.videoPlay.setImageBitmap(bmp);
				        holder.videoPlayBtn.setVisibility(View.VISIBLE); 
				        holder.videoPlayBtn.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								// The path is looked up again from the cache at click time rather
								// than reusing the file above.
								showLocalVideo(IMApplication.resCacheDbManager.getFilePath(item.resLink));
							}
				        	
				        }); 
					}else{
						// Drops the stale cache entry before downloading again.
						IMApplication.resCacheDbManager.delete(item.resLink);
						holder.progressbar.setVisibility(View.VISIBLE);
						CollectionHelper.getInstance().getUploadDao().downloadVideo(item.resLink,
								new Handler(){
									public void handleMessage(android.os.Message msg) {
										switch(msg.what){
										case 1:
											holder.progressbar.setVisibility(View.GONE);
											holder.videoPlay.setVisibility(View.VISIBLE); 
											MediaMetadataRetriever mmr = new MediaMetadataRetriever();      
									        mmr.setDataSource((String) msg.obj);      
									        Bitmap bmp = mmr.getFrameAtTime(1000);       
									        try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
									        holder.videoPlay.setImageBitmap(bmp);
									        holder.videoPlayBtn.setVisibility(View.VISIBLE); 
									        holder.videoPlayBtn.setOnClickListener(new OnClickListener(){

												@Override
												public void onClick(View v) {
													showLocalVideo(IMApplication.resCacheDbManager.getFilePath(item.resLink));
												}
									        	
									        }); 
											break;
										// A network error only hides the spinner; the thumbnail
										// and play button stay hidden.
										case CallBackHandler.NET_ERROR:
											holder.progressbar.setVisibility(View.GONE);
											break;
										}
									};
								});
					}
		    	} 
		    	else{ 
		    		holder.progressbar.setVisibility(View.VISIBLE);
		    		CollectionHelper.getInstance().getUploadDao().downloadVideo(item.resLink,
							new Handler(){
								public void handleMessage(android.os.Message msg) {
									switch(msg.what){
									case 1:
										holder.progressbar.setVisibility(View.GONE);
										holder.videoPlay.setVisibility(View.VISIBLE); 
										MediaMetadataRetriever mmr = new MediaMetadataRetriever();      
								        mmr.setDataSource((String) msg.obj);      
								        Bitmap bmp = mmr.getFrameAtTime(1000);       
								        try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
								        holder.videoPlay.setImageBitmap(bmp);
								        holder.videoPlayBtn.setVisibility(View.VISIBLE); 
								        holder.videoPlayBtn.setOnClickListener(new OnClickListener(){ 
											@Override
											public void onClick(View v) {
												showLocalVideo(IMApplication.resCacheDbManager.getFilePath(item.resLink));	
											}
								        }); 
										break;
									case CallBackHandler.NET_ERROR:
										holder.progressbar.setVisibility(View.GONE);
										break;
									}
								};
							});
		    	}
				
		    	
			}else if(item.msgType == LOCATION){
				
				// The stanza is JSON with latitude, longitude and locationAddress; missing numbers
				// become NaN and a missing address an empty string, while malformed JSON leaves
				// the row with no text and no click handler.
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(item.stanza);
					final double latitude = jsonObject.optDouble("latitude");
					final double longitude = jsonObject.optDouble("longitude");
					final String locationAddress = jsonObject.optString("locationAddress");
					holder.msgLocation.setText(locationAddress);
					holder.layout.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, BaiduMapActivity.class);
							// Mode 0 is passed together with the coordinates and address to the
							// map screen.
							intent.putExtra("mode", 0);
							intent.putExtra("latitude", latitude);
							intent.putExtra("longitude", longitude);
							intent.putExtra("locationAddress", locationAddress);
							context.startActivity(intent);
						} 
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		
		return convertView;
	}
	
	
	/**
	 * Hands a local video path to the player screen under the "videoPath" extra.
	 */
	private void showLocalVideo(String filePath) {
		Intent intent = new Intent(context,ShowVideoActivity.class);
		intent.putExtra("videoPath", filePath);
		context.startActivity(intent);
	}
	
	
	/**
	 * Does nothing until some animation has started; otherwise stops the shared animation and
	 * restores the static icon for the sender side found in the view's ChatMsg tag, so the view
	 * passed in must carry one.
	 */
	public void onVoicePlayEnd(View view){ 
		if(drawable != null){
			drawable.stop(); 
			ChatMsg item = (ChatMsg) view.getTag();
			if(String.valueOf(item.fromId).equals(BaseActivity.getUserName(BaseActivity.userJid))){
				((ImageView) view).setImageResource(R.drawable.chat_playing_right);
			}else{
				((ImageView) view).setImageResource(R.drawable.chat_playing_left);
			}
		}
	}
	
	public PrivateChatAdapter(PrivateChatActivity context) {
		super();
		this.context = context;
	}
	 
	public void setListData(List<ChatMsg> listData) {
		this.listData = listData;
	}
	 
	public List<ChatMsg> getListData() {
		return listData;
	}
	 
	@Override
	public int getCount() {
		// Reports an empty list until setListData supplies data.
		return listData == null ? 0 : listData.size();
	}
	 
	@Override
	public ChatMsg getItem(int location) {
		return listData.get(location);
	}
	 
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	  
	/**
	 * Only the fields for the row's message type are looked up; the rest stay null.
	 */
	private class Holder { 
		public TextView chatDate;
		public ImageView logo; 
		public EmojiTextView msgText; 
		public TextView name;
		public ImageView msgSpeech; 
		public RelativeLayout layout;
		public TextView resTime;
		public RelativeLayout contentLayout;
		public ImageView msgImage;
		public ImageView videoPlay; 
		public ProgressBar progressbar;
		public ImageButton videoPlayBtn; 
		public TextView msgLocation;
	}
	
	 public  String doGetUrl(List<String> list, String content) { 
	      String rgex = "(http(s)?://)?[-a-zA-Z0-9@:%_\\+.~#?&//=]{2,256}\\.[a-z]{2,4}\\b(\\/[-a-zA-Z0-9@:%_\\+.~#?&//=]*)?";
	      Pattern pattern = Pattern.compile(rgex);
	      Matcher m = pattern.matcher(content);
	      if (m.find()) {
	         String[] split = content.split(Pattern.quote(m.group()));
	         if (split != null && split.length > 0) {
	            if (split.length == 1) {
	               list.add(split[0]);      //URL之前的字符
	               list.add(m.group());
	               content = "";
	            } else {
	               list.add(split[0]);
	               list.add(m.group());
	               content = content.replaceFirst(Pattern.quote(split[0]), "");
	               content = content.replaceFirst(Pattern.quote(m.group()), ""); 
	            }
	         } else {    
	        	 list.add(m.group());       //只有URL
	            content = "";
	         }
	      }
	      return content;
	   }
	   
	   /**
	    * Splits content into plain and URL pieces with doGetUrl until the rest holds no URL, adds
	    * that rest (possibly empty), then appends each piece, wrapping URL pieces in clickable
	    * spans. Because it appends, the TextView must start empty, which the fresh view per
	    * getView call provides.
	    */
	   public void formatURL(TextView textView, String content) {
	      List<String> pieces = new ArrayList<String>();
	      if (isContainURL(content)) {
	         while (isContainURL(content)) {
	            content = doGetUrl(pieces, content);
	            if (!isContainURL(content)) {
	               pieces.add(content);
	               break;
	            }
	         }
	         for (String s : pieces) {
	            if (isContainURL(s)) { 
	               SpannableString sp = new SpannableString(s);
	               // The span covers the whole piece, so tapping anywhere on the URL opens it.
	               ShuoMClickableSpan urlSpan = new ShuoMClickableSpan(context,s);   
	               sp.setSpan(urlSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	               textView.append(sp);
	            } else {
	            	 textView.append(s);
	            }
	         }
	      } else {
	    	  textView.setText(content);
	      }
	   }
	   
	   /**
	    * Opens the tapped URL in WebActivity under the "shopUrl" extra with a fixed title;
	    * updateDrawState skips the superclass call, so links are drawn blue without the default
	    * link styling.
	    */
	   public class ShuoMClickableSpan extends ClickableSpan {   
	       private Context context;
	       private String url;
	       public ShuoMClickableSpan(Context context,String url) { 
	           this.context = context; 
	           this.url = url;
	       }
	       @Override
	       public void onClick(View widget) { 
	           
	    	   Intent intent = new Intent(context, WebActivity.class);
	           intent.putExtra("shopUrl", url);
	           intent.putExtra("title", "网页");
	           context.startActivity(intent);  
	       }
	       @Override
	       public void updateDrawState(TextPaint ds) {
	           ds.setColor(context.getResources().getColor(R.color.blue_008cef));
	       }
	   }
	   
	   /**
	    * The pattern must stay identical to doGetUrl's: if this matched where doGetUrl did not,
	    * doGetUrl would return content unchanged and formatURL's loop would never end.
	    */
	   public static boolean isContainURL(String content) {
	      String rgex = "(http(s)?://)?[-a-zA-Z0-9@:%_\\+.~#?&//=]{2,256}\\.[a-z]{2,4}\\b(\\/[-a-zA-Z0-9@:%_\\+.~#?&//=]*)?";
	      Pattern pattern = Pattern.compile(rgex);
	      Matcher m = pattern.matcher(content);
	      return m.find();
	   }
}
