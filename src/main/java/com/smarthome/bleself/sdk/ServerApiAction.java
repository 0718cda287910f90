/*
 * Gives the app one static entry point per server request and converts a scanned device QR string
 * into a MAC-address entity. Every request method hands its arguments unchanged to the matching
 * ApiAction call. It also passes a fresh anonymous IRequestListener that relays onFailure and
 * onSuccess to the caller's IServerApiCallback. The class keeps no state, so calls are independent
 * and need no set order here. The QR method does no networking: it checks the string with
 * substring tests, splits it on "&", reads the mac piece into a TwoDimensionalCodeEntity and
 * reports the result through the same callback type.
 */
package com.smarthome.bleself.sdk;

import com.ml.server.sdk.Data.RoleType;
import com.ml.server.sdk.Data.SmsType;
import com.ml.server.sdk.api.ApiAction;
import com.ml.server.sdk.api.ApiInterface;
import com.ml.server.sdk.entity.PushEntity;
import com.ml.server.sdk.entity.ServiceAbnormalDataEntity;
import com.ml.server.sdk.entity.ServiceDataEntity;
import com.smarthome.bleself.sdk.entity.TwoDimensionalCodeEntity;

/**
 * 服务端接口
 *
 */
public class ServerApiAction {

    /**
     * 获取API服务版本号
     */
    public static void serverActionGetVersion(final IServerApiInterface.IServerApiCallback<Object> callback) {
        // A new adapter listener is built on each call, so concurrent requests each keep their own
        // callback; the callback must be non-null, or the relay line throws NullPointerException
        // when ApiAction fires.
        ApiAction.actionGetVersion(new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                // The error string reaches the caller exactly as ApiAction produced it, with no
                // wrapping or translation.
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                // The result stays an untyped Object with no conversion, so the caller must cast
                // it to whatever ApiAction delivers for this request.
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 注冊APP设备信息到推送服务端
     * @param pushData 推送参数
     */
    public static void serverActionRegisterAppPush(PushEntity pushData, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // pushData is forwarded without a null check or copy, so whatever ApiAction does with the
        // entity applies as-is.
        ApiAction.actionRegisterAppPush(pushData, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 获取手机验证码
     * @param codeType 验证码类型
     * @param account 手机账户
     */
    public static void serverActionGetSmsCode(SmsType codeType, String account, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // The SmsType chosen by the caller selects the code purpose; account is passed without any
        // format check.
        ApiAction.actionGetSmsCode(codeType, account, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 获取系统提供的服务列表
     */
    public static void serverActionGetServiceList(final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Takes no request arguments; only the callback is needed.
        ApiAction.actionGetServiceList(new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 获取城市列表
     */
    public static void serverActionGetCityList(final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Same relay pattern as the service list, with no parameters beyond the callback.
        ApiAction.actionGetCityList(new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 根据查询条件,查看社区列表
     *
     * @param location 当前位置
     * @param name     社区名称
     * @param areaCode 地区编码
     */
    public static void serverActionGetCommunityList(String location, String name, String areaCode, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // All three filters go through as plain strings, and how empty or null filters are
        // combined is decided by ApiAction.
        ApiAction.actionGetCommunityList(location, name, areaCode, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 根据社区ID,查找社区基本信息
     *
     * @param communityId 社区ID
     */
    public static void serverActionGetCommunityBasic(long communityId, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // The community id is a long here, matching most other community calls in this class.
        ApiAction.actionGetCommunityBasic(communityId, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 根据社区ID,查找社区楼栋信息
     *
     * @param communityId 社区ID
     */
    public static void serverActionGetCommunityBuildingList(long communityId, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Only the community id is needed; the building ids in the result are what
        // serverActionGetCommunityRoomList takes as buildingId.
        ApiAction.actionGetCommunityBuildingList(communityId, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 搜索下一级楼栋/单元名称
     *
     * @param communityId 社区ID
     * @param buildingId  当前楼栋ID
     */
    public static void serverActionGetCommunityRoomList(long communityId, long buildingId, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Both ids are required, and the community id and building id are forwarded in that order.
        ApiAction.actionGetCommunityRoomList(communityId, buildingId, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 查询社区公告列表(分页)
     *
     * @param communityId 社区ID
     * @param startDate   开始日期
     * @param endDate     结束日期
     * @param page        页码
     */
    public static void serverActionGetCommunityNoticeList(int communityId, String startDate, String endDate, int page, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // communityId is an int in this method, while the other community methods take a long, so
        // a stored long id must be cast before calling; the date strings and page number are
        // forwarded unformatted.
        ApiAction.actionGetCommunityNoticeList(communityId, startDate, endDate, page, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 设置默认社区
     * @param communityId 社区编号id
     */
    public static void serverActionSetCurrentCommunity(long communityId, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Forwards one long id; any effect on later requests lives in ApiAction or on the server.
        ApiAction.actionSetCurrentCommunity(communityId, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 用户登录(APP)
     *
     * @param account  用户名
     * @param password 密码
     * @param lng      经度
     * @param lat      纬度
     */
    public static void serverActionUserLogin(String account, String password, String lng, String lat, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Longitude and latitude travel as strings, and the password is forwarded without any
        // change in this class.
        ApiAction.actionUserLogin(account, password, lng, lat, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 用户退出
     */
    public static void serverActionUserLogout(final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Needs no arguments; the relay is the same as for login.
        ApiAction.actionUserLogout(new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 用户注册(APP)
     *
     * @param account    账户手机
     * @param verifyCode 验证码
     * @param password   登录密码
     * @param nickName   昵称
     */
    public static void serverActionUserRegister(String account, String verifyCode, String password, String nickName, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // verifyCode is forwarded as given; this method neither requests nor checks it.
        ApiAction.actionUserRegister(account, verifyCode, password, nickName, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 获取个人信息及相关数据
     */
    public static void serverActionGetUserInitInfo(final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Parameterless request whose result, like the others, is relayed as a raw Object.
        ApiAction.actionGetUserInitInfo(new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 修改个人资料
     *
     * @param nickName 昵称
     * @param realName 真实姓名
     * @param sex      性别
     */
    public static void serverActionModifyUserInfo(String nickName, String realName, String sex, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // sex is a free String, so no value range is enforced before the request.
        ApiAction.actionModifyUserInfo(nickName, realName, sex, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 修改头像
     * @param photoPath 图片路径
     */
    public static void serverActionModifyUserPhoto(String photoPath, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Only the path string is passed; this method does not read or check the file.
        ApiAction.actionModifyUserPhoto(photoPath, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 找回用户密码
     *
     * @param account    账号
     * @param verifyCode 验证码
     * @param password   登录密码
     */
    public static void serverActionFoundUserPassword(String account, String verifyCode, String password, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Same three-value shape as registration minus the nickname, forwarded in the order
        // account, verifyCode, password.
        ApiAction.actionFoundUserPassword(account, verifyCode, password, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 增加用户的产权号
     *
     * @param communityId 社区ID
     * @param roomId      房屋ID
     * @param roleType    房屋角色
     * @param realName    真实姓名
     * @param idNumber    证件号
     */
    public static void serverActionAddUserRoom(long communityId, long roomId, RoleType roleType, String realName, String idNumber, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // The RoleType enum limits the role to its declared constants; the remaining five values
        // pass through unchanged.
        ApiAction.actionAddUserRoom(communityId, roomId, roleType, realName, idNumber, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 查看用户产权号列表
     *
     * @param communityId 社区ID
     */
    public static void serverActionGetUserRoomList(long communityId, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Lists records for the given community; the ids in the result are what
        // serverActionDeleteUserRoom takes.
        ApiAction.actionGetUserRoomList(communityId, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 删除用户的产权号
     * @param userRoomId 用户产权房屋ID
     */
    public static void serverActionDeleteUserRoom(long userRoomId, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Takes the user-room record id, a separate parameter from the roomId given to
        // serverActionAddUserRoom.
        ApiAction.actionDeleteUserRoom(userRoomId, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 增加用户的小区服务
     *
     * @param communityId 社区ID
     * @param serviceId   服务ID
     */
    public static void serverActionAddUserServiceForCommunity(long communityId, long serviceId, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Links a service to a community for the user by forwarding both long ids.
        ApiAction.actionAddUserServiceForCommunity(communityId, serviceId, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 查看用户的小区服务列表
     *
     * @param communityId 社区ID
     */
    public static void serverActionGetUserServiceForCommunity(long communityId, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Single-id query relayed through the usual adapter.
        ApiAction.actionGetUserServiceForCommunity(communityId, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 用户小区License授权
     *
     * @param communityId  小区ID
     * @param serviceId    服务ID
     * @param categoryType 是否按设备授权
     * @param itemId       设备ID
     * @param userAccount  子账号
     * @param licenseNum   有效期分钟
     * @param isShare      是否共享
     */
    public static void serverActionAddUserServiceLicenseForCommunity(long communityId, long serviceId, boolean categoryType, long itemId, String userAccount, int licenseNum, boolean isShare, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Seven values go through in the declared order; categoryType and isShare are booleans and
        // licenseNum an int, so swapping the two booleans still compiles but changes the request.
        ApiAction.actionAddUserServiceLicenseForCommunity(communityId, serviceId, categoryType, itemId, userAccount, licenseNum, isShare, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 查看用户服务小区License授权列表
     *
     * @param communityId 小区ID
     */
    public static void serverActionGetUserServiceLicenseForCommunity(long communityId, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Community-scoped counterpart of serverActionGetUserServiceLicenseForPrivate.
        ApiAction.actionGetUserServiceLicenseForCommunity(communityId, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 增加用户服务的私有设备
     *
     * @param serviceId 服务ID
     * @param serialNo  设备标识
     * @param pin       接入码
     * @param category  设备分类
     * @param name      设备名称
     */
    public static void serverActionAddUserServiceItemForPrivate(long serviceId, String serialNo, String pin, long category, String name, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Serial number, pin, category and name are forwarded unvalidated under the given service
        // id.
        ApiAction.actionAddUserServiceItemForPrivate(serviceId, serialNo, pin, category, name, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 修改用户服务私有设备基础信息
     * @param serviceId 服务ID
     * @param itemId    设备记录id
     * @param newName   设备名称
     */
    public static void serverActionModifyUserServiceItemForPrivate(long serviceId, long itemId, String newName, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Changes only the name of the item record named by serviceId and itemId.
        ApiAction.actionModifyUserServiceItemForPrivate(serviceId, itemId, newName, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 删除用户服务私有设备
     * @param serviceId 服务ID
     * @param itemId    设备记录id
     */
    public static void serverActionDeleteUserServiceItemForPrivate(long serviceId, long itemId, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Takes the same two ids as the modify call.
        ApiAction.actionDeleteUserServiceItemForPrivate(serviceId, itemId, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 查看用户的私有用户服务列表
     */
    public static void serverActionGetUserServiceForPrivate(final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Parameterless listing of private services.
        ApiAction.actionGetUserServiceForPrivate(new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 修改用户服务私有设备接入码
     *
     * @param serviceId 服务ID
     * @param itemId    设备记录ID
     * @param pin       接入码
     */
    public static void serverActionModifyUserServiceItemPinForPrivate(long serviceId, long itemId, String pin, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Only the pin of the item is sent, separately from the name change in
        // serverActionModifyUserServiceItemForPrivate.
        ApiAction.actionModifyUserServiceItemPinForPrivate(serviceId, itemId, pin, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 用户私有服务License授权
     * @param serviceId    服务ID
     * @param categoryType 是否按设备授权
     * @param itemId       设备ID
     * @param userAccount  子账号
     * @param licenseNum   有效期分钟
     * @param isShare      是否共享
     */
    public static void serverActionAddUserServiceLicenseForPrivate(long serviceId, boolean categoryType, long itemId, String userAccount, int licenseNum, boolean isShare, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Same argument order as the community licence call without communityId.
        ApiAction.actionAddUserServiceLicenseForPrivate(serviceId, categoryType, itemId, userAccount, licenseNum, isShare, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 获取私有服务License授权列表
     *
     * @param serviceId 服务ID
     */
    public static void serverActionGetUserServiceLicenseForPrivate(long serviceId, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Keyed by service id rather than community id, unlike the community licence listing.
        ApiAction.actionGetUserServiceLicenseForPrivate(serviceId, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 上报用户私有设备日志记录
     *
     * @param data ServiceDataEntity
     */
    public static void serverActionAddUserServiceDataForPrivate(ServiceDataEntity data, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // The entity goes to ApiAction as-is for the private scope.
        ApiAction.actionAddUserServiceDataForPrivate(data, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            // This data is the listener's own parameter, which shadows the method's
            // ServiceDataEntity, so the caller receives the server result, not the submitted
            // entity.
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 上报用户小区设备日志记录
     *
     * @param data ServiceDataEntity
     */
    public static void serverActionAddUserServiceDataForCommunity(ServiceDataEntity data, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Same entity type as the private report, routed to the community request.
        ApiAction.actionAddUserServiceDataForCommunity(data, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 上报用户私有设备异常日志记录
     *
     * @param data ServiceAbnormalDataEntity
     */
    public static void serverActionAddUserServiceAbnormalDataForPrivate(ServiceAbnormalDataEntity data, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Carries a ServiceAbnormalDataEntity rather than a ServiceDataEntity.
        ApiAction.actionAddUserServiceAbnormalDataForPrivate(data, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 上报用户小区设备异常日志记录
     *
     * @param data ServiceAbnormalDataEntity
     */
    public static void serverActionAddUserServiceAbnormalDataForCommunity(ServiceAbnormalDataEntity data, final IServerApiInterface.IServerApiCallback<Object> callback) {
        // Community counterpart of the abnormal-data report, relayed the same way.
        ApiAction.actionAddUserServiceAbnormalDataForCommunity(data, new ApiInterface.IRequestListener<Object>() {
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 解析二维码数据
     */
    public static void serverActionGetTwoDimensionalCode(String data,final IServerApiInterface.IServerApiCallback<Object> callback) {

        // A null data throws NullPointerException here, before any callback runs; each check below
        // only asks whether the substring occurs anywhere in the whole string, not in a particular
        // key=value piece.
        if (data.indexOf("&") < 0){
            callback.onFailure("非法的设备信息");
            return;
        }
        // Every rejection uses the same message, so the caller cannot tell which check failed.
        if (data.indexOf("vender=") < 0){
            callback.onFailure("非法的设备信息");
            return;
        }
        // This and the later "type=02C301" test both need "type="; the later one alone would
        // already reject a string lacking it.
        if (data.indexOf("type=") < 0){
            callback.onFailure("非法的设备信息");
            return;
        }
        // model and comm must be present but are never read below; only the mac piece is parsed.
        if (data.indexOf("model=") < 0){
            callback.onFailure("非法的设备信息");
            return;
        }
        // Like model, comm is only tested for presence.
        if (data.indexOf("comm=") < 0){
            callback.onFailure("非法的设备信息");
            return;
        }
        // Because "mac=" contains no "&", passing this check ensures at least one piece after the
        // split contains it, so the loop below always reaches a callback.
        if (data.indexOf("mac=") < 0){
            callback.onFailure("非法的设备信息");
            return;
        }
        // This is a prefix match, so a vender value that merely starts with "ml" also passes.
        if (data.indexOf("vender=ml") < 0){
            callback.onFailure("非法的设备信息");
            return;
        }
        // The value is compared as a fixed literal; like the vender test it matches anywhere in
        // the string and as a prefix.
        if (data.indexOf("type=02C301") < 0){
            callback.onFailure("非法的设备信息");
            return;
        }

        // String.split drops trailing empty pieces, so a trailing "&" adds no extra loop pass.
        String[] strData = data.split("&");
        // One entity is shared by the whole loop, and only its two MAC fields are set by this
        // method.
        TwoDimensionalCodeEntity twoEntity = new TwoDimensionalCodeEntity();

        //解析扫描到的参数
        for (int i = 0; i < strData.length; i++){
            // Any piece containing "mac=", such as "xmac=…", is treated as the MAC piece; a piece
            // matching twice is read from the first match.
            if (strData[i].indexOf("mac=") >= 0){
                // Adds the four characters of "mac=" to skip past the key to the start of the
                // value.
                int beginIndex = strData[i].indexOf("mac=") + 4;
                // Takes everything to the end of the piece; nothing is trimmed, so surrounding
                // spaces change the length and the code is refused below.
                String str = strData[i].substring(beginIndex, strData[i].length());
                // A 17-character value is taken as already separated: mac2 keeps it as given and
                // mac1 strips colons, so "A1:B2:C3:D4:E5:F6" yields "A1B2C3D4E5F6"; other
                // separators would remain in mac1.
                if (str.length() == 17){
                    twoEntity.setMac2(str);
                    twoEntity.setMac1(str.replace(":", ""));
                }else if (str.length() == 12){
                // A 12-character value is taken as bare hex digits and stored directly as mac1.
                twoEntity.setMac1(str);
                StringBuffer stringBuffer = new StringBuffer(str);
                // Colons go in from the right end (c = 10, 8, 6, 4, 2) so each insert leaves
                // earlier offsets unshifted: "A1B2C3D4E5F6" becomes "A1B2C3D4E5:F6", then
                // "A1B2C3D4:E5:F6", and finally "A1:B2:C3:D4:E5:F6".
                for (int c = 10; c > 0; c -= 2){
                    stringBuffer.insert(c, ":");
                }
                // mac2 therefore always ends up 17 characters long, matching the form accepted by
                // the first branch.
                twoEntity.setMac2(stringBuffer.toString());
                }else{
                    // Any other length rejects the whole code; if an earlier piece already
                    // succeeded, the caller has by then received onSuccess followed by this
                    // onFailure.
                    callback.onFailure("非法的设备信息");
                    return;
                }
                // The success call sits inside the loop, so a string with several mac pieces
                // triggers onSuccess once per piece, each time with the same entity object as
                // overwritten by the latest piece.
                callback.onSuccess(twoEntity);
            }
        }
    }
}
