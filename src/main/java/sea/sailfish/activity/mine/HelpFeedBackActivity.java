package sea.sailfish.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sea.sailfish.R;
import sea.sailfish.activity.base.FileContentActivity;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.model.FileContent;

public class HelpFeedBackActivity extends BaseBackAppActivity {
    /**
     * Each container here is paired with the label in the same position on the next line, and each
     * pair shares one destination.
     */
    private RelativeLayout copyright_explain, user_agreement, private_protect, user_feedBack;
    private TextView explain_text, agreement_text, protect_text, feedBack_text;

    @Override
    protected int getLayout() {
        return R.layout.activity_help_feed_back;
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        copyright_explain = findViewById(R.id.copyright_explain);
        explain_text = findViewById(R.id.copyright_explain_text);
        user_agreement = findViewById(R.id.user_agreement);
        agreement_text = findViewById(R.id.user_agreement_text);
        private_protect = findViewById(R.id.private_protect);
        protect_text = findViewById(R.id.private_protect_text);
        user_feedBack = findViewById(R.id.user_feedBack);
        feedBack_text = findViewById(R.id.user_feedBack_text);

        // The container and its label are both registered so that a tap on either one is handled,
        // whichever of the two receives the touch.
        copyright_explain.setOnClickListener(this);
        user_agreement.setOnClickListener(this);
        private_protect.setOnClickListener(this);
        user_feedBack.setOnClickListener(this);
        explain_text.setOnClickListener(this);
        agreement_text.setOnClickListener(this);
        protect_text.setOnClickListener(this);
        feedBack_text.setOnClickListener(this);

    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.help_feed);
        // These keys must match the contentType values set in bindClick; otherwise a row would
        // show one document's title and open another.
        explain_text.setText(FileContent.getTitle("COPYRIGHT"));
        agreement_text.setText(FileContent.getTitle("EULA"));
        protect_text.setText(FileContent.getTitle("PRIVACY"));
        feedBack_text.setText(R.string.feedBack_title);
    }


    @Override
    public void bindClick(View v) {
        // Each pair of case labels falls through to one branch, so the container id and the label
        // id behave the same.
        switch (v.getId()) {
            case R.id.copyright_explain:
            case R.id.copyright_explain_text:
                Intent explainIntent = new Intent(this, FileContentActivity.class);
                // FileContentActivity reads this key to choose which document to show.
                explainIntent.putExtra("contentType", "COPYRIGHT");
                startActivity(explainIntent);
                break;
            case R.id.user_agreement:
            case R.id.user_agreement_text:
                Intent agreeIntent = new Intent(this, FileContentActivity.class);
                agreeIntent.putExtra("contentType", "EULA");
                startActivity(agreeIntent);
                break;
            case R.id.private_protect:
            case R.id.private_protect_text:
                Intent protectIntent = new Intent(this, FileContentActivity.class);
                protectIntent.putExtra("contentType", "PRIVACY");
                startActivity(protectIntent);
                break;
            case R.id.user_feedBack:
            case R.id.user_feedBack_text:
                // Feedback needs no contentType extra, unlike the three document rows above.
                Intent feedIntent = new Intent(this, FeedbackActivity.class);
                startActivity(feedIntent);
                break;
        }
    }
}
