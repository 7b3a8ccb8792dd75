/*
 * Builds a settings screen with two rows: one opens AboutAppActivity, and the other asks for
 * confirmation before logging out. The confirmation is a custom-layout AlertDialog with cancel and
 * exit buttons. Exit calls extid, which logs out through App, opens LoginActivity and finishes
 * this screen.
 */
package sea.sailfish.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sea.sailfish.R;
import sea.sailfish.activity.base.LoginActivity;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.app.App;

public class ProgramSetActivity extends BaseBackAppActivity {
	private TextView quit_user;
	private RelativeLayout regard_jjds;
	/**
	 * Created on the first showNormalDialog call and then reused on later calls.
	 */
	private Dialog dialog;
	@Override
	protected int getLayout() {
		return R.layout.activity_program_set;
	}

	@Override
	protected void initView() {
		regard_jjds = findViewById(R.id.regard_jjds);
		quit_user = findViewById(R.id.quit_user);
		regard_jjds.setOnClickListener(this);
		quit_user.setOnClickListener(this);

	}

	@Override
	protected void renderData() {
		getNavTitleView().setText("设置");

	}

	@Override
	protected void renderInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void bindClick(View v) {
		switch (v.getId()) {
		case R.id.regard_jjds:
			Intent intent=new Intent(this,AboutAppActivity.class);
			startActivity(intent);
			break;
		case R.id.quit_user:
			showNormalDialog();
			break;
		default:
			break;
		}
	}

	private void showNormalDialog() {
		final View exit = LayoutInflater.from(this).inflate(R.layout.exit_dialog_layout, null);
		TextView cancel = exit.findViewById(R.id.cancel);
		TextView exit_list = exit.findViewById(R.id.exit);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Keeps the dialog content at least half the screen width; for example, a 1080 px wide
		// display gives a minimum of 540 px.
		exit.setMinimumWidth((int) (width*0.5));
		if(dialog == null) {
			dialog = new AlertDialog.Builder(this)
					.setView(exit)
					.create();
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		exit_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				extid();
				dialog.dismiss();
			}
		});
		dialog.show();
		// Gravity is set on the window after show, once the dialog window is on screen.
		dialog.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * Logout comes before LoginActivity is started, and finish closes this screen so Back from
	 * login does not return here. myLogAt=1 tells LoginActivity how it was reached.
	 */
	private void extid(){
		App.logout();
		Intent intent = new Intent (this,LoginActivity.class);
		intent.putExtra("myLogAt",1);
		startActivity(intent);
		finish();
	}
}
