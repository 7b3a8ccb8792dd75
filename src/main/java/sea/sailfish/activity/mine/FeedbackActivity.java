/*
 * Collects feedback text. renderData sets the title and the submit button, and submitting in
 * bindClick rejects empty content with a toast. Otherwise the text goes to FeedbackService as the
 * "content" extra and the screen closes.
 */
package sea.sailfish.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.service.base.FeedbackService;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

/**
 * @Description : 意见反馈
 * @PackageName : sea.sailfish.activity.mine
 */

public class FeedbackActivity extends BaseBackAppActivity {

    private EditText feedback_content;

    @Override
    protected int getLayout() {
        return R.layout.activity_copyright_explaina;
    }

    @Override
    protected void initView() {
        feedback_content = findViewById(R.id.feedback_content);
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.feedBack_title);
        setRightBtnText(R.string.title_submit);
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override

    public void bindClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn_area:
                String content = feedback_content.getText().toString();
                if (StringUtil.isNullOrEmpty(content)) {
                    ToastUtil.centered(this, "内容不能为空！");
                    return;
                }
                Intent intent = new Intent(this, FeedbackService.class);
                intent.putExtra("content", content);
                startService(intent);
                // The screen closes right after the service is started, without waiting for the
                // send; any result is not reported back to this activity.
                finish();
                break;
        }

    }
}
