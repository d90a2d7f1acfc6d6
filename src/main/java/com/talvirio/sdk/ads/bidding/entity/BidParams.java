package com.talvirio.sdk.ads.bidding.entity;

import com.talvirio.sdk.export.entity.AdSize;

public class BidParams {

   private String adUnitId;
   private String waterfallId;
   private AdSize size;

   /**
    * adType is accepted but never stored.
    */
   public BidParams(String adType,String adUnitId, String waterfallId,AdSize size){
      this.adUnitId = adUnitId;
      this.waterfallId = waterfallId;
      this.size = size;
   }

   public AdSize getSize() {
      return size;
   }

   public String getAdUnitId() {
      return adUnitId;
   }

   public String getWaterfallId() {
      return waterfallId;
   }
}
