/* Chat SDK class missing from the tree, written from its callers (stubs/java): the chat's commands to CSService. */
package com.weldazo.chat;

import android.content.Context;
import android.content.Intent;

import com.weldazo.cssdk.main.CSService;

public class ChatUi {

	public static Context getContext() {
		return ChatSdk.getInstance().getContext();
	}

	public static void setUsername(Context context, String username) {
		context.startService(new Intent(context, CSService.class).setAction(CSService.ACTION_INIT)
				.putExtra("CS_USER_NAME", username));
	}

	/** Shows the floating chat button. */
	public static void showChat(Context context) {
		context.startService(new Intent(context, CSService.class).setAction(CSService.ACTION_SHOW_POP_ENTER));
	}

	public static void hideChat(Context context) {
		context.startService(new Intent(context, CSService.class).setAction(CSService.ACTION_HIDE_POP_ENTER));
	}
}
