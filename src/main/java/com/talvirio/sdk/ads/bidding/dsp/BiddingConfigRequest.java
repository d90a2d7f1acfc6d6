/*
 * Network request for the bidding config. It serializes the request entity to JSON with Gson, and
 * when a response arrives it unwraps an encrypted envelope whenever one is marked. The host comes
 * from a settings constant and requests are built through RequestFactory. An encrypted body is
 * decrypted and written back as plain JSON, so one common parse step handles both plain and
 * encrypted replies.
 */
package com.talvirio.sdk.ads.bidding.dsp;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.network.request.BaseRequest;
import com.talvirio.sdk.network.request.body.RequestBody;
import com.talvirio.sdk.network.request.body.ResponseBody;
import com.talvirio.sdk.network.util.JsonUtil;
import com.talvirio.sdk.network.util.RequestFactory;
import com.talvirio.sdk.entity.KSResponseEntity;
import com.talvirio.sdk.entity.KSSecurityResponseEntity;
import com.talvirio.sdk.entity.KSSecurityTempResponseEntity;
import com.talvirio.sdk.entity.SDKBiddingConfigResponseEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.setting.constants.SettingConstants;
import com.talvirio.sdk.utils.crypto.AesDecryptor;
import com.talvirio.sdk.utils.crypto.RsaEncryptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class BiddingConfigRequest extends BaseRequest<SDKRequestEntity, SDKBiddingConfigResponseEntity> {


    public BiddingConfigRequest(BaseContext context, String host) {
        super(context, host);
    }

    public static BiddingConfigRequest create(BaseContext context) {
        String host = SettingConstants.BIDDING_CONFIG_HOST;
        BiddingConfigRequest request = new BiddingConfigRequest(context, host);
        request.setFactory(RequestFactory.getInstance());
        return request;
    }

    /**
     * Returns null on any exception, such as malformed JSON or a failed decryption, so callers get
     * no parsed entity rather than an error.
     */
    @Override
    protected KSResponseEntity<SDKBiddingConfigResponseEntity> parseResponse(ResponseBody<SDKBiddingConfigResponseEntity> responseBody) {
        try {
            String childString = responseBody.getBody();
            AdLogger.debug("BiddingConfigResult: " + childString);
            KSSecurityTempResponseEntity tempEntity = JsonUtil.fromJson(childString, KSSecurityTempResponseEntity.class);
            // Any value other than this exact one marks the body as encrypted; with this value the
            // body goes straight to the common parse.
            if (tempEntity.getSss() != 2021111) {
                KSSecurityResponseEntity entity = JsonUtil.fromJson(childString, KSSecurityResponseEntity.class);
                // The sid field carries the RSA-wrapped key needed for the payload below.
                String sid = entity.getSid();
                // 解密aes key
                String d = RsaEncryptor.decrypt(sid, "YOUR_RSA_PRIVATE_KEY");
                String encryptData = entity.getResponseData();

                // The payload is decrypted with the key recovered above and then parsed into the
                // config entity.
                String data = AesDecryptor.decrypt(encryptData, d);
                SDKBiddingConfigResponseEntity configResponseEntity = JsonUtil.fromJson(data, SDKBiddingConfigResponseEntity.class);

                KSResponseEntity<SDKBiddingConfigResponseEntity> responseEntity = new KSResponseEntity<>();
                responseEntity.setErrNum(entity.getErrNum());
                responseEntity.setMessage(entity.getMessage());
                responseEntity.setResponseData(configResponseEntity);
                // Re-encoded together with the envelope's error number and message and written
                // back into the response body, so the shared parse below reads plain data.
                childString = JsonUtil.toJson(responseEntity);
                responseBody.setBody(childString);
                AdLogger.debug("Bidding Config parsed Result: " + childString);
            }
            return responseBody.parse(new TypeToken<KSResponseEntity<SDKBiddingConfigResponseEntity>>() {
            });
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected String serializeRequest(RequestBody<SDKRequestEntity> requestBody) {
        SDKRequestEntity entity = requestBody.getData();
        return new Gson().toJson(entity);
    }

}
