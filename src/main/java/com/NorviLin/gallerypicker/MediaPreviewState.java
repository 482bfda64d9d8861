package com.NorviLin.gallerypicker;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;

/**
 * Edit state for media being previewed, keyed by media URI. Each map holds one kind of edit, and a
 * URI may be absent from any of them.
 */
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
   * All maps are nested in one bundle under "media_preview_params", which readFromBundle and
   * readFromIntent look up by the same key.
   */
  public final void writeToIntent(Intent paramIntent)
  {
    Bundle localBundle = new Bundle();
    writeFields(localBundle);
    paramIntent.putExtra("media_preview_params", localBundle);
  }
  
  /**
   * A missing "media_preview_params" bundle leaves every map untouched. A missing entry for types,
   * rotations, crop URIs or crop rects resets that map to empty. A missing entry for any other map
   * keeps its current contents.
   */
  public final void readFromBundle(Bundle paramBundle)
  {
    paramBundle = paramBundle.getBundle("media_preview_params");
    if (paramBundle != null)
    {
      mediaTypes = ((HashMap)paramBundle.getSerializable("types"));
      if (mediaTypes == null) {
        mediaTypes = new HashMap();
      }
      HashMap localHashMap = (HashMap)paramBundle.getSerializable("files");
      if (localHashMap != null) {
        files = localHashMap;
      }
      rotations = ((HashMap)paramBundle.getSerializable("rotations"));
      if (rotations == null) {
        rotations = new HashMap();
      }
      cropUris = ((HashMap)paramBundle.getSerializable("cropuris"));
      if (cropUris == null) {
        cropUris = new HashMap();
      }
      cropRects = ((HashMap)paramBundle.getSerializable("croprects"));
      if (cropRects == null) {
        cropRects = new HashMap();
      }
      localHashMap = (HashMap)paramBundle.getSerializable("captions");
      if (localHashMap != null) {
        captions = localHashMap;
      }
      localHashMap = (HashMap)paramBundle.getSerializable("mentions");
      if (localHashMap != null) {
        mentions = localHashMap;
      }
      localHashMap = (HashMap)paramBundle.getSerializable("doodles");
      if (localHashMap != null) {
        doodles = localHashMap;
      }
      localHashMap = (HashMap)paramBundle.getSerializable("trims");
      if (localHashMap != null) {
        trims = localHashMap;
      }
      localHashMap = (HashMap)paramBundle.getSerializable("send_as_gif");
      if (localHashMap != null) {
        sendAsGif = localHashMap;
      }
      localHashMap = (HashMap)paramBundle.getSerializable("filters");
      if (localHashMap != null) {
        filters = localHashMap;
      }
    }
  }
  
  /**
   * Shares the other instance's maps rather than copying them, so later edits through either
   * instance are seen by both.
   */
  public final void copyFrom(MediaPreviewState paramMediaPreviewState)
  {
    mediaTypes = paramMediaPreviewState.mediaTypes;
    files = paramMediaPreviewState.files;
    captions = paramMediaPreviewState.captions;
    mentions = paramMediaPreviewState.mentions;
    doodles = paramMediaPreviewState.doodles;
    rotations = paramMediaPreviewState.rotations;
    cropUris = paramMediaPreviewState.cropUris;
    cropRects = paramMediaPreviewState.cropRects;
    sendAsGif = paramMediaPreviewState.sendAsGif;
    trims = paramMediaPreviewState.trims;
    filters = paramMediaPreviewState.filters;
  }
  
  /**
   * Reads the nested bundle that writeToIntent stores in the intent's extras.
   */
  public final void readFromIntent(Intent paramIntent)
  {
    Bundle localBundle = paramIntent.getExtras();
    if (localBundle != null) {
      readFromBundle(localBundle);
    }
  }
  
  public final void writeToBundle(Bundle paramBundle)
  {
    Bundle localBundle = new Bundle();
    writeFields(localBundle);
    paramBundle.putBundle("media_preview_params", localBundle);
  }
  
  /**
   * Keys must match those read in readFromBundle. "types", "cropuris" and "croprects" differ from
   * the field names.
   */
  private void writeFields(Bundle paramBundle)
  {
    paramBundle.putSerializable("types", mediaTypes);
    paramBundle.putSerializable("files", files);
    paramBundle.putSerializable("captions", captions);
    paramBundle.putSerializable("mentions", mentions);
    paramBundle.putSerializable("doodles", doodles);
    paramBundle.putSerializable("rotations", rotations);
    paramBundle.putSerializable("cropuris", cropUris);
    paramBundle.putSerializable("croprects", cropRects);
    paramBundle.putSerializable("trims", trims);
    paramBundle.putSerializable("send_as_gif", sendAsGif);
    paramBundle.putSerializable("filters", filters);
  }
}
