/*
 * Sizes Android ListViews to the sum of their item heights. setTimelineListViewHeightdren
 * estimates each timeline item's pixel height with calc from its TaskDetailVO fields, while
 * setImmobiliztionListViewHeight measures each adapter view and adds the divider heights. Both
 * need a ListView that already has an adapter and layout params.
 */
package sea.sailfish.utils;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.util.ScreenUtils;

import sea.sailfish.adapterbean.TaskDetailVO;

/**
 * 优化listview高度问题
 */
public class ListViewHeight {

    /**
     * 根据列表项计算并设置列表的高度
     * @param ctx
     * @param listView
     */
    public static void setTimelineListViewHeightdren(Context ctx, ListView listView){
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                listAdapter.getView(i, null, listView);
                // Every adapter item must be a TaskDetailVO, or the cast throws
                // ClassCastException.
                TaskDetailVO vo=(TaskDetailVO) listAdapter.getItem(i);
                int listItemHeight=calc(ctx,vo);
                totalHeight += listItemHeight;
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height =  + totalHeight;
        }
    }

    /**
     * 时间轴的高度计算
     * @param ctx
     * @param vo
     */
    public static int  calc(Context ctx,TaskDetailVO vo){
        // Sums fixed dp blocks for the parts that are present plus the measured text: a visible
        // header adds 48dp, the topic row 28dp, an image 62dp, audio 52dp, the bottom 12dp and a
        // final 16dp. With a header and nothing else, 48+28+12+16 gives 104dp, converted to
        // pixels.
        boolean ifshowTitle=!vo.isHideHeader();
        int totlaHeight=0;
        if(ifshowTitle) {
            totlaHeight+=ResolutionRatioConvent.dp2px(ctx, 48);//日期
        }
        totlaHeight += ResolutionRatioConvent.dp2px((ctx), 28);//话题
        if(StringUtil.hasContent(vo.getContent())){
            // The text width is the screen width less 112dp of surrounding space, measured on a
            // 12sp TextView; element 1 of the result is added as the text height along with 12dp.
            int screenWidth = ScreenUtils.widthPixels(ctx);// 获取屏幕宽度
            int elsedistanceDp = 112; //距离屏幕距离dp
            int elsedistancePX = ResolutionRatioConvent.dip2px(ctx, elsedistanceDp);
            int maxTextWidth = screenWidth - (elsedistancePX);

            TextView textView = new TextView(ctx);
            float textSize = 12;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            int[] measureHeight = ViewUtil.measureTextViewHeight(textView,vo.getContent(), maxTextWidth, 10000);

            Log.i("list item height",vo.getContent()+"条高度为："+measureHeight[1]);

            totlaHeight += (ResolutionRatioConvent.dp2px(ctx, 12) + measureHeight[1] );
        }
        if(StringUtil.hasContent(vo.getImagePath())){
            totlaHeight+=(ResolutionRatioConvent.dp2px(ctx, 62));//图片
        }
        if(StringUtil.hasContent(vo.getAudioPath())){
            totlaHeight+=(ResolutionRatioConvent.dp2px(ctx, 52));//音频
        }
        totlaHeight+=ResolutionRatioConvent.dp2px(ctx, 12);//底边

        return totlaHeight + ResolutionRatioConvent.dp2px(ctx, 16);
    }

    /**
     * 强制列表中每一个item的高度不可拉伸，和线定的高度保持一致，但不兼容屏幕自适应
     * @param listView
     */
    public static void setImmobiliztionListViewHeight(ListView listView ) {

        // ListAdapter，这是listView的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter!=null) {
            int totalHeight = 0;
            for(int i = 0; i < listAdapter.getCount(); i++ ) {
                View listItem = listAdapter.getView(i, null, listView); // listAdapter.getCount()返回数据项的数目
                // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height
                // without width constraints.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // One divider sits between each pair of items, hence the count minus one.
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);

        }
    }
}
