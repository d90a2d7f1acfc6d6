/*
 * Holds a bid's source, app id and ad size. These are set only in the constructor, and the class
 * has getters but no setters.
 */
package com.talvirio.sdk.ads.bidding.entity;

import com.talvirio.sdk.export.entity.AdSize;

public class BidParams {

   private String source;
   private String appId;
   private AdSize size;

   /**
    * placementId is accepted but never stored.
    */
   public BidParams(String placementId,String source, String appId,AdSize size){
      this.source = source;
      this.appId = appId;
      this.size = size;
   }

   public AdSize getAdSize() {
      return size;
   }

   public String getSource() {
      return source;
   }

   public String getAppId() {
      return appId;
   }
}
