/*
 * Builds and shows the alert dialogs MainActivity needs, all made through builder, which sets the
 * launcher icon, a title from a string resource id and a message text. Plain notices go through
 * show and get one OK button with no listener, so pressing it just closes the dialog. The two
 * trial-expiry dialogs cannot be cancelled and report the user's choice by posting a message code
 * to the Handler passed in. What happens next is left to whoever owns that handler.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import jp.co.obronor.PC7DMM.R;

// MainActivity から表示する定型ダイアログ
public class DialogBundle {

	// アイコン・タイトル・メッセージを設定したダイアログ
	private AlertDialog.Builder builder(Context ctx, int title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setIcon(R.drawable.ic_launcher);
		// The title is a resource id resolved here, but the message is already text, so each
		// caller resolves its own message string.
		dialog.setTitle(ctx.getString(title));
		dialog.setMessage(message);
		return dialog;
	}

	// タイトル・メッセージ・OKボタンだけのダイアログ
	private void show(Context ctx, int title, String message) {
		builder(ctx, title, message).setPositiveButton("OK", null).show();
	}

	// 通信タイムアウト
	public void timeout_dialog(Context ctx) {
		show(ctx, R.string.error, ctx.getString(R.string.timeout_dialog_message));
	}

	// 未接続での記録
	public void recError_dialog(Context ctx) {
		show(ctx, R.string.error, ctx.getString(R.string.noconnect_message));
	}

	// 記録中の切断
	public void gettingError_dialog(Context ctx) {
		show(ctx, R.string.error, ctx.getString(R.string.stop_getting_error));
	}

	// 記録中のスケジュール変更
	public void scheduleChangeError_dialog(Context ctx) {
		show(ctx, R.string.error, ctx.getString(R.string.schedule_dialog_error));
	}

	// 記録中の詳細設定変更
	public void saveSettingChangeError_dialog(Context ctx) {
		show(ctx, R.string.error, ctx.getString(R.string.detail_dialog_error));
	}

	// データが無いときのカーソル表示
	public void cursorShowErrorDialog(Context ctx) {
		show(ctx, R.string.cursor_error_dialog_title, ctx.getString(R.string.cursor_error_dialog_message));
	}

	// 選択したスケジュール番号が未設定
	public void noScheduleDialog(Context ctx, int scheduleNo) {
		// The message is assembled here: for scheduleNo 3 it reads "No.3 " followed by the not-set
		// text, with the number shown exactly as passed and no offset added.
		show(ctx, R.string.error, "No." + scheduleNo + " " + ctx.getString(R.string.nosetting_error));
	}

	// 初回起動時の案内
	public void initialGuidance_dialog(Context ctx) {
		show(ctx, R.string.confirmation, ctx.getString(R.string.guidance));
	}

	// 試用期間切れ: 購入なら BILLING_APP、終了なら NOT_BILLING を送る
	public void trialExpire_dialog(Context ctx, final Handler handler) {
		AlertDialog.Builder dialog = builder(ctx, R.string.expireTrial, ctx.getString(R.string.expireTrialExplane));
		// Not cancelable, so back or an outside touch cannot close it; it ends only through a
		// button that posts one of the two codes.
		dialog.setCancelable(false);
		dialog.setPositiveButton(ctx.getString(R.string.buy), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				handler.obtainMessage(MainActivity.BILLING_APP).sendToTarget();
			}
		});
		dialog.setNegativeButton(ctx.getString(R.string.finishApp), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				handler.obtainMessage(MainActivity.NOT_BILLING).sendToTarget();
			}
		});
		dialog.show();
	}

	// 購入を促して終了: OK で FINISH_APP を送る
	public void billAndBye_dialog(Context ctx, final Handler handler) {
		AlertDialog.Builder dialog = builder(ctx, R.string.expireTrial, ctx.getString(R.string.pleaseBillAndFinish));
		dialog.setCancelable(false);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				handler.obtainMessage(MainActivity.FINISH_APP).sendToTarget();
			}
		});
		dialog.show();
	}
}
