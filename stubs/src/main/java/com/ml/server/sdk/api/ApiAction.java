package com.ml.server.sdk.api;

import com.ml.server.sdk.Data.RoleType;
import com.ml.server.sdk.Data.SmsType;
import com.ml.server.sdk.entity.PushEntity;
import com.ml.server.sdk.entity.ServiceAbnormalDataEntity;
import com.ml.server.sdk.entity.ServiceDataEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Stand-in for the cloud server SDK and its server, which can't be had. It keeps its state in
 * memory and answers every call on a thread of its own, after the call has returned, as the real
 * SDK answers from the network. Records are maps; a call that can't be done answers onFailure
 * with a short reason. All state is touched on that thread alone.
 */
public class ApiAction {

    private static final String VERSION = "server-sdk stand-in 1.0";
    private static final int NOTICE_PAGE_SIZE = 2;

    private static final ExecutorService SERVER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ApiAction server");
        thread.setDaemon(true);
        return thread;
    });
    private static final Random RANDOM = new Random();

    // The fixed catalog.
    private static final List<Map<String, Object>> SERVICES = new ArrayList<>();
    private static final List<Map<String, Object>> CITIES = new ArrayList<>();
    private static final List<Map<String, Object>> COMMUNITIES = new ArrayList<>();
    private static final List<Map<String, Object>> BUILDINGS = new ArrayList<>();
    private static final List<Map<String, Object>> ROOMS = new ArrayList<>();
    private static final List<Map<String, Object>> NOTICES = new ArrayList<>();

    // What the calls keep.
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private static final Map<String, Map<String, Object>> USERS = new HashMap<>();
    /** The records kept for users: rooms, services, devices and licences, each with its kind and account. */
    private static final List<Map<String, Object>> KEPT = new ArrayList<>();
    private static final List<Object> REPORTS = new ArrayList<>();
    private static Map<String, Object> currentUser;
    private static long nextId = 1;

    static {
        SERVICES.add(record("id", 1L, "name", "Door access"));
        SERVICES.add(record("id", 2L, "name", "Parking"));
        CITIES.add(record("id", 1L, "name", "Shenzhen", "areaCode", "440300"));
        CITIES.add(record("id", 2L, "name", "Guangzhou", "areaCode", "440100"));
        community(101L, "Garden Court", "440300");
        community(102L, "River View", "440300");
        community(201L, "Lake Park", "440100");
    }

    private static void community(long id, String name, String areaCode) {
        COMMUNITIES.add(record("id", id, "name", name, "areaCode", areaCode));
        for (long b = 1; b <= 2; b++) {
            long buildingId = id * 10 + b;
            BUILDINGS.add(record("id", buildingId, "communityId", id, "name", "Building " + b));
            for (long r = 1; r <= 2; r++) {
                ROOMS.add(record("id", buildingId * 100 + r, "communityId", id, "buildingId", buildingId, "name", b + "0" + r));
            }
        }
        for (int month = 10; month <= 12; month++) {
            NOTICES.add(record("id", id * 100 + month, "communityId", id, "date", "2026-" + month + "-01", "title", name + " notice " + month));
        }
    }

    public static void actionGetVersion(ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> VERSION);
    }

    public static void actionRegisterAppPush(PushEntity pushData, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> report(pushData));
    }

    public static void actionGetSmsCode(SmsType codeType, String account, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            if (account == null || account.isEmpty()) {
                throw new Refused("empty account");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            SMS_CODES.put(codeType + ":" + account, code);
            return code;
        });
    }

    public static void actionGetServiceList(ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> new ArrayList<>(SERVICES));
    }

    public static void actionGetCityList(ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> new ArrayList<>(CITIES));
    }

    public static void actionGetCommunityList(String location, String name, String areaCode, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> community : COMMUNITIES) {
                if ((name == null || ((String) community.get("name")).contains(name))
                        && (areaCode == null || areaCode.isEmpty() || areaCode.equals(community.get("areaCode")))) {
                    found.add(community);
                }
            }
            return found;
        });
    }

    public static void actionGetCommunityBasic(long communityId, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> find(COMMUNITIES, communityId, "unknown community"));
    }

    public static void actionGetCommunityBuildingList(long communityId, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            find(COMMUNITIES, communityId, "unknown community");
            return select(BUILDINGS, "communityId", communityId);
        });
    }

    public static void actionGetCommunityRoomList(long communityId, long buildingId, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            if (!Objects.equals(find(BUILDINGS, buildingId, "unknown building").get("communityId"), communityId)) {
                throw new Refused("unknown building");
            }
            return select(ROOMS, "buildingId", buildingId);
        });
    }

    public static void actionGetCommunityNoticeList(int communityId, String startDate, String endDate, int page, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            find(COMMUNITIES, communityId, "unknown community");
            if (page < 1) {
                throw new Refused("unknown page");
            }
            List<Map<String, Object>> dated = new ArrayList<>();
            for (Map<String, Object> notice : select(NOTICES, "communityId", (long) communityId)) {
                String date = (String) notice.get("date");
                if (date.compareTo(startDate) >= 0 && date.compareTo(endDate) <= 0) {
                    dated.add(notice);
                }
            }
            int from = Math.min((page - 1) * NOTICE_PAGE_SIZE, dated.size());
            return new ArrayList<>(dated.subList(from, Math.min(from + NOTICE_PAGE_SIZE, dated.size())));
        });
    }

    public static void actionSetCurrentCommunity(long communityId, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            Map<String, Object> community = find(COMMUNITIES, communityId, "unknown community");
            user().put("communityId", communityId);
            return community;
        });
    }

    public static void actionUserLogin(String account, String password, String lng, String lat, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            if (!USERS.containsKey(account) || !PASSWORDS.get(account).equals(password)) {
                throw new Refused("wrong account or password");
            }
            currentUser = USERS.get(account);
            return new LinkedHashMap<>(currentUser);
        });
    }

    public static void actionUserLogout(ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            Object account = user().get("account");
            currentUser = null;
            return account;
        });
    }

    public static void actionUserRegister(String account, String verifyCode, String password, String nickName, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            useCode(SmsType.REGISTER, account, verifyCode);
            if (USERS.containsKey(account)) {
                throw new Refused("account taken");
            }
            if (password == null || password.isEmpty()) {
                throw new Refused("empty password");
            }
            PASSWORDS.put(account, password);
            USERS.put(account, record("account", account, "nickName", nickName, "realName", "", "sex", "", "photo", ""));
            return new LinkedHashMap<>(USERS.get(account));
        });
    }

    public static void actionGetUserInitInfo(ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> new LinkedHashMap<>(user()));
    }

    public static void actionModifyUserInfo(String nickName, String realName, String sex, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            Map<String, Object> user = user();
            user.put("nickName", nickName);
            user.put("realName", realName);
            user.put("sex", sex);
            return new LinkedHashMap<>(user);
        });
    }

    public static void actionModifyUserPhoto(String photoPath, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            user().put("photo", photoPath);
            return new LinkedHashMap<>(user());
        });
    }

    public static void actionFoundUserPassword(String account, String verifyCode, String password, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            useCode(SmsType.FOUND_PASSWORD, account, verifyCode);
            if (!USERS.containsKey(account)) {
                throw new Refused("unknown account");
            }
            if (password == null || password.isEmpty()) {
                throw new Refused("empty password");
            }
            PASSWORDS.put(account, password);
            return account;
        });
    }

    public static void actionAddUserRoom(long communityId, long roomId, RoleType roleType, String realName, String idNumber, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            user();
            if (!Objects.equals(find(ROOMS, roomId, "unknown room").get("communityId"), communityId)) {
                throw new Refused("unknown room");
            }
            return keep("room", "communityId", communityId, "roomId", roomId, "roleType", roleType, "realName", realName, "idNumber", idNumber);
        });
    }

    public static void actionGetUserRoomList(long communityId, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> kept("room", "communityId", communityId));
    }

    public static void actionDeleteUserRoom(long userRoomId, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            KEPT.remove(keptItem("room", userRoomId, null, null));
            return userRoomId;
        });
    }

    public static void actionAddUserServiceForCommunity(long communityId, long serviceId, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            user();
            find(COMMUNITIES, communityId, "unknown community");
            find(SERVICES, serviceId, "unknown service");
            return keep("communityService", "communityId", communityId, "serviceId", serviceId);
        });
    }

    public static void actionGetUserServiceForCommunity(long communityId, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> kept("communityService", "communityId", communityId));
    }

    public static void actionAddUserServiceLicenseForCommunity(long communityId, long serviceId, boolean categoryType, long itemId, String userAccount, int licenseNum, boolean isShare, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            user();
            find(COMMUNITIES, communityId, "unknown community");
            find(SERVICES, serviceId, "unknown service");
            return keep("communityLicense", "communityId", communityId, "serviceId", serviceId, "categoryType", categoryType,
                    "itemId", itemId, "userAccount", userAccount, "licenseNum", licenseNum, "isShare", isShare);
        });
    }

    public static void actionGetUserServiceLicenseForCommunity(long communityId, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> kept("communityLicense", "communityId", communityId));
    }

    public static void actionAddUserServiceItemForPrivate(long serviceId, String serialNo, String pin, long category, String name, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            user();
            find(SERVICES, serviceId, "unknown service");
            return keep("privateItem", "serviceId", serviceId, "serialNo", serialNo, "pin", pin, "category", category, "name", name);
        });
    }

    public static void actionModifyUserServiceItemForPrivate(long serviceId, long itemId, String newName, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> modify(serviceId, itemId, "name", newName));
    }

    public static void actionDeleteUserServiceItemForPrivate(long serviceId, long itemId, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            KEPT.remove(keptItem("privateItem", itemId, "serviceId", serviceId));
            return itemId;
        });
    }

    public static void actionGetUserServiceForPrivate(ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> kept("privateItem", null, null));
    }

    public static void actionModifyUserServiceItemPinForPrivate(long serviceId, long itemId, String pin, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> modify(serviceId, itemId, "pin", pin));
    }

    public static void actionAddUserServiceLicenseForPrivate(long serviceId, boolean categoryType, long itemId, String userAccount, int licenseNum, boolean isShare, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> {
            user();
            find(SERVICES, serviceId, "unknown service");
            return keep("privateLicense", "serviceId", serviceId, "categoryType", categoryType, "itemId", itemId,
                    "userAccount", userAccount, "licenseNum", licenseNum, "isShare", isShare);
        });
    }

    public static void actionGetUserServiceLicenseForPrivate(long serviceId, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> kept("privateLicense", "serviceId", serviceId));
    }

    public static void actionAddUserServiceDataForPrivate(ServiceDataEntity data, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> report(data));
    }

    public static void actionAddUserServiceDataForCommunity(ServiceDataEntity data, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> report(data));
    }

    public static void actionAddUserServiceAbnormalDataForPrivate(ServiceAbnormalDataEntity data, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> report(data));
    }

    public static void actionAddUserServiceAbnormalDataForCommunity(ServiceAbnormalDataEntity data, ApiInterface.IRequestListener<Object> listener) {
        answer(listener, () -> report(data));
    }

    /** Runs the call on the server thread, after this method has returned, and answers its result or refusal. */
    private static void answer(ApiInterface.IRequestListener<Object> listener, Supplier<Object> call) {
        SERVER.execute(() -> {
            Object data;
            try {
                data = call.get();
            } catch (Refused refused) {
                listener.onFailure(refused.getMessage());
                return;
            }
            listener.onSuccess(data);
        });
    }

    private static Object report(Object entity) {
        if (entity == null) {
            throw new Refused("empty report");
        }
        REPORTS.add(entity);
        return entity;
    }

    private static void useCode(SmsType type, String account, String verifyCode) {
        if (verifyCode == null || !verifyCode.equals(SMS_CODES.get(type + ":" + account))) {
            throw new Refused("wrong verify code");
        }
        SMS_CODES.remove(type + ":" + account);
    }

    private static Map<String, Object> user() {
        if (currentUser == null) {
            throw new Refused("not logged in");
        }
        return currentUser;
    }

    /** Keeps a record for the current user and answers its id. */
    private static Object keep(String kind, Object... fields) {
        Map<String, Object> kept = record(fields);
        kept.put("id", nextId++);
        kept.put("kind", kind);
        kept.put("account", user().get("account"));
        KEPT.add(kept);
        return kept.get("id");
    }

    /** The current user's records of that kind whose key holds value; all of them when key is null. */
    private static List<Map<String, Object>> kept(String kind, String key, Object value) {
        List<Map<String, Object>> mine = select(select(KEPT, "kind", kind), "account", user().get("account"));
        return key == null ? mine : select(mine, key, value);
    }

    private static Object modify(long serviceId, long itemId, String key, Object value) {
        Map<String, Object> item = keptItem("privateItem", itemId, "serviceId", serviceId);
        item.put(key, value);
        return new LinkedHashMap<>(item);
    }

    private static Map<String, Object> keptItem(String kind, long id, String key, Object value) {
        return find(kept(kind, key, value), id, "unknown id");
    }

    private static List<Map<String, Object>> select(List<Map<String, Object>> records, String key, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : records) {
            if (Objects.equals(record.get(key), value)) {
                found.add(record);
            }
        }
        return found;
    }

    private static Map<String, Object> find(List<Map<String, Object>> records, long id, String reason) {
        List<Map<String, Object>> found = select(records, "id", id);
        if (found.isEmpty()) {
            throw new Refused(reason);
        }
        return found.get(0);
    }

    private static Map<String, Object> record(Object... fields) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            record.put((String) fields[i], fields[i + 1]);
        }
        return record;
    }

    /** A call that can't be done; its message is the reason answered to onFailure. */
    private static class Refused extends RuntimeException {
        Refused(String reason) {
            super(reason);
        }
    }
}
