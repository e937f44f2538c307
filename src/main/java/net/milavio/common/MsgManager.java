/*
 * Wraps AlertDialog.Builder in static helpers that show confirmation or notice dialogs. The title
 * comes either from an argument or from the app_name string resource. Button labels are always the
 * English "Yes" and "No". All variants except the button-less one are non-cancelable, so the
 * dialog closes only through a button or through code.
 */
package net.milavio.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.milavio.pqms.aged.audit.R;

/**
 * Toast나 Dialog 등의 메시지를 관리하는 클래스
 */

public class MsgManager {

	/**
	 * The body is empty, so calling this shows nothing.
	 */
	public static void showToast(Context paramContext) {

	}

	/**
	 * Yes, No OnClickListener를 사용하는 Alert Dialog 표시
	 * 
	 * @param paramContext
	 * @param paramTitle
	 * @param paramMessage
	 * @param yesOnClickListener
	 * @param noOnClickListener
	 */
	public static void showDialogYesNo(Context paramContext, String paramTitle, String paramMessage,
			DialogInterface.OnClickListener yesOnClickListener, DialogInterface.OnClickListener noOnClickListener) {

		// setCancelable(false) blocks dismissal by the back key or by touching outside. A null
		// listener still lets its button close the dialog.
		new AlertDialog.Builder(paramContext).setTitle(paramTitle).setMessage(paramMessage).setCancelable(false)
				.setPositiveButton("Yes", yesOnClickListener).setNegativeButton("No", noOnClickListener).show();
	}

	/**
	 * YES, NO OnClickListener를 사용하는 Alert Dialog 표시<p>
	 * Dialog Title은 앱 이름으로 표시
	 * @param paramContext
	 * @param paramMessage
	 * @param yesOnClickListener
	 * @param noOnClickListener
	 */
	public static void showDialogYesNo(Context paramContext, String paramMessage,
			DialogInterface.OnClickListener yesOnClickListener, DialogInterface.OnClickListener noOnClickListener) {

		// The title is resolved from R.string.app_name through the given Context, so the Context
		// must carry the app's resources.
		new AlertDialog.Builder(paramContext).setTitle(paramContext.getString(R.string.app_name)).setMessage(paramMessage).setCancelable(false)
				.setPositiveButton("Yes", yesOnClickListener).setNegativeButton("No", noOnClickListener).show();
	}

	/**
	 * 확인 OnClickListener를 사용하는 Alert Dialog 표시
	 * 
	 * @param paramContext
	 * @param paramTitle
	 * @param paramMessage
	 * @param yesOnClickListener
	 */
	public static void showDialog(Context paramContext, String paramTitle, String paramMessage,
			DialogInterface.OnClickListener yesOnClickListener) {

		// Only a positive button is added, so yesOnClickListener's button is the user's only way
		// out.
		new AlertDialog.Builder(paramContext).setTitle(paramTitle).setMessage(paramMessage).setCancelable(false)
				.setPositiveButton("Yes", yesOnClickListener).show();
	}

	/**
	 * 확인 OnClickListener를 사용하는 Alert Dialog 표시 <p>
	 * Dialog Title은 앱 이름으로 표시
	 * @param paramContext
	 * @param paramMessage
	 * @param yesOnClickListener
	 */
	public static void showDialog(Context paramContext, String paramMessage,
			DialogInterface.OnClickListener yesOnClickListener) {

		new AlertDialog.Builder(paramContext).setTitle(paramContext.getString(R.string.app_name)).setMessage(paramMessage).setCancelable(false)
				.setPositiveButton("Yes", yesOnClickListener).show();
	}

	/**
	 * 확인 버튼 없이 표시가능한 메시지 박스 <br>
	 * 경고나 메시지박스성으로만 사용
	 * @param paramContext
	 * @param paramMessage
	 */
	public static AlertDialog showDialog(Context paramContext, String paramMessage) {

		// No buttons are set, and the dialog stays cancelable by default, so the user can back
		// out. The dialog is returned so the caller can dismiss it.
		AlertDialog dialog = new AlertDialog.Builder(paramContext).setTitle(paramContext.getString(R.string.app_name)).setMessage(paramMessage).show();

		return dialog;
	}

	public static void showNoTitleDialogYesNo(Context paramContext, String paramMessage,
			DialogInterface.OnClickListener yesOnClickListener, DialogInterface.OnClickListener noOnClickListener) {

		// No title is set, so the dialog shows just the message and the two buttons.
		new AlertDialog.Builder(paramContext).setCancelable(false).setMessage(paramMessage)
				.setPositiveButton("Yes", yesOnClickListener).setNegativeButton("No", noOnClickListener).show();
	}
}
