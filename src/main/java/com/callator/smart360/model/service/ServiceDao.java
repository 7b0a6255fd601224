/*
 * Wraps each smart-service endpoint in one blocking method that builds an HttpPostJsonRequest and
 * hands it to the inherited execute. Each method chooses a URL, a request body (or null), the
 * class the reply is parsed into, and sometimes a request id. It then casts whatever execute
 * returns to its own return type. Calls that pass a trailing true cast the result to an ArrayList
 * of the given class, while the others cast it to a single object. Nothing is cached, and no
 * method catches anything, so each call goes to the server and any exception reaches the caller.
 */
package com.callator.smart360.model.service;

import com.callator.smart360.base.BaseDao;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.db4o.Pattern;

import java.util.ArrayList;

public class ServiceDao extends BaseDao {

    /**
     * The same ServiceBannerListPkg type serves as the body carrying target id, app key and
     * version, and as the type the reply is parsed into.
     */
    public ServiceBannerListPkg queryBanner(int targetId, String appKey, int version, int requestId)
            throws Exception {
        String url = "http://smart.service.example/smart/appProvider/findBanner";
        HttpPostJsonRequest request = new HttpPostJsonRequest(url,
                new ServiceBannerListPkg(targetId, appKey, version), ServiceBannerListPkg.class,
                requestId);
        return (ServiceBannerListPkg) execute(request);
    }

    /**
     * As in queryBanner, one package class is both body and reply type; the caller's requestId
     * tags the request.
     */
    public ServiceMainItemListPkg queryHomePage(String appKey, int version, int requestId)
            throws Exception {
        String url = "http://smart.service.example/smart/appProvider/queryHomePage";
        HttpPostJsonRequest request = new HttpPostJsonRequest(
                url,
                new ServiceMainItemListPkg(null, appKey, version),
                ServiceMainItemListPkg.class,
                requestId);
        return (ServiceMainItemListPkg) execute(request);
    }

    /**
     * isData is forwarded in the body next to the provider id and version, with no check on its
     * value.
     */
    public ServiceProviderCardListPkg queryProviderCard(String appKey, int serviceProviderId,int version,int isData, int requestId) throws Exception {
        String url = "http://smart.service.example/smart/appProvider/serviceProviderCardPage";
        HttpPostJsonRequest request = new HttpPostJsonRequest(url,
                new ServiceProviderCardListPkg(null, appKey, serviceProviderId, version,isData),
                ServiceProviderCardListPkg.class, requestId);
        return (ServiceProviderCardListPkg) execute(request);
    }

    /**
     * No body is sent, and the trailing true goes with the ArrayList cast, so the reply is handled
     * as a list of City.
     */
    public ArrayList<City> findCity(int requestId) throws Exception {
        String url = "http://smart.service.example/smart/appProvider/findCity";
        HttpPostJsonRequest request = new HttpPostJsonRequest(url, null,
                City.class, requestId, true);
        return (ArrayList<City>) execute(request);
    }

    /**
     * Unlike the methods above, the body type (ServiceCardReqPkg) differs from the reply type, and
     * request id 0 is used instead of one from the caller.
     */
    public ServiceCardPkg queryServiceCard(int userId, String cardId, int version)
            throws Exception {
        String url = "http://smart.service.example/smart/appProvider/findServiceProviderCardConfigure";
        HttpPostJsonRequest request = new HttpPostJsonRequest(url,
                new ServiceCardReqPkg(userId, cardId, version),
                ServiceCardPkg.class, 0);
        return (ServiceCardPkg) execute(request);
    }

    //获取全部场景列表
    public ArrayList<Pattern> queryPatternList() throws Exception {
        String url = "http://smart.service.example/smart/appProvider/queryAllServiceProviderCard";
        HttpPostJsonRequest request = new HttpPostJsonRequest(url, null,
                Pattern.class, 0, true);
        return (ArrayList<Pattern>) execute(request);
    }


    //根据场景id获取场景信息
    public Pattern queryPattern(String cardId, int version)
            throws Exception {
        String url = "http://smart.service.example/smart/appProvider/queryServiceProviderCard";
        HttpPostJsonRequest request = new HttpPostJsonRequest(url,
                new SinglePatternReqPkg(cardId, version),
                Pattern.class, 0);
        return (Pattern) execute(request);
    }

    //根据标识获取H5信息
    public H5MarkPkg queryH5MarkByMark(String mark)
            throws Exception {
        String url = "http://smart.service.example/smart/appProvider/queryH5MarkByMark";
        H5MarkPkg h5MarkPkg = new H5MarkPkg();
        h5MarkPkg.setMark(mark);
        HttpPostJsonRequest request = new HttpPostJsonRequest(url,
                h5MarkPkg,
                H5MarkPkg.class);
        return (H5MarkPkg) execute(request);
    }

    //获取问候语
    public GreetingPkg queryGreeting(int version)
            throws Exception {
        String url = "http://smart.service.example/smart/appProvider/findGreeting";
        GreetingPkg greetingPkg = new GreetingPkg();
        greetingPkg.setVersion(version);
        HttpPostJsonRequest request = new HttpPostJsonRequest(url,
                greetingPkg,
                GreetingPkg.class);
        return (GreetingPkg) execute(request);
    }

    //获取欢迎界面
    public WelcomePagePkg queryWelcomePage(int version)
            throws Exception {
        String url = "http://smart.service.example/smart/appProvider/queryWelcomePage";
        WelcomePagePkg welcomePagePkg = new WelcomePagePkg();
        welcomePagePkg.setVersion(version);
        HttpPostJsonRequest request = new HttpPostJsonRequest(url,
                welcomePagePkg,
                WelcomePagePkg.class);
        return (WelcomePagePkg) execute(request);
    }


}
