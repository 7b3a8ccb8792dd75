/*
 * Renders task detail records as timeline rows, each with an optional header (date, type,
 * project), a year separator, up to four photos with a count label, customer text and a voice
 * clip. getView caches row views in a ViewHolder and sets divider and text visibility. valuation
 * then fills the remaining sections and wires photo and audio taps. Photo taps open a preview
 * screen with the row's full path array. Audio taps go through one AudioPlayer shared by the
 * adapter, so starting a clip stops and releases the previous one. The inherited context is set in
 * the constructor and used by every image load and click.
 */
package sea.sailfish.adapterbean;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.adapter.base.BaseListVIewAdapter;
import sea.sailfish.module.common.AudioPlayer;
import sea.sailfish.module.common.AudioPlayerListener;
import sea.sailfish.myview.ShowPhotoActivity;
import sea.sailfish.utils.StringUtil;

/**
 * 自定义的任务显示
 */

public class CustomDetaeTaskAdapter extends BaseListVIewAdapter {
    /**
     * Row data, read by position in getView, in valuation (to compare with the previous row's
     * year) and in audioClick.
     */
    private List<TaskDetailVO> list;
    /**
     * The single player for the whole adapter. startPlay replaces it and stopPlay stops it, so at
     * most one clip plays at a time.
     */
    private AudioPlayer audioPlayer;
    /**
     * Holds the animation of the row whose clip last reported a play event. Each callback re-reads
     * it from that row's voice_image.
     */
    private AnimationDrawable animationDrawable;
    /**
     * LOG日志打印 标签
     */
    private static final String LOG_TAG = "ServiceDetaeilsAdapter";
    /**
     * 音频文件存储路径
     */
    private String audioPath = Environment.getExternalStorageDirectory().getPath() + "/AppName/Audio/";

    /**
     * Sets the inherited context field, which setImageView and the click handlers rely on.
     */
    public CustomDetaeTaskAdapter(Context context, List<TaskDetailVO> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Swaps in a new list and redraws. The player is not touched, so a clip started from the old
     * list keeps playing until stopPlay or another startPlay.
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
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        Log.e("数据内容", "# position = " + i);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_detae_task, null);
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
            holder.project_name = convertView.findViewById(R.id.project_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The header date text uses a condensed font loaded from the app assets.
        Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/PT DIN Condensed Cyrillic.ttf");
        holder.sole_title_task_timer.setTypeface(fontFace);

        TaskDetailVO ben = list.get(i);
        {
            // setViewVisibility hides the divider when the flag is true, so isHideUpline and
            // isHideDownline map directly to GONE. Empty content, customer name or time also hide
            // their views.
            setViewVisibility(ben.isHideUpline(), holder.divis_up);
            setViewVisibility(ben.isHideDownline(), holder.divis_doen);
            isTextVisibility(holder.task_cont, ben.getContent());
            isTextVisibility(holder.customer_name, ben.getCustomerName());
            isTextVisibility(holder.cont_timer, ben.getAt());
            //填充数据
            valuation(holder, i, ben);
        }
        return convertView;
    }


    /**
     * 填充数据
     */
    private void valuation(ViewHolder holder, final int position, final TaskDetailVO ben) {
        Log.i("数据内容", "#" + position + ": " + ben.getContent() + ", audio:" + ben.getAudioPath() + ", image:" + ben.getImagePath());
        // The year label appears only when this task's year is lower than the previous row's. For
        // example, a 2023 task after a 2024 task shows "2023年"; an equal or higher year hides the
        // label, and so does the first row.
        if (position > 0) {
            //根据上一条的年份判断跨年
            if (ben.getTaskYear() < list.get(position - 1).getTaskYear()) {
                isTextVisibility(holder.stride_year, String.valueOf(ben.getTaskYear() + "年"));
            } else {
                viewSetVisibilityGone(holder.stride_year);
            }
        } else {
            viewSetVisibilityGone(holder.stride_year);
        }
        // A hidden header removes the whole date, type and project block. Otherwise each of its
        // three texts still hides on its own when empty.
        if (ben.isHideHeader()) {
            viewSetVisibilityGone(holder.sole_title);
        } else {
            viewSetVisibilityVisible(holder.sole_title);
            isTextVisibility(holder.sole_title_task_timer, ben.getTaskDate());
            isTextVisibility(holder.sole_title_task_type, ben.getTaskType());
            isTextVisibility(holder.project_name, ben.getProjectName());
        }

        // Photos are a semicolon-separated list of file names in the photo directory. With no
        // paths, the whole photo area and the count label go away.
        if (StringUtil.isNullOrEmpty(ben.getImagePath())) {
            viewSetVisibilityGone(holder.upload_image);
            viewSetVisibilityGone(holder.upload_image_lenth);
        } else {
            viewSetVisibilityVisible(holder.upload_image);
            viewSetVisibilityVisible(holder.upload_image_lenth);
            // The count label comes from getImageCount, independent of how many names the split
            // yields.
            isTextVisibility(holder.upload_image_lenth, "共" + ben.getImageCount() + "张");
            final String[] arrimagrpath = ben.getImagePath().split(";");
            //图片预览
            photoClick(holder, arrimagrpath);
            // Each case fills the first N slots and passes an empty name to the rest, which
            // setImageView turns into GONE, clearing images left from a recycled row. For example,
            // "a.jpg;b.jpg" splits into two names: slots 1 and 2 load a.jpg and b.jpg, and slots 3
            // and 4 are hidden.
            switch (arrimagrpath.length) {
                case 1:
                    holder.upload_image1.setVisibility(View.VISIBLE);
                    setImageView(holder.upload_image1, arrimagrpath[0]);
                    setImageView(holder.upload_image2, "");
                    setImageView(holder.upload_image3, "");
                    setImageView(holder.upload_image4, "");
                    break;
                case 2:
                    setImageView(holder.upload_image1, arrimagrpath[0]);
                    setImageView(holder.upload_image2, arrimagrpath[1]);
                    setImageView(holder.upload_image3, "");
                    setImageView(holder.upload_image4, "");
                    break;
                case 3:
                    setImageView(holder.upload_image1, arrimagrpath[0]);
                    setImageView(holder.upload_image2, arrimagrpath[1]);
                    setImageView(holder.upload_image3, arrimagrpath[2]);
                    setImageView(holder.upload_image4, "");
                    break;
                case 4:
                    setImageView(holder.upload_image1, arrimagrpath[0]);
                    setImageView(holder.upload_image2, arrimagrpath[1]);
                    setImageView(holder.upload_image3, arrimagrpath[2]);
                    setImageView(holder.upload_image4, arrimagrpath[3]);
                    break;
            }
        }

        String audiopath = ben.getAudioPath();
        int audiotion = ben.getAudioDuration();
        // The voice block shows only when a path is present and the duration is at least one
        // second, so a duration of 0 hides it even with a path. The label reads 12s for a
        // 12-second clip. voice_image gets a fresh audio_bof_anim drawable on each bind, which
        // startPlay later casts to AnimationDrawable.
        if (!TextUtils.isEmpty(audiopath) && audiopath.length() >= 1 && audiotion >= 1) {
            viewSetVisibilityVisible(holder.voice);
            isTextVisibility(holder.svoice_timer, audiotion + "s");
            holder.voice_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.audio_bof_anim));
            //设置音频点击事件
            audioClick(holder, position);
        } else {
            viewSetVisibilityGone(holder.voice);
        }
    }


    /**
     * 图片预览
     */
    private void photoClick(ViewHolder holder, final String[] arrimagrpath) {
        /**
         * 给ImageView添加图片点击事件 进行图片预览
         */
        holder.upload_image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the four slots opens ShowPhotoActivity with the row's complete path
                // array plus its own index (0 to 3), so tapping the third image opens the preview
                // at index 2 over all names. Listeners are attached on every bind, replacing any
                // left from a recycled row.
                Intent intent = new Intent(context, ShowPhotoActivity.class);// 图片预览界面
                intent.putExtra("photofile", arrimagrpath);
                intent.putExtra("currentPosition", 0);
                context.startActivity(intent);
            }
        });
        holder.upload_image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowPhotoActivity.class);// 图片预览界面
                intent.putExtra("photofile", arrimagrpath);
                intent.putExtra("currentPosition", 1);
                context.startActivity(intent);
            }
        });
        holder.upload_image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowPhotoActivity.class);// 图片预览界面
                intent.putExtra("photofile", arrimagrpath);
                intent.putExtra("currentPosition", 2);
                context.startActivity(intent);
            }
        });
        holder.upload_image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowPhotoActivity.class);// 图片预览界面
                intent.putExtra("photofile", arrimagrpath);
                intent.putExtra("currentPosition", 3);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 音频播放
     */
    private void audioClick(final ViewHolder holder, int position) {
        // The click is wired only when the file exists under audioPath; otherwise the listener
        // left from a recycled row is dropped.
        holder.voice.setOnClickListener(null);
        // The path is re-read from the list by position rather than taken from the bound item. It
        // is a name relative to audioPath, and its existence is checked once, at bind time.
        final String filePath = list.get(position).getAudioPath();
        if (!StringUtil.isNullOrEmpty(filePath)) {
            if (new File(audioPath, filePath).exists()) {
                holder.voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // audioPath ends with a slash, so plain concatenation gives the full file
                        // path that AudioPlayer receives.
                        startPlay(holder, audioPath + filePath);
                    }
                });
            }
        }
    }

    /**
     * 声音播放
     */
    private void startPlay(final ViewHolder holder, String audioPath) {
        // Any earlier clip, possibly from another row, is stopped and released before a new player
        // is built, keeping a single active player.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        // Every callback except onPlaying reads the row's voice_image drawable and casts it to
        // AnimationDrawable. It starts the animation on play and stops it on stop, finish and
        // failure, which relies on valuation having set audio_bof_anim on that image.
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
                // Progress is only logged, reading position and duration from the adapter's
                // current player field.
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
            public void failure(String msg) {
                Log.w(LOG_TAG, "停止播放 。。。");
                if (animationDrawable != null) {
                    animationDrawable = null;
                }
                animationDrawable = (AnimationDrawable) holder.voice_image.getDrawable();
                animationDrawable.stop();
            }
        });
        // Playback is started only after the new player is stored in the field.
        audioPlayer.start();
    }

    /**
     * Public hook for the host screen: stops the current clip but keeps the player object, which
     * the next startPlay releases. Does nothing if no clip was ever played.
     */
    public void stopPlay() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }


    /**
     * Inverted flag: true hides the view (GONE), false shows it.
     */
    private void setViewVisibility(boolean isVisibil, View view) {
        if (isVisibil) {
            viewSetVisibilityGone(view);
        } else {
            viewSetVisibilityVisible(view);
        }
    }

    /**
     * The number prefix in each field comment groups the views by row section: 0 year separator, 1
     * header, 2 photos, 3 text, 4 voice.
     */
    private class ViewHolder {
        ConstraintLayout sole_title;
        TextView stride_year;//0-跨年
        TextView sole_title_task_timer;//1-日期
        TextView sole_title_task_type;//1- 工作类型
        TextView project_name;//1-项目名称

        RelativeLayout upload_image;//2-上传的图片
        ImageView upload_image1;//2-第一张图片
        ImageView upload_image2;//2-第二张图片
        ImageView upload_image3;//2-第三张图片
        ImageView upload_image4;//2-第四张图片
        TextView upload_image_lenth;//2-上传的图片长度

        TextView customer_name;//3-客户姓名
        TextView cont_timer;//3-时间
        TextView task_cont;//3-文本内容

        LinearLayout voice;//4-录音
        ImageView voice_image;//4-录音开始按钮
        TextView svoice_timer;//4-录音进度

        View divis_up;//分割线上
        View divis_doen;//分割线下
    }
}
