/*
 * Checks that signing in fills every session manager from the login reply, and how the managers
 * behave when they are called directly. The model and session packages each have their own
 * MessageSessionManager and ActionGroupSessionManager. The tests use one from BaseApplication and
 * one built on app side by side, and the message pair shows that both see the same stored list.
 * The last test fixes what callers get when nothing has been stored: null lists and null lookups,
 * while updates and deletes change nothing.
 */
package com.ralvelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Message;
import com.ralvelia.business.model.MessageSessionManager;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;

import backend.Store;

import org.junit.Test;

import java.util.Collections;

/** The login reply (the session bundle) stored by HttpUpdateSession and read back as the screens read it. */
public class SessionTest extends AppTestBase {

	@Test
	public void loginReplyFillsEverySession() {
		Store.User me = server.store().createUser("sess01", "pw123456", "李四");
		// A group, a goal linked to it and an action linked to that goal, so every manager that is
		// read below gets one entry from the login reply.
		Store.UserGroup group = server.store().createGroup(me.id, "周报组", "每周一次");
		Store.Target target = server.store().createTarget(me.id, 0, "读完十本书", "2026-12-01 00:00:00",
				"2026-12-31 23:59:59", Collections.singletonList(group.id));
		Store.Action action = server.store().createAction(me.id, 0, "读第一章", "2026-12-16 09:00:00",
				"2026-12-16 10:00:00", target.id, 1, 5);
		signIn("sess01", "李四");

		UserSessionManager session = BaseApplication.getUserSessionManager();
		assertEquals(me.id, session.getUser().getId());
		assertEquals("李四", session.getUser().getName());
		// One goal and one action in the Store give counts of 1 in the rate summary.
		assertEquals(1, session.getUserRate().getTargetAllCount());
		assertEquals(1, session.getUserRate().getActionAllCount());
		assertEquals("读完十本书", BaseApplication.getTargetGroupSessionManager().getTargetById(target.id).name);
		assertEquals("读第一章", BaseApplication.getActionGroupSessionManager().getTheActionById(action.id).name);
		assertEquals("周报组", BaseApplication.getGroupSessionManager().getUserGroupById(group.id).name);
		// The device id the tests run with is stored in the session as the IMEI.
		assertEquals(AppTestBase.DEVICE_ID, session.getImei());
	}

	@Test
	public void addedMessagesAndDeletedDuplicatesAreStored() {
		MessageSessionManager messages = BaseApplication.getMessageSessionManager();
		com.ralvelia.business.session.MessageSessionManager messages2 = new com.ralvelia.business.session.MessageSessionManager(app);
		messages.addMessage(new Message(0, 1, "读第一章", "提醒"));
		messages.addMessage(new Message(1, 2, "点赞", "李四赞了你"));
		assertEquals("点赞", messages.getMessageList().get(1).title);
		messages2.addMessage(new Message(0, 3, "读第二章", "提醒"));
		// Two messages added through the model manager plus one through the session manager make
		// 3, so both managers work on the same stored list.
		assertEquals(3, messages2.getMessageList().size());

		ActionGroupSessionManager actions = BaseApplication.getActionGroupSessionManager();
		com.ralvelia.business.session.ActionGroupSessionManager actions2 = new com.ralvelia.business.session.ActionGroupSessionManager(app);
		ActionTarget action = new ActionTarget();
		action.id = 7;
		actions.addActionItem(action);
		actions.addActionItem(action);
		// The same action is added twice and then deleted by id 7, which leaves none, whether the
		// second add was dropped or both copies were removed; the session-package manager gives
		// the same count.
		actions.deleteActionTarget(7);
		assertEquals(0, actions.getActionList().size());
		actions2.addActionItem(action);
		actions2.addActionItem(action);
		actions2.deleteActionTarget(7);
		assertEquals(0, actions2.getActionList().size());

		UserGroupSessionManager groups = BaseApplication.getGroupSessionManager();
		UserGroup group = new UserGroup(5, "周报组", "每周一次", 1, 1);
		groups.addGroupItem(group);
		groups.addGroupItem(group);
		groups.deleteUserGroupById(5);
		// Groups follow the same rule: adding the same group twice and deleting id 5 leaves an
		// empty list.
		assertEquals(0, groups.getGroupList().size());
	}

	@Test
	public void lookupsAndUpdatesWithNothingStoredChangeNothing() {
		ActionGroupSessionManager actions = BaseApplication.getActionGroupSessionManager();
		com.ralvelia.business.session.ActionGroupSessionManager actions2 = new com.ralvelia.business.session.ActionGroupSessionManager(app);
		ActionTarget action = new ActionTarget();
		action.name = "读第一章";
		// Nothing has been stored in this test: lookups give null, and update or delete on an id
		// that is not there returns without changing anything.
		assertNull(actions.getTheActionById(7));
		actions.updateAction(action);
		actions.deleteActionTarget(7);
		assertNull(actions2.getTheActionById(7));
		actions2.updateAction(action);
		actions2.deleteActionTarget(7);
		// The stored action list is null, not empty, when nothing was ever added, and the update
		// and delete calls did not create one.
		assertNull(actions.getActionList());

		UserGroupSessionManager groups = BaseApplication.getGroupSessionManager();
		assertNull(groups.getUserGroupById(5));
		assertNull(groups.getUserGroupByName("周报组"));
		groups.deleteUserGroupById(5);
		groups.deleteUserGroupByName("周报组");
		groups.updateGroup(new UserGroup(5, "周报组", "每周一次", 1, 1));
		// The group and goal managers keep the same rule: their lists stay null after lookups,
		// deletes and updates on nothing.
		assertNull(groups.getGroupList());

		TargetGroupSessionManager targets = BaseApplication.getTargetGroupSessionManager();
		assertNull(targets.getTargetById(3));
		targets.updateTarget(new ActionTargetGroup(false));
		assertNull(targets.getTargetList());
	}
}
