/*
 * Calls the message endpoints by POSTing JSON through the inherited execute: a paged list, a
 * delete by ids and a detail lookup. The detail lookup fetches raw JSON and reads a numeric type
 * from it. It then picks a concrete message subclass and content class and copies the shared
 * fields across. Last, it parses the content field and injects it through a reflected setContent
 * call.
 */
package com.callator.smart360.model.msg;

import com.google.gson.Gson;
import com.callator.smart360.base.BaseDao;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.wallet.CouponPkg;
import com.callator.smart360.util.LogMgr;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class MessageDao extends BaseDao {

    /**
     * Posts the userId, page and page size in a MessageListPkg and casts the result to that class,
     * because the request names it as the response type.
     */
    public MessageListPkg findMessageList(int userId, int currentPage,
            int pageSize) throws Exception {
        String url = "http://api.backend.example/smart/appUser/findMessageCenterPage";
        HttpPostJsonRequest request =
                new HttpPostJsonRequest(url, new MessageListPkg(userId,
                        currentPage, pageSize), MessageListPkg.class);

        return (MessageListPkg) execute(request);
    }

    public void deleteMessages(String ids) throws Exception {

        String url = "http://api.backend.example/smart/appUser/deleteMessage";
        HttpPostJsonRequest request =
                new HttpPostJsonRequest(url, new MessageListPkg(ids), null);

        // The return value of execute is discarded, so a thrown exception is the only failure the
        // caller sees.
        execute(request);

    }

    public MessageBasePkg findMessageDetail(String id) throws Exception {

        String url = "http://api.backend.example/smart/appUser/findMessageDetail";
        HttpPostJsonRequest request =
                new HttpPostJsonRequest(url, new MessageBasePkg(id), String.class);

        // The body is requested as String.class so it can be parsed twice: once for the shared
        // fields and once for the content.
        String jsonStr = (String) execute(request);

        // 解析json，返回不同类型的的pkg，然后代码里强转成不同类型的pkg
        MessageBasePkg messageBasePkg =
                new Gson().fromJson(jsonStr, MessageBasePkg.class);
        // getType is a string, so a null or non-numeric value makes parseInt throw
        // NumberFormatException before any subclass is chosen.
        int type = Integer.parseInt(messageBasePkg.getType());
        Class<?> cls = null;
        MessageBasePkg finalObject = null;
        // Type 1 gives PushMessagePkg with PushMessageContentPkg, 2 to 4 give OtherMessagePkg with
        // OtherMessageContentPkg, and 5 gives CouponMessagePkg with CouponPkg. For example, type 3
        // falls through to the OtherMessagePkg branch.
        switch (type) {
            case 1:
                finalObject = new PushMessagePkg();
                cls = PushMessageContentPkg.class;
                break;
            case 2:
            case 3:
            case 4:
                finalObject = new OtherMessagePkg();
                cls = OtherMessageContentPkg.class;
                break;
            case 5:
                finalObject = new CouponMessagePkg();
                cls = CouponPkg.class;
                break;
            default:
                break;
        }
        // Any other type, such as 0 or 6, leaves finalObject null, and the call ends with an
        // exception naming the type.
        if (finalObject == null)
            throw new Exception("type error:" + type);

        // 设置基础对象
        finalObject.setContentIntro(messageBasePkg.getContentIntro());
        finalObject.setCreateTime(messageBasePkg.getCreateTime());
        finalObject.setId(messageBasePkg.getId());
        finalObject.setTitle(messageBasePkg.getTitle());
        finalObject.setType(messageBasePkg.getType());
        finalObject.setUserId(messageBasePkg.getUserId());
        // 设置最终的对象
        String content = new JSONObject(jsonStr).getString("content");
        LogMgr.getInstance().i("[MessageDao]", "==>MessageDao::findMessageDetail()::content:" + content);
        // 解析内容 user_message
        Object obj = new Gson().fromJson(content, cls);
        // The lookup uses the exact runtime class of the parsed content, so the chosen subclass
        // must declare setContent taking that class or getMethod throws NoSuchMethodException.
        Method m = finalObject.getClass().getMethod("setContent", obj.getClass());
        m.invoke(finalObject, obj);

        return finalObject;
    }
}
