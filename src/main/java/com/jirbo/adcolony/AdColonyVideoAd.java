/*
 * Runs one show attempt of a video ad for a zone. show looks up the zone, refuses if ads are off,
 * no zone exists or a video is already playing, then picks a video, logs the request and start,
 * resets the shared AdColonyVideo statics and starts an overlay or fullscreen activity depending
 * on is_tablet. onFinished takes the outcome: it clears the shared playing flag, awards currency
 * for completed reward plays, and then either posts to the success handler or tells the listener.
 * The V4VC getters look the zone up again by zone_id on every call and return defaults when there
 * is no id or no zone.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Intent;

/**
 * One video ad bound to a zone. At most one video plays at a time across all instances, and every
 * outcome of a show attempt ends in onFinished, or for a refusal in the listener's finished call.
 */
public final class AdColonyVideoAd
{
   /**
    * Shared by all instances. show sets it just before starting the activity and only onFinished
    * clears it, so a second show while it is set is refused.
    */
   volatile static boolean video_playing = false;
   
   AdColonyVideoListener listener;
   AdManager.VideoZoneInfo zone_info;
   AdManager.VideoInfo video_info;
   boolean for_vc;
   String tracking_timestamp;
   String tracking_rand;

   String zone_id;
   
   public AdColonyVideoAd()
   {
      // If no zone is found, zone_id stays null. show then looks up a zone on each call, and the
      // V4VC getters return their defaults.
      zone_info = AdColony.adManager().findVideoZoneInfo();
      if ( zone_info != null )
         zone_id = zone_info.zone();
   }
   
   public AdColonyVideoAd( String id )
   {
      zone_id = id;
   }
   
   public boolean isReady()
   {
      return AdColony.adManager().isVideoAvailable();
   }
   
   public boolean show( AdColonyVideoListener listener )
   {
      return show( listener,false );
   }
   
   /**
    * These are static, so they hold the reward last copied by any instance. offerV4VC and showV4VC
    * copy them from the zone before showing.
    */
   static String vc_name;
   static int vc_amount;
   
   public void offerV4VC( AdColonyVideoListener new_listener,boolean show_result )
   {
      // When rewards are unavailable but a video is ready, a maxed-out dialog is shown instead. If
      // neither holds, nothing happens and the listener is not stored.
      if ( getV4VCAvailable() )
      {
         vc_name = zone_info.vcRewardName();
         vc_amount = zone_info.vcRewardAmount();
         listener = new_listener;
         AdColony.vc_post_popup = show_result;
         
         new AdColonyDialog(vc_amount+" "+vc_name+".",
                            AdColonyDialog.pre_popup,this);
      }
      else if ( isReady() )
         new AdColonyDialog( "",AdColonyDialog.maxed_out,this );
   }
   
   public boolean showV4VC( AdColonyVideoListener new_listener )
   {
      return showV4VC( new_listener,false );
   }
   
   public boolean showV4VC( AdColonyVideoListener new_listener,boolean show_result )
   {
      AdColony.vc_post_popup = show_result;
      if ( !getV4VCAvailable() )
      {
         listener = new_listener;
         // The listener is still told the ad finished, so the caller's callback fires even though
         // nothing played. The playing flag is left alone, as another video may be playing.
         if ( listener != null )
            listener.onAdColonyVideoFinished();
         return false;
      }
      
      vc_name = zone_info.vcRewardName();
      vc_amount = zone_info.vcRewardAmount();
      
      return show( new_listener,true );
   }

   boolean show( AdColonyVideoListener new_listener, boolean for_vc )
   {
      listener = new_listener;
      this.for_vc = for_vc;

      // With a null zone_id, the manager chooses the zone; a set id limits the lookup to that
      // zone.
      if ( zone_id == null )
         zone_info = AdColony.adManager().findVideoZoneInfo();
      else
         zone_info = AdColony.adManager().findVideoZoneInfo(zone_id);

      // Every refusal path tells the listener the video finished, so it always hears back. This
      // one leaves the playing flag alone, as a video may be playing.
      if ( AdColony.ads_disabled || zone_info == null || video_playing )
      {
         if ( listener != null )
            listener.onAdColonyVideoFinished();
         return false;
      }

      video_info = zone_info.chooseVideo();

      // Unlike the refusal above, these failures go through onFinished, which clears
      // video_playing; the check above already found it false. completed is false, so no reward is
      // given even when for_vc is set.
      if ( video_info == null ||
           !video_info.isReady() ||
           !zone_info.updateCurInterval() )
      {
         onFinished(false);
         return false;
      }

      // The whole-second timestamp and a random value in 0..32767 are fixed for this play, so
      // every tracking URL it sends carries the same pair.
      tracking_timestamp = ""+(System.currentTimeMillis()/1000);
      tracking_rand = ""+((int)(32768*Math.random()));

      ReportingManager.logVideoRequest(this);

      // The play count is raised before the activity starts, so it counts started attempts, not
      // completed views.
      zone_info.setCurPlays( zone_info.getCurPlays() + 1 );
      video_playing = true;

      ReportingManager.logVideoStart(this);

      Activity activity = AdColony.activity();

      // These statics are reset so that the seek position, size or replay state left by a previous
      // play does not carry into this one.
      AdColonyVideo.video_ad = this;
      AdColonyVideo.video_finished = false;
      AdColonyVideo.video_seek_to_ms = 0;
      AdColonyVideo.video_width = 0;
      AdColonyVideo.video_height = 0;
      AdColonyVideo.is_replay = false;

      if ( listener != null )
         listener.onAdColonyVideoStarted();
      if ( AdColony.is_tablet )
         activity.startActivity( new Intent(activity,AdColonyOverlay.class));
      else
         activity.startActivity( new Intent(activity,AdColonyFullscreen.class));

      return true;
   }

   public boolean getV4VCAvailable()
   {
      if ( refreshZoneInfo() )
         return zone_info.V4VCAvailable();
      return false;
   }
   
   public int getV4VCAmount()
   {
      if ( refreshZoneInfo() )
         return zone_info.vcRewardAmount();
      return 0;
   }
   
   public String getV4VCName()
   {
      if ( refreshZoneInfo() )
         return zone_info.vcRewardName();
      return "undefined";
   }

   boolean refreshZoneInfo()
   {
      if ( zone_id == null )
         return false;
      zone_info = AdColony.adManager().findVideoZoneInfo(zone_id);

      return zone_info != null;
   }
   
   void onFinished( boolean completed )
   {
      video_playing = false;
      
      // A reward is given only for a completed play started with for_vc true. When the post popup
      // is on, the message carrying this ad goes to the success handler and the listener call here
      // is skipped.
      if ( completed && for_vc )
      {
         zone_info.awardVirtualCurrency();
         if ( AdColony.vc_post_popup )
         {
            AdColony.on_vc_success_handler.obtainMessage(0,this).sendToTarget();
            return;
         }
      }
      
      if ( listener != null )
         listener.onAdColonyVideoFinished();
   }

   public int getV4VCPlays()
   {
      if ( refreshZoneInfo() )
         return zone_info.getCurVCPlays();
      return 0;
   }

   public int getV4VCPlayCap()
   {
      if ( refreshZoneInfo() )
         return zone_info.vcPlaycap();
      return 0;
   }

   void track( String event )
   {
      // If the event has no entry, no URL is sent. This needs video_info, which only a show that
      // got past chooseVideo sets.
      JSON.JSObject urls = video_info.properties.get(event);
      if ( urls != null )
         for ( int i = 0; i < urls.count(); i++ )
         {
            String url = urls.get(i).toString();
            url = replace(url,"[ADCOLONY_TIMESTAMP]",tracking_timestamp);
            url = replace(url,"[ADCOLONY_RAND]",tracking_rand);
            ReportingManager.submitTrackingURL(url);
         }
   }

   /**
    * Each substitution rescans from the start of the string. For example, "a[X]b[X]" with "[X]"
    * replaced by "1" becomes "a1b" and then "a1b1".
    */
   String replace( String s,String old,String n )
   {
      int p = s.indexOf(old);
      while ( p >= 0 )
      {
         s = s.substring(0,p) + n + s.substring(p + old.length());
         p = s.indexOf(old);
      }
      return s;
   }
}
