/*
 * Binds a list of TaskDetailVO entries to rows. Each row can show a dated header, a year divider,
 * up to four photo thumbnails, the customer name, time and content, and a voice clip. getView
 * reuses the row's ViewHolder and passes it to valuation, which fills every field from the entry.
 * Through photoClick and audioClick, valuation also attaches listeners that open ShowPhotoActivity
 * or play the clip. Playback goes through one AudioPlayer held by the adapter, so starting a clip
 * in any row stops the previous one, and stopPlay ends it. Photo names are resolved under
 * AppConst.PHOTO_PATH and audio names under the audioPath directory field.
 */
package sea.sailfish.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.adapterbean.TaskDetailVO;
import sea.sailfish.app.AppConst;
import sea.sailfish.module.common.AudioPlayer;
import sea.sailfish.module.common.AudioPlayerListener;
import sea.sailfish.myview.ShowPhotoActivity;
import sea.sailfish.utils.StringUtil;

public class ServiceDetaeilsAdapter extends BaseAdapter {
	private static final String LOG_TAG = "ServiceDetaeilsAdapter";

	/**
	 * Entries shown by the adapter, one per row; getCount, getItem and valuation all read it by
	 * position, so every position asked for must be in range of this list.
	 */
	private List<TaskDetailVO> list;
	private Context context;

	public ServiceDetaeilsAdapter(Context context, List<TaskDetailVO> list) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Replaces the list reference rather than copying it, then notifyDataSetChanged makes the list
	 * view rebind its rows from the new list.
	 */
	public void upDateAdapter(List<TaskDetailVO> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Uses the position as the id, so an id names a slot, not an entry, and changes when the list
	 * is replaced or reordered.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are cached in a ViewHolder stored as the tag; recycled rows fetch that holder from
		// the tag instead of calling findViewById again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.task_detaeils_layout, null);
			holder = new ViewHolder();
			holder.sole_title = convertView.findViewById(R.id.sole_title);
			holder.sole_title_task_timer = convertView.findViewById(R.id.sole_title_task_timer);
			holder.sole_title_task_type = convertView.findViewById(R.id.sole_title_task_type);
			holder.upload_image = convertView.findViewById(R.id.upload_image);
			holder.upload_image1 = convertView.findViewById(R.id.upload_image1);
			holder.upload_image2 = convertView.findViewById(R.id.upload_image2);
			holder.upload_image3 = convertView.findViewById(R.id.upload_image3);
			holder.upload_image4 = convertView.findViewById(R.id.upload_image4);
			holder.upload_image_lenth = convertView.findViewById(R.id.upload_image_lenth);
			holder.customer_name = convertView.findViewById(R.id.customer_name);
			holder.cont_timer = convertView.findViewById(R.id.cont_timer);
			holder.task_cont = convertView.findViewById(R.id.task_cont);
			holder.voice = convertView.findViewById(R.id.voice);
			holder.voice_image = convertView.findViewById(R.id.voice_image);
			holder.svoice_timer = convertView.findViewById(R.id.svoice_timer);
			holder.divis_up = convertView.findViewById(R.id.divis_up);
			holder.divis_doen = convertView.findViewById(R.id.divis_doen);
			holder.stride_year = convertView.findViewById(R.id.stride_year);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();

		// The font is loaded from assets on each bind and applied only to the header date text.
		Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/PT DIN Condensed Cyrillic.ttf");
		holder.sole_title_task_timer.setTypeface(mTypeface);

		TaskDetailVO ben = list.get(position);

		// Both connector lines are set on every bind, shown as well as hidden, because a recycled
		// row keeps the visibility left by its previous entry.
		holder.divis_up.setVisibility(ben.isHideUpline() ? View.GONE : View.VISIBLE);
		holder.divis_doen.setVisibility(ben.isHideDownline() ? View.GONE : View.VISIBLE);

		valuation(holder, position);

		return convertView;
	}

	/**
	 * Fills every view of the row from the entry at position; most branches set visibility both
	 * ways so state from a recycled row does not carry over.
	 */
	private void valuation(ViewHolder holder, final int position) {
		TaskDetailVO s = list.get(position);

		// The year divider compares this row with the row above, so only rows after the first get
		// it. It shows when this row's year is smaller than the previous one. For example, years 5
		// then 4 show "4" above the second row. Equal or larger years, and the first row, hide it.
		if (position > 0) {
			TaskDetailVO lastYearVo = list.get(position - 1);
			if (s.getTaskYear() < lastYearVo.getTaskYear()) {
				holder.stride_year.setVisibility(View.VISIBLE);
				holder.stride_year.setText(String.valueOf(s.getTaskYear()));
			} else holder.stride_year.setVisibility(View.GONE);
		} else holder.stride_year.setVisibility(View.GONE);

		// When the header is hidden, its date and type texts are not updated, since they cannot be
		// seen.
		if(s.isHideHeader()){
			holder.sole_title.setVisibility(View.GONE);
		}else{
			holder.sole_title.setVisibility(View.VISIBLE);
			holder.sole_title_task_timer.setText(s.getTaskDate());
			holder.sole_title_task_type.setText(s.getTaskType());
		}

		// The count label comes from getImageCount, while the thumbnails come from splitting
		// getImagePath on ';', so the label and the number of thumbnails shown are taken from two
		// separate fields.
		int image = s.getImageCount();
		if (image <= 0) {
			holder.upload_image.setVisibility(View.GONE);
		} else {
			holder.upload_image.setVisibility(View.VISIBLE);
			holder.upload_image_lenth.setVisibility(View.VISIBLE);
			holder.upload_image_lenth.setText("共" + image + "张");
			final String imagrpath = list.get(position).getImagePath();
			// Example: "a.jpg;b.jpg" splits into two names, so case 2 loads a.jpg and b.jpg into
			// the first two slots and hides slots 3 and 4; each name is joined to the photo
			// directory with new File(dir, name).
			final String[] arrimagrpath = imagrpath.split(";");
			File fileDir = new File(AppConst.PHOTO_PATH);
			// Listeners go on all four slots, each carrying the same name array and its own slot
			// index, including slots that the switch below hides.
			photoClick(holder, arrimagrpath);
			switch (arrimagrpath.length) {
				case 1:
					holder.upload_image1.setVisibility(View.VISIBLE);
					Glide.with(context).load(new File(fileDir, arrimagrpath[0])).into(holder.upload_image1);
					holder.upload_image2.setVisibility(View.GONE);
					holder.upload_image3.setVisibility(View.GONE);
					holder.upload_image4.setVisibility(View.GONE);
					break;
				case 2:
					holder.upload_image1.setVisibility(View.VISIBLE);
					Glide.with(context).load(new File(fileDir, arrimagrpath[0])).into(holder.upload_image1);
					holder.upload_image2.setVisibility(View.VISIBLE);
					Glide.with(context).load(new File(fileDir, arrimagrpath[1])).into(holder.upload_image2);
					holder.upload_image3.setVisibility(View.GONE);
					holder.upload_image4.setVisibility(View.GONE);
					break;
				case 3:
					holder.upload_image1.setVisibility(View.VISIBLE);
					Glide.with(context).load(new File(fileDir, arrimagrpath[0])).into(holder.upload_image1);
					holder.upload_image2.setVisibility(View.VISIBLE);
					Glide.with(context).load(new File(fileDir, arrimagrpath[1])).into(holder.upload_image2);
					holder.upload_image3.setVisibility(View.VISIBLE);
					Glide.with(context).load(new File(fileDir, arrimagrpath[2])).into(holder.upload_image3);
					holder.upload_image4.setVisibility(View.GONE);
					break;
				case 4:
					holder.upload_image1.setVisibility(View.VISIBLE);
					Glide.with(context).load(new File(fileDir, arrimagrpath[0])).into(holder.upload_image1);
					holder.upload_image2.setVisibility(View.VISIBLE);
					Glide.with(context).load(new File(fileDir, arrimagrpath[1])).into(holder.upload_image2);
					holder.upload_image3.setVisibility(View.VISIBLE);
					Glide.with(context).load(new File(fileDir, arrimagrpath[2])).into(holder.upload_image3);
					holder.upload_image4.setVisibility(View.VISIBLE);
					Glide.with(context).load(new File(fileDir, arrimagrpath[3])).into(holder.upload_image4);
					break;
			}
		}


		holder.customer_name.setText(s.getCustomerName());
		holder.cont_timer.setText(s.getAt());
		holder.task_cont.setText(s.getContent());

		holder.task_cont.setText(s.getContent());

		//语音播放
		final String audioPath = s.getAudioPath();
		int audioDura = s.getAudioDuration();
		// The clip row shows only with a non-empty audio name and a duration of at least one
		// second; a duration of 7 gives the label "7s", while 0 hides the row.
		if (TextUtils.isEmpty(audioPath) || audioPath.length() < 1 || audioDura < 1) {
			holder.voice.setVisibility(View.GONE);
		} else {
			holder.voice.setVisibility(View.VISIBLE);
			holder.svoice_timer.setText(s.getAudioDuration() + "s");
			// The animation drawable is set on every bind because the playback callbacks in
			// startPlay later read voice_image's drawable and cast it to AnimationDrawable.
			holder.voice_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.audio_bof_anim));
			audioClick(holder, position);
		}


	}

	// 点击放大图片
	private void photoClick(ViewHolder holder, final String[] arrimagrpath) {
		// Each listener opens ShowPhotoActivity with the whole name array under "photofile" and
		// the tapped slot's index under "currentPosition", so the viewer starts at that photo; the
		// names are passed without the photo directory.
		holder.upload_image1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowPhotoActivity.class);
				intent.putExtra("photofile", arrimagrpath);
				intent.putExtra("currentPosition", 0);
				context.startActivity(intent);
			}
		});

		holder.upload_image2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowPhotoActivity.class);
				intent.putExtra("photofile", arrimagrpath);
				intent.putExtra("currentPosition", 1);
				context.startActivity(intent);
			}
		});

		holder.upload_image3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowPhotoActivity.class);
				intent.putExtra("photofile", arrimagrpath);
				intent.putExtra("currentPosition", 2);
				context.startActivity(intent);
			}
		});

		holder.upload_image4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowPhotoActivity.class);
				intent.putExtra("photofile", arrimagrpath);
				intent.putExtra("currentPosition", 3);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * The click listener is attached only when the file exists under audioPath. The click path
	 * audioPath + filePath equals File(audioPath, filePath) only because audioPath ends with '/'.
	 * Otherwise the listener left from a recycled row is dropped.
	 */
	private void audioClick(final ViewHolder holder, final int position) {
		holder.voice.setOnClickListener(null);
		// The name is read again by position; here audioPath is the directory field, not the local
		// variable of the same name in valuation.
		final String filePath = list.get(position).getAudioPath();

		if (!StringUtil.isNullOrEmpty(filePath)) {
			File fileDir = new File(audioPath, filePath);
			if (fileDir.exists()) {
				holder.voice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener captures this row's holder, so the play animation runs on
						// the voice_image of the row that was tapped.
						startPlay(holder, audioPath + filePath);
					}
				});
			}
		}
	}

	/**
	 * Shared by all rows; it holds the animation most recently read by a playback callback.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * At most one player is held; startPlay replaces it and stopPlay stops it.
	 */
	private AudioPlayer audioPlayer;

	/**
	 * The audioPath parameter is the full file path and shadows the directory field. Stopping the
	 * old player first means tapping a second row ends the first clip before the new one starts.
	 */
	private void startPlay(final ViewHolder holder, String audioPath) {
		if (audioPlayer != null) {
			audioPlayer.stop();
		}

		// Each callback reads the row's drawable and casts it to AnimationDrawable, which relies
		// on valuation having set audio_bof_anim on voice_image; onPlay starts the frames, while
		// onStop, onFinish and failure stop them.
		audioPlayer = new AudioPlayer(context, audioPath, new AudioPlayerListener() {

			@Override
			public void onPlay() {
				Log.w(LOG_TAG, "开始播放 。。。");
				if (animationDrawable != null) {
					animationDrawable = null;
				}
				animationDrawable = (AnimationDrawable) holder.voice_image.getDrawable();
				animationDrawable.start();
			}

			@Override
			public void onPlaying() {
				// Logs progress as the player's current position over its duration.
				Log.w(LOG_TAG, "播放中 。。。:" + audioPlayer.getCurrentPosition() + "/" + audioPlayer.getDuration());
			}

			@Override
			public void onStop() {
				Log.w(LOG_TAG, "停止播放 。。。");
				if (animationDrawable != null) {
					animationDrawable = null;
				}
				animationDrawable = (AnimationDrawable) holder.voice_image.getDrawable();
				animationDrawable.stop();
			}

			@Override
			public void onFinish() {
				Log.w(LOG_TAG, "播放结束 。。。");
				if (animationDrawable != null) {
					animationDrawable = null;
				}
				animationDrawable = (AnimationDrawable) holder.voice_image.getDrawable();
				animationDrawable.stop();
			}

			@Override
			public void failure(String message) {
				Log.w(LOG_TAG, "停止播放 。。。");
				if (animationDrawable != null) {
					animationDrawable = null;
				}
				animationDrawable = (AnimationDrawable) holder.voice_image.getDrawable();
				animationDrawable.stop();
			}
		});

		// Playback starts only after the player has been created with its listener.
		audioPlayer.start();
	}

	/**
	 * Lets code holding the adapter end playback; does nothing if no clip has been started.
	 */
	public void stopPlay() {
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}

	/**
	 * Set when the adapter is created; audioClick uses it as the directory for clip names.
	 */
	private String audioPath = Environment.getExternalStorageDirectory().getPath() + "/AppName/Audio/";

	/**
	 * Caches the row's views so recycled rows skip findViewById; each field matches an id in
	 * task_detaeils_layout.
	 */
	private class ViewHolder {
		ConstraintLayout sole_title;
		View divis_up, divis_doen;
		TextView stride_year, sole_title_task_timer, sole_title_task_type;
		RelativeLayout upload_image;
		ImageView upload_image1, upload_image2, upload_image3, upload_image4, voice_image;
		TextView upload_image_lenth, customer_name, cont_timer, task_cont, svoice_timer;
		LinearLayout voice;
	}
}
