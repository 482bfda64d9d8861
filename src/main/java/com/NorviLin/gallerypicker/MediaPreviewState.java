/*
 * Holds per-URI edit state for media being previewed in eleven maps keyed by URI, such as
 * captions, crops, rotations, trims and filters. The whole set is carried between screens as one
 * nested Bundle under "media_preview_params", inside either an Intent or a saved Bundle.
 * writeFields and readFromBundle must use the same keys for a round trip to keep a map.
 */
package com.NorviLin.gallerypicker;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;

public final class MediaPreviewState
{
  public HashMap<Uri, Byte> mediaTypes = new HashMap();
  public HashMap<Uri, File> files = new HashMap();
  public HashMap<Uri, String> captions = new HashMap();
  public HashMap<Uri, String> mentions = new HashMap();
  public HashMap<Uri, String> doodles = new HashMap();
  public HashMap<Uri, Integer> rotations = new HashMap();
  public HashMap<Uri, Uri> cropUris = new HashMap();
  public HashMap<Uri, Rect> cropRects = new HashMap();
  public HashMap<Uri, Boolean> sendAsGif = new HashMap();
  public HashMap<Uri, Point> trims = new HashMap();
  public HashMap<Uri, Integer> filters = new HashMap();
  
  /**
   * Replaces any existing "media_preview_params" extra on the intent.
   */
  public final void writeToIntent(Intent intent)
  {
    Bundle params = new Bundle();
    writeFields(params);
    intent.putExtra("media_preview_params", params);
  }
  
  /**
   * Replaces field references with the deserialized maps. When the nested bundle is absent, every
   * field is left as it was.
   */
  public final void readFromBundle(Bundle bundle)
  {
    bundle = bundle.getBundle("media_preview_params");
    if (bundle != null)
    {
      // For types, rotations, cropuris and croprects a missing key resets the field to an empty
      // map. For the other keys a missing entry keeps the current map.
      mediaTypes = ((HashMap)bundle.getSerializable("types"));
      if (mediaTypes == null) {
        mediaTypes = new HashMap();
      }
      HashMap map = (HashMap)bundle.getSerializable("files");
      if (map != null) {
        files = map;
      }
      rotations = ((HashMap)bundle.getSerializable("rotations"));
      if (rotations == null) {
        rotations = new HashMap();
      }
      cropUris = ((HashMap)bundle.getSerializable("cropuris"));
      if (cropUris == null) {
        cropUris = new HashMap();
      }
      cropRects = ((HashMap)bundle.getSerializable("croprects"));
      if (cropRects == null) {
        cropRects = new HashMap();
      }
      map = (HashMap)bundle.getSerializable("captions");
      if (map != null) {
        captions = map;
      }
      map = (HashMap)bundle.getSerializable("mentions");
      if (map != null) {
        mentions = map;
      }
      map = (HashMap)bundle.getSerializable("doodles");
      if (map != null) {
        doodles = map;
      }
      map = (HashMap)bundle.getSerializable("trims");
      if (map != null) {
        trims = map;
      }
      map = (HashMap)bundle.getSerializable("send_as_gif");
      if (map != null) {
        sendAsGif = map;
      }
      map = (HashMap)bundle.getSerializable("filters");
      if (map != null) {
        filters = map;
      }
    }
  }
  
  /**
   * Shares the other instance's map objects instead of copying them, so later edits through either
   * instance are seen by both.
   */
  public final void copyFrom(MediaPreviewState other)
  {
    mediaTypes = other.mediaTypes;
    files = other.files;
    captions = other.captions;
    mentions = other.mentions;
    doodles = other.doodles;
    rotations = other.rotations;
    cropUris = other.cropUris;
    cropRects = other.cropRects;
    sendAsGif = other.sendAsGif;
    trims = other.trims;
    filters = other.filters;
  }
  
  /**
   * An intent with no extras leaves the state unchanged.
   */
  public final void readFromIntent(Intent intent)
  {
    Bundle extras = intent.getExtras();
    if (extras != null) {
      readFromBundle(extras);
    }
  }
  
  public final void writeToBundle(Bundle bundle)
  {
    Bundle params = new Bundle();
    writeFields(params);
    bundle.putBundle("media_preview_params", params);
  }
  
  /**
   * HashMap is Serializable, so each map is stored whole; key types and value types must be
   * serializable for this to succeed.
   */
  private void writeFields(Bundle bundle)
  {
    bundle.putSerializable("types", mediaTypes);
    bundle.putSerializable("files", files);
    bundle.putSerializable("captions", captions);
    bundle.putSerializable("mentions", mentions);
    bundle.putSerializable("doodles", doodles);
    bundle.putSerializable("rotations", rotations);
    bundle.putSerializable("cropuris", cropUris);
    bundle.putSerializable("croprects", cropRects);
    bundle.putSerializable("trims", trims);
    bundle.putSerializable("send_as_gif", sendAsGif);
    bundle.putSerializable("filters", filters);
  }
}
