package com.ralvelia.business;

import static org.junit.Assert.assertEquals;

import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.session.UserSessionManager;

import backend.Store;

import org.junit.Test;

import java.util.Collections;

/** The login reply (the session bundle) stored by HttpUpdateSession and read back as the screens read it. */
public class SessionTest extends AppTestBase {

	@Test
	public void loginReplyFillsEverySession() {
		Store.User me = server.store().createUser("sess01", "pw123456", "李四");
		Store.UserGroup group = server.store().createGroup(me.id, "周报组", "每周一次");
		Store.Target target = server.store().createTarget(me.id, 0, "读完十本书", "2026-12-01 00:00:00",
				"2026-12-31 23:59:59", Collections.singletonList(group.id));
		Store.Action action = server.store().createAction(me.id, 0, "读第一章", "2026-12-16 09:00:00",
				"2026-12-16 10:00:00", target.id, 1, 5);
		signIn("sess01", "李四");

		UserSessionManager session = BaseApplication.getUserSessionManager();
		assertEquals(me.id, session.getUser().getId());
		assertEquals("李四", session.getUser().getName());
		assertEquals(1, session.getUserRate().getTargetAllCount());
		assertEquals(1, session.getUserRate().getActionAllCount());
		assertEquals("读完十本书", BaseApplication.getTargetGroupSessionManager().getTargetById(target.id).name);
		assertEquals("读第一章", BaseApplication.getActionGroupSessionManager().getTheActionById(action.id).name);
		assertEquals("周报组", BaseApplication.getGroupSessionManager().getUserGroupById(group.id).name);
		assertEquals(AppTestBase.DEVICE_ID, session.getImei());
	}
}
