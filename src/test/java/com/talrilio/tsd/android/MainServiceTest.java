/*
 * Runs MainService twice against the local web service to check its notifications: the foreground
 * notice that it is running and a reminder with the number of due workflow steps. The first run
 * exists so that the second finds the user id, and the second is only created, never given a start
 * command.
 */
package com.talrilio.tsd.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class MainServiceTest extends AppTestBase {

	@Test
	public void reminderShowsDueWorkflowSteps() throws Exception {
		startStub();
		Context app = RuntimeEnvironment.getApplication();
		// As ContextMenu asks; the first start leaves the uid for the next one, as a second login would
		Intent intent = new Intent(app, MainService.class).putExtra("name", "Zhang San").putExtra("uid", "zhangsan");
		// startCommand(0, 1) passes no flags and start id 1, as Android does for a startService
		// call.
		ServiceController<MainService> first = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
		// Its first check is done once the reply is in; stopping it earlier interrupts the call
		waitFor(() -> !"".equals(ReflectionHelpers.getStaticField(MainService.class, "xmlStr")));
		first.destroy();
		ServiceController<MainService> service = Robolectric.buildService(MainService.class, intent).create();

		// The foreground notice is already there right after create, before any reply from the
		// service.
		Notification running = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("Attendance service is running", running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder comes later, from the service's own check, so the test polls for it under
		// NOTICE_NOTI_ID.
		waitFor(() -> shadowOf(nm).getNotification(MainService.NOTICE_NOTI_ID) != null);
		Notification reminder = shadowOf(nm).getNotification(MainService.NOTICE_NOTI_ID);
		// The count 2 is the number of due steps that the local service's data gives this user.
		assertEquals("【Workflow steps due】2", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		service.destroy();
	}
}
