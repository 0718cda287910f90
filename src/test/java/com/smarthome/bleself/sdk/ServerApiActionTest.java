/*
 * Exercises the calls of ServerApiAction through their callbacks: a test starts a call, blocks
 * until its one answer arrives, then asserts on the data or on the failure reason. The helpers
 * ask, list and map each wrap one call. data() fails the test when an error came back, and error()
 * fails it when data came back. Tests that need a session first run logIn. It registers a new
 * account and logs it in, so the per-user records checked afterwards start empty.
 */
package com.smarthome.bleself.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ml.server.sdk.Data.RoleType;
import com.ml.server.sdk.Data.SmsType;
import com.ml.server.sdk.entity.PushEntity;
import com.ml.server.sdk.entity.ServiceAbnormalDataEntity;
import com.ml.server.sdk.entity.ServiceDataEntity;
import com.smarthome.bleself.sdk.entity.TwoDimensionalCodeEntity;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class ServerApiActionTest {

    /** Waits on a callback for its answer. */
    private static class Answer implements IServerApiInterface.IServerApiCallback<Object> {
        /**
         * Either callback counts this down. The first answer of either kind releases the waiting
         * test. A later answer would still overwrite its field.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on whatever thread calls the callback and read on the test thread once the latch
         * has opened.
         */
        private volatile Object data;
        private volatile String error;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            done.countDown();
        }

        @Override
        public void onFailure(String error) {
            this.error = error;
            done.countDown();
        }

        /**
         * Waits up to five seconds; a timeout fails with "no answer". A non-null error fails the
         * equality, so the refusal reason appears in the failure message. A success that carried
         * null returns null.
         */
        Object data() throws InterruptedException {
            assertTrue("no answer", done.await(5, TimeUnit.SECONDS));
            assertEquals(null, error);
            return data;
        }

        /**
         * Mirror of data(): a call that succeeded fails here, and the message quotes the data it
         * answered, so a request that should have been refused shows what came back.
         */
        String error() throws InterruptedException {
            assertTrue("no answer", done.await(5, TimeUnit.SECONDS));
            assertNotNull("answered " + data, error);
            return error;
        }
    }

    /**
     * Starts the call with a new Answer and returns at once. The caller then blocks in data() or
     * error(). Because the latch holds the answer, an answer given before that point is still
     * caught.
     */
    private static Answer ask(Consumer<Answer> call) {
        Answer answer = new Answer();
        call.accept(answer);
        return answer;
    }

    /**
     * The cast checks only that the answer is a List. The Map element type is unchecked and fails
     * later, where an element is read.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Consumer<Answer> call) throws InterruptedException {
        return (List<Map<String, Object>>) ask(call).data();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Consumer<Answer> call) throws InterruptedException {
        return (Map<String, Object>) ask(call).data();
    }

    /** Registers a new account with its text-message code and logs in; answers the account. */
    private static String logIn() throws InterruptedException {
        // A new account for each call, so registration is not refused because the account is
        // already taken.
        String account = "138" + System.nanoTime();
        // The code comes back in the answer itself and is handed straight to registration. Each
        // data() call makes the next step wait until the previous one has finished.
        String code = (String) ask(a -> ServerApiAction.serverActionGetSmsCode(SmsType.REGISTER, account, a)).data();
        ask(a -> ServerApiAction.serverActionUserRegister(account, code, "secret", "Neighbour", a)).data();
        // From here on, calls that need a session act for this account. The coordinates are passed
        // as strings.
        ask(a -> ServerApiAction.serverActionUserLogin(account, "secret", "114.06", "22.54", a)).data();
        return account;
    }

    @Test
    public void versionAndPushRegistration() throws Exception {
        // Only the type of the version answer is checked, not its text. Push registration must
        // answer the very same entity object.
        assertTrue(ask(ServerApiAction::serverActionGetVersion).data() instanceof String);
        PushEntity push = new PushEntity();
        assertSame(push, ask(a -> ServerApiAction.serverActionRegisterAppPush(push, a)).data());
    }

    @Test
    public void smsCodeIsSixDigits() throws Exception {
        String code = (String) ask(a -> ServerApiAction.serverActionGetSmsCode(SmsType.REGISTER, "13900000001", a)).data();
        // Exactly six digits, leading zeros included (for example 004213), so a number formatted
        // without padding would fail.
        assertTrue(code, code.matches("\\d{6}"));
    }

    @Test
    public void accountLifecycle() throws Exception {
        String account = logIn();
        // The first profile read carries the nickname given at registration.
        assertEquals("Neighbour", map(ServerApiAction::serverActionGetUserInitInfo).get("nickName"));
        // Each change is followed by a fresh read of the profile. This checks that the change was
        // stored, not only echoed back.
        ask(a -> ServerApiAction.serverActionModifyUserInfo("Nick", "Li Lei", "M", a)).data();
        ask(a -> ServerApiAction.serverActionModifyUserPhoto("/sdcard/me.png", a)).data();
        Map<String, Object> info = map(ServerApiAction::serverActionGetUserInitInfo);
        assertEquals(account, info.get("account"));
        assertEquals("Li Lei", info.get("realName"));
        assertEquals("/sdcard/me.png", info.get("photo"));
        // Logout answers the account it ended.
        assertEquals(account, ask(ServerApiAction::serverActionUserLogout).data());

        // Reset needs its own code of the FOUND_PASSWORD type and works while logged out.
        String code = (String) ask(a -> ServerApiAction.serverActionGetSmsCode(SmsType.FOUND_PASSWORD, account, a)).data();
        ask(a -> ServerApiAction.serverActionFoundUserPassword(account, code, "renewed", a)).data();
        // Logging in with the new password answers the profile. Its nickname is the one set before
        // logout, so the profile outlived the session.
        assertEquals("Nick", map(a -> ServerApiAction.serverActionUserLogin(account, "renewed", "", "", a)).get("nickName"));
    }

    @Test
    public void communityCatalog() throws Exception {
        assertEquals(2, list(ServerApiAction::serverActionGetServiceList).size());
        assertEquals(2, list(ServerApiAction::serverActionGetCityList).size());
        // Empty filters give all three communities. Area code 440300 narrows the list to two. A
        // name fragment matches by substring, so "Lake" finds only community 201.
        assertEquals(3, list(a -> ServerApiAction.serverActionGetCommunityList("", "", "", a)).size());
        assertEquals(2, list(a -> ServerApiAction.serverActionGetCommunityList("", "", "440300", a)).size());
        List<Map<String, Object>> found = list(a -> ServerApiAction.serverActionGetCommunityList("", "Lake", "", a));
        // Ids come back as Long, so the expected value needs the L suffix. A plain 201 would box
        // to Integer and not equal.
        assertEquals(201L, found.get(0).get("id"));
        assertEquals("Garden Court", map(a -> ServerApiAction.serverActionGetCommunityBasic(101, a)).get("name"));
        assertEquals(2, list(a -> ServerApiAction.serverActionGetCommunityBuildingList(101, a)).size());
        // Rooms of building 1011 come back in order, and the second is named 102.
        assertEquals("102", list(a -> ServerApiAction.serverActionGetCommunityRoomList(101, 1011, a)).get(1).get("name"));
        // Notices are paged two at a time. The three in the date window give two on page 1 and the
        // last one, dated 2026-12-01, alone on page 2.
        assertEquals(2, list(a -> ServerApiAction.serverActionGetCommunityNoticeList(101, "2026-10-01", "2026-12-31", 1, a)).size());
        List<Map<String, Object>> second = list(a -> ServerApiAction.serverActionGetCommunityNoticeList(101, "2026-10-01", "2026-12-31", 2, a));
        assertEquals("2026-12-01", second.get(0).get("date"));
        assertEquals(1, second.size());

        // Setting the current community needs a session. The community then shows in the profile
        // as communityId.
        logIn();
        assertEquals("River View", map(a -> ServerApiAction.serverActionSetCurrentCommunity(102, a)).get("name"));
        assertEquals(102L, map(ServerApiAction::serverActionGetUserInitInfo).get("communityId"));
    }

    @Test
    public void userRooms() throws Exception {
        logIn();
        // The add answers the new record's id as a Long, which the delete below uses.
        long id = (Long) ask(a -> ServerApiAction.serverActionAddUserRoom(101, 101101, RoleType.OWNER, "Li Lei", "440301", a)).data();
        List<Map<String, Object>> rooms = list(a -> ServerApiAction.serverActionGetUserRoomList(101, a));
        assertEquals(1, rooms.size());
        // roleType comes back as the enum itself, not its name.
        assertEquals(RoleType.OWNER, rooms.get(0).get("roleType"));
        ask(a -> ServerApiAction.serverActionDeleteUserRoom(id, a)).data();
        // The account from logIn is new, so an empty list proves the delete removed the only room
        // this user had.
        assertTrue(list(a -> ServerApiAction.serverActionGetUserRoomList(101, a)).isEmpty());
    }

    @Test
    public void communityServicesAndLicences() throws Exception {
        logIn();
        ask(a -> ServerApiAction.serverActionAddUserServiceForCommunity(101, 1, a)).data();
        assertEquals(1L, list(a -> ServerApiAction.serverActionGetUserServiceForCommunity(101, a)).get(0).get("serviceId"));
        // Positional arguments: community 101, service 1, categoryType true, item 7, the licensed
        // account, 60 licences, not shared.
        ask(a -> ServerApiAction.serverActionAddUserServiceLicenseForCommunity(101, 1, true, 7, "13900000002", 60, false, a)).data();
        Map<String, Object> licence = list(a -> ServerApiAction.serverActionGetUserServiceLicenseForCommunity(101, a)).get(0);
        assertEquals("13900000002", licence.get("userAccount"));
        // licenseNum comes back as an Integer, so a plain 60 matches here, unlike the Long ids.
        assertEquals(60, licence.get("licenseNum"));
    }

    @Test
    public void privateDevicesAndLicences() throws Exception {
        logIn();
        // The answer is the new device's id, which the rename, the PIN change, the licence and the
        // delete all use.
        long id = (Long) ask(a -> ServerApiAction.serverActionAddUserServiceItemForPrivate(1, "001122AABBCC", "13572468", 3, "Front door", a)).data();
        ask(a -> ServerApiAction.serverActionModifyUserServiceItemForPrivate(1, id, "Back door", a)).data();
        ask(a -> ServerApiAction.serverActionModifyUserServiceItemPinForPrivate(1, id, "24681357", a)).data();
        // The first listed item shows both the rename and the new PIN.
        Map<String, Object> item = list(ServerApiAction::serverActionGetUserServiceForPrivate).get(0);
        assertEquals("Back door", item.get("name"));
        assertEquals("24681357", item.get("pin"));

        ask(a -> ServerApiAction.serverActionAddUserServiceLicenseForPrivate(1, true, id, "13900000003", 30, true, a)).data();
        // The licence refers to the device through that id.
        assertEquals(id, list(a -> ServerApiAction.serverActionGetUserServiceLicenseForPrivate(1, a)).get(0).get("itemId"));

        ask(a -> ServerApiAction.serverActionDeleteUserServiceItemForPrivate(1, id, a)).data();
        assertTrue(list(ServerApiAction::serverActionGetUserServiceForPrivate).isEmpty());
    }

    @Test
    public void deviceLogsAreKept() throws Exception {
        // Empty entities are enough, because each log call must answer the very object it was
        // given (assertSame).
        ServiceDataEntity data = new ServiceDataEntity();
        ServiceAbnormalDataEntity abnormal = new ServiceAbnormalDataEntity();
        assertSame(data, ask(a -> ServerApiAction.serverActionAddUserServiceDataForPrivate(data, a)).data());
        assertSame(data, ask(a -> ServerApiAction.serverActionAddUserServiceDataForCommunity(data, a)).data());
        assertSame(abnormal, ask(a -> ServerApiAction.serverActionAddUserServiceAbnormalDataForPrivate(abnormal, a)).data());
        assertSame(abnormal, ask(a -> ServerApiAction.serverActionAddUserServiceAbnormalDataForCommunity(abnormal, a)).data());
    }

    @Test
    public void refusedCallsAnswerTheirReason() throws Exception {
        // A code is requested but registration uses a different one, so it is refused and the
        // account stays unregistered.
        String account = "138" + System.nanoTime();
        ask(a -> ServerApiAction.serverActionGetSmsCode(SmsType.REGISTER, account, a)).data();
        assertEquals("wrong verify code", ask(a -> ServerApiAction.serverActionUserRegister(account, "x", "secret", "N", a)).error());
        assertEquals("empty account", ask(a -> ServerApiAction.serverActionGetSmsCode(SmsType.REGISTER, "", a)).error());

        // Each assertion below pins the exact reason text of a refused call.
        String user = logIn();
        assertEquals("wrong account or password", ask(a -> ServerApiAction.serverActionUserLogin(user, "guess", "", "", a)).error());
        assertEquals("unknown community", ask(a -> ServerApiAction.serverActionGetCommunityBasic(999, a)).error());
        // Room 101101 belongs to community 101, so adding it under 102 is refused as unknown room.
        assertEquals("unknown room", ask(a -> ServerApiAction.serverActionAddUserRoom(102, 101101, RoleType.TENANT, "", "", a)).error());
        assertEquals("unknown id", ask(a -> ServerApiAction.serverActionDeleteUserServiceItemForPrivate(1, 999, a)).error());
        assertEquals("empty report", ask(a -> ServerApiAction.serverActionAddUserServiceDataForPrivate(null, a)).error());

        // After logout, per-user reads are refused with "not logged in".
        ask(ServerApiAction::serverActionUserLogout).data();
        assertEquals("not logged in", ask(ServerApiAction::serverActionGetUserInitInfo).error());
        assertEquals("not logged in", ask(ServerApiAction::serverActionGetUserServiceForPrivate).error());
    }

    @Test
    public void scannedCodeGivesTheMacInBothForms() throws Exception {
        // Only the mac field varies between the cases below.
        String prefix = "vender=ml&type=02C301&model=L1&comm=ble&mac=";
        // Both spellings give the same entity: Mac1 without colons and Mac2 with them.
        for (String mac : new String[]{"001122AABBCC", "00:11:22:AA:BB:CC"}) {
            TwoDimensionalCodeEntity code = (TwoDimensionalCodeEntity) ask(a -> ServerApiAction.serverActionGetTwoDimensionalCode(prefix + mac, a)).data();
            assertEquals("001122AABBCC", code.getMac1());
            assertEquals("00:11:22:AA:BB:CC", code.getMac2());
        }
        // A missing mac, another type and a trailing space after the mac are each refused with the
        // same reason.
        assertEquals("非法的设备信息", ask(a -> ServerApiAction.serverActionGetTwoDimensionalCode("vender=ml&type=02C301&model=L1&comm=ble", a)).error());
        assertEquals("非法的设备信息", ask(a -> ServerApiAction.serverActionGetTwoDimensionalCode("vender=ml&type=02C302&model=L1&comm=ble&mac=001122AABBCC", a)).error());
        assertEquals("非法的设备信息", ask(a -> ServerApiAction.serverActionGetTwoDimensionalCode(prefix + "001122AABBCC ", a)).error());
    }
}
