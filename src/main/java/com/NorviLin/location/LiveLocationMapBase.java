/*
 * Runs a live-location screen for one chat. It loads the people sharing in that chat, groups their
 * positions into map clusters and keeps two bottom sheets in step over a map that a subclass
 * supplies through the abstract projection, padding and camera methods. One sheet lists every
 * participant; the other lists the members of a selected cluster. initialize must run first to
 * bind views, adapters and marker views. register and release then start and stop the listeners,
 * device location updates and the periodic refresh, and unregisterListeners undoes what initialize
 * registered. Updates are batched in pendingParticipants and rebuilds are posted as
 * ClusterRebuildTask, while list taps, map taps and sheet callbacks share the selection fields and
 * the clusters list.
 */
package com.NorviLin.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.ActivityDialogs;
import com.NorviLin.AppConfig2;
import com.NorviLin.CallManager;
import com.NorviLin.ContactChangeNotifier;
import com.NorviLin.ContactInfo;
import com.NorviLin.ContactLiveLocationThumbnail;
import com.NorviLin.ContactSortComparator;
import com.NorviLin.Conversation;
import com.NorviLin.LocationCallbacks;
import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.RequestPermissionActivity;
import com.NorviLin.TextEmojiLabel;
import com.NorviLin.ViewInflater;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.DefaultAvatars;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.Clock;
import com.NorviLin.core.PermissionManager;
import com.NorviLin.core.locale.DateFormats;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStoreListener;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.location.a.Cluster;
import com.NorviLin.location.a.ClusterBuilder;
import com.NorviLin.location.a.MapProjection;
import com.NorviLin.messaging.ConnectionRegistry;
import com.NorviLin.protocol.LocatedMessage;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lanvedor.util.DateUtils;
import com.lanvedor.util.DurationFormatter;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.ViewClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listens for connection changes, device location updates and context-menu creation itself;
 * everything that touches the map view is left to subclasses through the abstract methods at the
 * end.
 */
public abstract class LiveLocationMapBase implements ConnectionRegistry.ConnectionListener, LocationListener, View.OnCreateContextMenuListener
{
  /**
   * Backs both lists. With selectedMode false it shows every participant, plus a leading
   * share-back row when the user neither shares nor views a final location. With selectedMode true
   * every row is a selected row. Row kinds are chosen by identity (==) against myLocationMessage
   * and finalLocationMessage, so those fields must hold the very instances stored in the list.
   */
  final class ParticipantAdapter extends RecyclerView.Adapter
  {
    private final JidResolver jidMapper;
    private final List<LocatedMessage> participants;
    private final boolean selectedMode;
    
    ParticipantAdapter(JidResolver jidMapper, List<LocatedMessage> participants, boolean selectedMode)
    {
      this.jidMapper = jidMapper;
      this.participants = participants;
      this.selectedMode = selectedMode;
    }
    
    
    /**
     * With three participants and no own or final message, the main list reports 4 rows and the
     * selected list reports 3.
     */
    @Override
    public int getItemCount()
    {
      // The unselected list gets an extra "share back" row when the user is not sharing.
      return participants.size() + (myLocationMessage == null && finalLocationMessage == null && !selectedMode ? 1 : 0);
    }
    
    
    /**
     * Types 0 and 1 both get a ParticipantViewHolder and differ only in layout. The default layout
     * case is reached only by type 2, the one value getItemViewType returns besides 0, 1, 3 and 4.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType)
    {
      int layoutId;
      switch (viewType)
      {
        case 0:
          layoutId = R.layout.location_sharing_participant_my_row;
        break;
        
        case 1:
          layoutId = R.layout.location_sharing_participant_row;
        break;
        
        case 3:
          layoutId = R.layout.location_sharing_participant_share_back_row;
        break;
        
        case 4:
          layoutId = R.layout.location_sharing_participant_ended;
        break;
        
        default :
          layoutId = R.layout.location_sharing_participant_selected_row;
        break;
      }
      // Inflated with attachToRoot false because RecyclerView attaches the row itself.
      View v = ViewInflater.inflate(stringResolver, activity.getLayoutInflater(), layoutId, group, false);

      switch (viewType)
      {
        case 2:
          return new SelectedRowViewHolder(v);

        case 3:
          return new ShareBackViewHolder(v);
 
        case 4:
          return new LiveEndViewHolder(v);
        default:
break;

      }
      return new ParticipantViewHolder(v);
    }
    
    
    /**
     * In a three-participant list with no own entry, position 0 is the share-back row (3) and
     * position 2 maps to participants[1] after the shift below. Selected mode ignores position and
     * always returns 2.
     */
    @Override
    public int getItemViewType(int position)
    {
      if (selectedMode)
      {
        return 2;
      }
      if (myLocationMessage == null && finalLocationMessage == null)
      {
        if (position == 0)
        {
          return 3;
        }
        // Shifts past the share-back row so the later indexes address participants directly.
        -- position;
      } 
      // The final check comes before the own check; in a final-location view loadParticipants
      // leaves only finalLocationMessage in the list.
      if (participants.get(position) == finalLocationMessage)
      {
        return 4;
      }
      if (participants.get(position) == myLocationMessage)
      {
        return 0;
      }
      return 1;
    }
    
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      BaseViewHolder viewHolder = (BaseViewHolder)holder;
      LocatedMessage participant;
      // Uses the same offset rule as getItemViewType. The share-back row at position 0 needs no
      // data because its holder sets its click handler in the constructor.
      if (myLocationMessage == null && finalLocationMessage == null && !selectedMode)
      {
        if (position == 0)
        {
          return;
        }
        else
        {
          participant = participants.get(position - 1);
        }
       
      }
      else
      {
        participant = participants.get(position);
      }
      // A row whose jid resolves to no stored chat is not bound at all.
      ChatEntry2 contact = contactStore.findChat(jidMapper.resolve(participant.jid));
      if (contact != null)
      {
        viewHolder.bind(participant, contact);
      }
    }
  }

  
  /**
   * Row for a participant in the main list. The user's own row shows a stop-sharing prompt and the
   * time left; other rows show how fresh the last update is.
   */
  private final class ParticipantViewHolder extends BaseViewHolder
  {
    private ChatEntry2 contact;
    private final TextEmojiLabel nameLabel;
    private final TextView statusText;
    private final TextView timeLeftText;
    private final ImageView avatarView;
    private final TextEmojiLabel pushNameLabel;
    
    ParticipantViewHolder(View itemView)
    {
      super(itemView);
      nameLabel = (TextEmojiLabel)itemView.findViewById(R.id.name);
      statusText = (TextView)itemView.findViewById(R.id.status);
      timeLeftText = (TextView)itemView.findViewById(R.id.time_left);
      avatarView = (ImageView)itemView.findViewById(R.id.avatar);
      pushNameLabel = (TextEmojiLabel)itemView.findViewById(R.id.push_name);
    }
    
    
    @Override
    public void bind(LocatedMessage message, ChatEntry2 chat)
    {
      contact = chat;
      itemView.setOnClickListener(new ParticipantClickListener(LiveLocationMapBase.this, message));
      long now = clock.now();
      // The own-row test compares the stored chat with the account entry, not the message jid.
      if (contact.equals(myAccount.getAccount()))
      {
        nameLabel.setText(stringResolver.getString(R.string.you));
        statusText.setOnClickListener(new ViewClickListener()
          {
            @Override
            public final void onViewClick(View v)
            {
              // Dialog id 0 is the stop-sharing confirmation built in createDialog.
              ActivityDialogs.showDialog(activity, 0);
            }
          });
        // Time left is the manager's expiry for this chat minus now. A negative result, such as an
        // expiry 1000 ms in the past, hides the label instead of showing a negative duration.
        long timeLeft = liveLocationManager.getExpiry(chatJid) - now;
        if (timeLeft >= 0L)
        {
          String expiry = DurationFormatter.formatDuration(stringResolver, timeLeft);
          timeLeftText.setText(expiry);
          timeLeftText.setVisibility(View.VISIBLE);
        }
        else
        {
          timeLeftText.setVisibility(View.GONE);
        }
      }
      else
      {
        nameLabel.setText(contactNameFormatter.getDisplayName(contact));
        String lastUpdateString;
        // Updates less than a minute old read as just now. For example, 45 000 ms ago says just
        // now, while 120 000 ms ago shows the local clock time of the update.
        if (now - message.timestamp < 60000L)
        {
          lastUpdateString = stringResolver.getString(R.string.location_just_now);
        }
        else
        {
          lastUpdateString = stringResolver.formatString(R.string.live_location_last_updated, new Object[]
                {DateFormats.formatTime(stringResolver, clock.toLocal(message.timestamp))});
        }
        statusText.setText(lastUpdateString);
        if (contact.isPushNameShown())
        {
          pushNameLabel.setVisibility(View.VISIBLE);
          // The push name is shown with a leading tilde; a null push name is passed through as
          // null.
          pushNameLabel.setPushName(contact.pushName != null ? "~" + contact.pushName : null, null);
        }
        else
        {
          pushNameLabel.setVisibility(View.GONE);
        }
      }
      avatarLoader.load(contact, avatarView, true);
    }
  }
  
  
  /**
   * Animates a view's layout height from its height at construction to a target height. Each frame
   * it also moves the selected sheet's map offset so the map padding follows the list.
   */
  private final class HeightAnimation extends Animation
  {
    private final View view;
    private final int targetHeight;
    private final int startHeight;
    
    HeightAnimation(View view, int targetHeight)
    {
      this.view = view;
      this.targetHeight = targetHeight;
      startHeight = view.getHeight();
    }

    
    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t)
    {
      // Linear interpolation: going from 200 to 300 at interpolatedTime 0.25 gives 225.
      int newHeight = startHeight + (int)((targetHeight - startHeight) * interpolatedTime);
      view.getLayoutParams().height = newHeight;
      view.requestLayout();
      // The offset adds the title holder above the list. Smooth padding is off because this runs
      // on every frame.
      LiveLocationMapBase.setSelectedSheetOffset(LiveLocationMapBase.this, newHeight + selectedListTitleHolder.getHeight(), false);
    }
    
    
    /**
     * Returning true tells the animation framework that this animation changes layout bounds.
     */
    @Override
    public final boolean willChangeBounds()
    {
      return true;
    }
  }

  /**
   * Orders participants by their resolved chats through ContactSortComparator. When the left entry
   * has no stored chat the result is 1, checked before the right entry; when only the right has
   * none the result is -1.
   */
  static final class ParticipantComparator implements Comparator
  {
    private JidResolver jidMapper;
    private ContactStore contactStore;
    private ContactSortComparator contactSorter;

    ParticipantComparator(AppConfig2 myAccount, JidResolver jidMapper, ContactStore contactStore, ContactNames contactNames)
    {
      this.jidMapper = jidMapper;
      this.contactStore = contactStore;
      contactSorter = new ContactSortComparator(myAccount, contactNames);
    }

    @Override
    public final int compare(Object lhs, Object rhs)
    {
      // This is a raw Comparator, so elements must be LocatedMessage or the cast throws
      // ClassCastException.
      LocatedMessage leftParticipant = (LocatedMessage)lhs;
      LocatedMessage rightParticipant = (LocatedMessage)rhs;
      ChatEntry2 leftChat = contactStore.findChat(jidMapper.resolve(leftParticipant.jid));
      if (leftChat == null)
      {
        return 1;
      }
      ChatEntry2 rightChat = contactStore.findChat(jidMapper.resolve(rightParticipant.jid));
      if (rightChat == null)
      {
        return -1;
      }
      return contactSorter.compareContacts(leftChat, rightChat);
    }
  }

  /**
   * Describes when the final location was last updated: relative days beyond six days, otherwise
   * today, yesterday or the weekday, each with the time.
   */
  private final class LiveEndViewHolder extends BaseViewHolder
  {
    private final TextView liveEndText;
    
    LiveEndViewHolder(View itemView)
    {
      super(itemView);
      liveEndText = (TextView)itemView.findViewById(R.id.live_location_end_text);
    }
    
    
    @Override
    public void bind(LocatedMessage message, ChatEntry2 chat)
    {
      long timeOfUpdate = clock.toLocal(message.timestamp);
      // daysAgo 0 selects today, 1 selects yesterday, 2 to 6 select the weekday of the update, and
      // anything above 6 selects the relative-days text.
      int daysAgo = DateUtils.daysBetween(clock.now(), timeOfUpdate);
      String lastUpdate;
      if (daysAgo > 6)
      {
        lastUpdate = stringResolver.formatString(R.string.live_location_final_update, new Object[]
              {DurationFormatter.formatRelativeDays(stringResolver, daysAgo, timeOfUpdate)});
      }
      else
      {
        // formatResId could stay 0 only if DAY_OF_WEEK fell outside 1 to 7, which Calendar does
        // not return.
        int formatResId = 0;
        if (daysAgo == 0)
        {
          formatResId = R.string.live_location_final_update_today;
        }
        else if (daysAgo == 1)
        {
          formatResId = R.string.live_location_final_update_yesterday;          
        }
        else
        {
          // Calendar.getInstance uses the default time zone and locale; only the weekday field is
          // read from it.
          Calendar cal = Calendar.getInstance();
          cal.setTimeInMillis(timeOfUpdate);
          // 1 is Sunday and 7 is Saturday.
          switch(cal.get(Calendar.DAY_OF_WEEK))
          {
            case 1:
              formatResId = R.string.live_location_final_update_sunday;
            break;
            
            case 2:
              formatResId = R.string.live_location_final_update_monday;
            break;
            
            case 3:
              formatResId = R.string.live_location_final_update_tuesday;
            break;
            
            case 4:
              formatResId = R.string.live_location_final_update_wednesday;
            break;
            
            case 5:
              formatResId = R.string.live_location_final_update_thursday;
            break;
            
            case 6:
              formatResId = R.string.live_location_final_update_friday;
            break;
            
            case 7:
              formatResId = R.string.live_location_final_update_saturday;
            break;
          }
        }
        lastUpdate = stringResolver.formatString(formatResId, new Object[]
            {DateFormats.formatTime(stringResolver, timeOfUpdate)});
        // The day string is passed through formatWithTime with the same timestamp.
        lastUpdate = DateFormats.formatWithTime(stringResolver, lastUpdate, timeOfUpdate);
      }
      liveEndText.setText(lastUpdate);
    }
  }

  /**
   * Has no per-row data. The click handler set once in the constructor serves every bind, and bind
   * stays the empty default.
   */
  private final class ShareBackViewHolder extends BaseViewHolder
  {
    ShareBackViewHolder(View itemView)
    {
      super(itemView);
      itemView.setOnClickListener(new ShareBackClickListener(LiveLocationMapBase.this));
    }
  }

  /**
   * Row in the selected-cluster list. It shows a name, avatar and either the push name or, for the
   * user's own row, the time left.
   */
  private final class SelectedRowViewHolder extends BaseViewHolder
  {
    private ChatEntry2 contact;
    private final TextEmojiLabel nameLabel;
    private final ImageView avatarView;
    private final TextEmojiLabel pushNameLabel;

    SelectedRowViewHolder(View itemView)
    {
      super(itemView);
      nameLabel = (TextEmojiLabel)itemView.findViewById(R.id.name);
      avatarView = (ImageView)itemView.findViewById(R.id.avatar);
      pushNameLabel = (TextEmojiLabel)itemView.findViewById(R.id.push_name);
    }


    @Override
    public void bind(LocatedMessage message, ChatEntry2 chat)
    {
      contact = chat;
      itemView.setOnClickListener(new SelectedRowClickListener(LiveLocationMapBase.this, message));
      if (contact.equals(myAccount.getAccount()))
      {
        nameLabel.setText(stringResolver.getString(R.string.you));
        long expiryTime = liveLocationManager.getExpiry(chatJid);
        long now = clock.now();
        // The own row reuses the push-name label to show the time left until this chat's expiry.
        String expiry = DurationFormatter.formatDuration(stringResolver, expiryTime - now);
        pushNameLabel.setText(expiry);
        pushNameLabel.setVisibility(View.VISIBLE);
      }
      else
      {
        nameLabel.setText(contactNameFormatter.getDisplayName(contact));
        if (contact.isPushNameShown())
        {
          pushNameLabel.setVisibility(View.VISIBLE);
          pushNameLabel.setPushName(contact.pushName != null ? "~" + contact.pushName : null, null);
        }
        else
        {
          pushNameLabel.setVisibility(View.GONE);
        }
      }
      avatarLoader.load(contact, avatarView, true);
    }
  }
  
  
  /**
   * Common base so the adapter can call bind on any holder. The default bind does nothing, which
   * is what the share-back row needs.
   */
  private abstract class BaseViewHolder extends RecyclerView.ViewHolder
  {
    BaseViewHolder(View itemView)
    {
      super(itemView);
    }
    
    public void bind(LocatedMessage message, ChatEntry2 chat) {}
  }

  /**
   * Holds a cluster's members and the offset it was chosen at, until resolvePendingCluster matches
   * them against rebuilt clusters.
   */
  private static final class ClusterSelection
  {
    final List<LocatedMessage> participants = new ArrayList<>();
    final float offset;
    ClusterSelection(List<LocatedMessage> participants, float offset)
    {
      // Copies the entries into its own list, so later edits to the cluster's list leave this
      // record unchanged.
      this.participants.addAll(participants);
      this.offset = offset;
    }
  }

/**
 * Measured in initialize from the selected marker layout. It sets the tap box in findClusterAt and
 * is passed to ClusterBuilder.
 */
int selectedMarkerHeight;
public ContactLoaderFactory.AvatarLoader avatarLoader;
public RecyclerView userList;
private View listHolder;
public DragBottomSheetIndicator dragIndicator;
private View dragIndicatorClick;
private View listHolderShadow;
public BottomSheetBehavior listSheetBehavior;
private View selectedListHolder;
public View landscapeSelectedListHolder;
public View selectedListTitleHolder;
private TextView selectedListTitle;
public RecyclerView selectedList;
private ParticipantAdapter selectedAdapter;
public boolean locationProvidersEnabled;
private int selectedMarkerWidth;
public BottomSheetBehavior selectedSheetBehavior;
private TextView statusText;
public View statusPanel;
public Drawable dividerDrawable;
private View mapBottomView;
/**
 * Participant count seen by the previous setRowsLayout run. It lets that method skip work when
 * nothing changed and detect the list growing past two entries.
 */
private int lastParticipantCount;
/**
 * Marker view to be rendered for unselected user positions in the list.
 */
private View markerView;
private ContactLiveLocationThumbnail markerThumbnail; 

private View selectedMarkerView;
private ContactLiveLocationThumbnail selectedMarkerThumbnail;


/**
 * Fallback avatars for members of multi-participant clusters, one for each marker size.
 */
private Bitmap defaultAvatarBitmap;
private Bitmap defaultSelectedAvatarBitmap;
/**
 * Pixel sizes read once in initialize; setRowsLayout and updateSelectedList size the sheets from
 * them.
 */
private float selectedRowHeight;
/**
 * Participant to centre on, taken from the intent's target extra; see targetLatLng.
 */
private Jid targetJid;
/**
 * Chat the context menu acts on. While it is null, onCreateContextMenu adds nothing and
 * onContextMenuItemSelected returns at once.
 */
private ChatEntry2 contextMenuContact;
/**
 * Wall-clock time before which updateStatus leaves the current status text alone.
 */
public long statusUpdateDeadline;
private float participantRowHeight;
private float dragIndicatorHeight;
private float tabHeight;
private float rowSpacing;
public float dividerInsetLeft;
public float dividerInsetRight;
public Activity activity;
/**
 * Set by setPendingCluster, and consumed by resolvePendingCluster or dropped by clearSelection.
 */
ClusterSelection pendingClusterSelection;
/**
 * Set by resetClusters to the list entry matched as selected; reset to null when resetClusters
 * runs with no selection.
 */
Cluster selectedCluster;
ClusterBuilder clusterer;
public ParticipantAdapter participantAdapter;
Jid chatJid;
/**
 * The single highlighted participant. It is kept apart from selectedParticipants, which holds a
 * multi-member selection.
 */
LocatedMessage selectedParticipant;
/**
 * The user's own entry while sharing. loadParticipants creates it once and onLocationChanged
 * updates it in place, so identity checks keep matching.
 */
LocatedMessage myLocationMessage;
View zoomOutButton;
/**
 * Taken from the intent. When present, the screen shows only that ended location and registers no
 * live listeners.
 */
LocatedMessage finalLocationMessage;
volatile boolean mapLoaded;
/**
 * Last location accepted by onLocationChanged, used as the baseline for the significance check.
 */
Location lastLocation;
boolean clusterDirty = false;
/**
 * Jids that stopped or were replaced. The sharing listener adds them under the set's lock and
 * updateStatus drains them into a one-time message; insertion order is kept.
 */
public final Set<Jid> stoppedSharers = new LinkedHashSet<>();
/**
 * Camera flags saved across recreation. mapTouched also decides whether the zoom-out button shows.
 */
boolean mapFollowUser = false;
boolean mapTouched = false;
/**
 * Backing list of the main adapter; the own entry comes first while sharing.
 */
final List<LocatedMessage> participants = new ArrayList<>();
public final List<LocatedMessage> selectedParticipants = new ArrayList<>();
/**
 * Current clusters. Writers replace the contents while holding the list's monitor.
 */
final List<Cluster> clusters = new ArrayList<>();
public final Handler mainHandler = new Handler(Looper.getMainLooper());
/**
 * Delay between periodicRefresh runs. The refresh callbacks replace it when an interval is
 * reported.
 */
public long refreshIntervalMs = 30000L;
/**
 * Updates keyed by jid, so several updates for one person before the pending task runs collapse to
 * the newest.
 */
final Map<String, LocatedMessage> pendingParticipants = new HashMap<>();
/**
 * Runs updateStatus again to replace a timed message once its deadline has passed.
 */
private final Runnable hideStatusTask = this::updateStatus;
final Runnable pendingUpdateTask = new PendingUpdateTask(this);
/** Set while ClusterRebuildTask rebuilds; PendingUpdateTask waits for it. */
volatile boolean refreshInProgress;
/**
 * Offset of the map bottom taken by the participant list sheet.
 */
private float listSheetOffset = 0.0F;
/**
 * Offset of the map bottom taken by the selected participants sheet.
 */
private float selectedSheetOffset = 0.0F;

private final LiveLocationManager.ParticipantSharingListener participantSharingListener = 
    new LiveLocationManager.ParticipantSharingListener()
    {
    // Only events for this chat post a refresh and rebuild the options menu.
    @Override
    public final void onSharingStarted(Jid jid)
    {
      if (jid.equals(chatJid))
      {
        postRefresh();
        android.support.v4.app.ActivityCompat.invalidateOptionsMenu(activity);
      }
    }
    
    @Override
    public final void onSharingStopped(Jid jid)
    {
      if (jid.equals(chatJid))
      {
        // Drops the highlight on the user's own entry once the user stops sharing.
        if (selectedParticipant != null && myAccount.isOwnJid(selectedParticipant.jid))
        {
          selectedParticipant = null;
        }
        postRefresh();
        android.support.v4.app.ActivityCompat.invalidateOptionsMenu(activity);
      }
    }
};

private final LiveLocationManager.LocationSharingListener locationSharingListener = 
    new LiveLocationManager.LocationSharingListener()
    {
  @Override
  public final void onLocationUpdated(LocatedMessage message)
  {
    // Location updates from people the manager no longer lists as sharing in this chat are
    // dropped.
    if (liveLocationManager.isSharing(chatJid, jidMapper.resolve(message.jid)))
    {
      queueParticipantUpdate(LiveLocationMapBase.this, message);
    }
  }

  @Override
  public final void onSharingEnded(Jid jid)
  {
    if (chatJid.equals(jid))
    {
      postRefresh();
    }
  }

  @Override
  public final void onSharingReplaced(Jid oldJid, Jid newJid)
  {
    // When a replacement jid is given, the selection check and the stopped-sharers entry use it in
    // place of the old jid; updateStatus later reports that entry as stopped.
    if (chatJid.equals(oldJid))
    {
      if (newJid != null)
      {
        oldJid = newJid;
      }
      if (selectedParticipant != null && selectedParticipant.jid.equals(oldJid.rawId))
      {
        selectedParticipant = null;
      }
      synchronized (stoppedSharers)
      {
        stoppedSharers.add(oldJid);
      }
      postRefresh();
    }
  }
};


/**
 * Self-rescheduling timer. Each run first posts itself again after refreshIntervalMs, then asks
 * the scheduler for fresh locations and posts a rebuild.
 */
public final Runnable periodicRefresh = new Runnable()
{
  @Override
  public final void run()
  {
    LocationRequestQueue.RefreshCallback callback = 
        new LocationRequestQueue.RefreshCallback(chatJid, false)
        {
      @Override
      public final void onRefreshInterval(int refreshIntervalS)
      {
        super.onRefreshInterval(refreshIntervalS);
        // Any non-zero reported interval replaces the delay, whereas subscribeLocationUpdates
        // accepts only positive ones. The new delay applies from the next post, because this run
        // has already posted itself.
        int deviceInterval = refreshIntervalS;
        if (deviceInterval != 0)
        {
          refreshIntervalMs = deviceInterval;
        }
      }
    };
    // Removing first keeps a single pending copy of the timer on the handler.
    mainHandler.removeCallbacks(periodicRefresh);
    mainHandler.postDelayed(periodicRefresh, refreshIntervalMs);
    locationUpdateScheduler.schedule(chatJid.rawId, callback);
    postRefresh();
  }
};

private final MessageStoreListener messageUpdateListener = new MessageStoreListener()
{
  @Override
  public final void onMessageStatusSet(Message2 message, int status)
  {
    // Close the screen once our own sharing message in this chat reaches one of these types.
    if (message instanceof MediaMessage && chatJid.equals(message.key.jid)
        && Preconditions.checkNotNull(Preconditions.checkNotNull(myAccount.getAccount()).rawId).equals(message.remoteResource))
    {
      MediaMessage mediaMessage = (MediaMessage)message;
      if (mediaMessage.messageType == 5 || mediaMessage.messageType == 7)
      {
        // The screen is closed from inside the store callback.
        activity.finish();
      }
    }
  }  
};

/**
 * Any contact change rebinds the whole main list rather than one row; the selected list is not
 * refreshed here.
 */
private final ContactChangeNotifier.ContactChangeListener contactStatusListener = 
    new ContactChangeNotifier.ContactChangeListener()
    {
  @Override
  public final void onContactsReset()
  {
    participantAdapter.notifyDataSetChanged();
  }

  @Override
  protected final void onContactChanged(Jid jid)
  {
    participantAdapter.notifyDataSetChanged();
  }

  @Override
  public final void onContactRemoved(Jid jid)
  {
    participantAdapter.notifyDataSetChanged();
  }
};

/**
 * Set when location providers come back on, so the next accepted location triggers a full rebuild
 * instead of a queued update.
 */
public boolean refreshOnNextLocation = false;
private BroadcastReceiver providerChangeReceiver = new BroadcastReceiver()
{
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if (intent.getAction() != null)
    {
      if (intent.getAction().matches("android.location.PROVIDERS_CHANGED"))
      {
        boolean enabled = locationProvider.areLocationProvidersEnabled();
        // Acts only when the enabled state actually flips, so repeated broadcasts with no change
        // do nothing.
        if (locationProvidersEnabled != enabled)
        {
          locationProvidersEnabled = enabled;
          if (myLocationMessage != null)
          {
            if (locationProvidersEnabled)
            {
              refreshOnNextLocation = true;
            }
            else
            {
              // Zeroing the own timestamp marks the last reading as stale; targetLatLng skips
              // entries whose timestamp is 0.
              myLocationMessage.timestamp = 0L;
              postRefresh();
            }
          }
          // Clearing the deadline lets updateStatus replace even a timed message at once.
          statusUpdateDeadline = 0L;
          updateStatus();
        }
      }
    }
  }
};

public final Clock clock;
private final MessageWorker mainThreadPoster;
public final AppConfig2 myAccount;
public final JidResolver jidMapper;
private final CallManager callManager;
private final ContactLoaderFactory avatarManager;
private final MapProvider liveLocationLauncher;
private final DefaultAvatars defaultAvatarFactory;
public final ContactStore contactStore;
public final ContactNames contactNameFormatter;
public final StringResources stringResolver;
private final ContactChangeNotifier contactStatusRegistry;
private final MessageStoreObservers messageEventSource;
public final LocationCallbacks locationProvider;
private final PermissionManager permissionStore;
public final LiveLocationManager liveLocationManager;
public boolean locationPermissionGranted;
public final LocationUpdateScheduler locationUpdateScheduler;
private final ConnectionRegistry connectionRegistry;


/**
 * Rejects null collaborators through checkNotNull and reads the location permission once; register
 * reads it again each time.
 */
LiveLocationMapBase(Clock clock,
                MessageWorker mainThreadPoster,
              AppConfig2 myAccount,
              JidResolver jidMapper, 
              CallManager callManager, 
                        ContactLoaderFactory avatarManager, 
            MapProvider liveLocationLauncher, 
          DefaultAvatars defaultAvatarFactory, 
          ContactStore contactStore, 
                ContactNames contactNameFormatter, 
                  StringResources stringResolver, 
                    ContactChangeNotifier contactStatusRegistry, 
MessageStoreObservers messageEventSource, 
                  PermissionManager permissionStore, 
LocationCallbacks locationProvider, 
              LiveLocationManager liveLocationManager, 
        LocationUpdateScheduler locationUpdateScheduler, 
                      ConnectionRegistry connectionRegistry)
{
  this.clock = Preconditions.checkNotNull(clock);
  this.mainThreadPoster = Preconditions.checkNotNull(mainThreadPoster);
  this.myAccount = Preconditions.checkNotNull(myAccount);
  this.jidMapper = Preconditions.checkNotNull(jidMapper);
  this.callManager = Preconditions.checkNotNull(callManager);
  this.avatarManager = Preconditions.checkNotNull(avatarManager);
  this.liveLocationLauncher = Preconditions.checkNotNull(liveLocationLauncher);
  this.defaultAvatarFactory = Preconditions.checkNotNull(defaultAvatarFactory);
  this.contactStore = Preconditions.checkNotNull(contactStore);
  this.contactNameFormatter = Preconditions.checkNotNull(contactNameFormatter);
  this.stringResolver = Preconditions.checkNotNull(stringResolver);
  this.contactStatusRegistry = Preconditions.checkNotNull(contactStatusRegistry);
  this.messageEventSource = Preconditions.checkNotNull(messageEventSource);
  this.locationProvider = Preconditions.checkNotNull(locationProvider);
  this.permissionStore = Preconditions.checkNotNull(permissionStore);
  this.liveLocationManager = Preconditions.checkNotNull(liveLocationManager);
  locationPermissionGranted = permissionStore.isLocationPermissionGranted();
  this.locationUpdateScheduler = Preconditions.checkNotNull(locationUpdateScheduler);
  this.connectionRegistry = Preconditions.checkNotNull(connectionRegistry);
}

/**
 * Asks for the location permission if it is missing, otherwise starts sharing the live location in this chat.
 */
static void startLiveLocationSharing(LiveLocationMapBase map) {
    if (!map.locationPermissionGranted) {
        // Request code 34 returns through handleActivityResult, which starts sharing only when the
        // result is RESULT_OK.
        map.activity.startActivityForResult(new Intent(map.activity, RequestPermissionActivity.class)
                .putExtra("drawable_id", R.drawable.permission_location).putExtra("permissions", MapProvider.LOCATION_PERMISSIONS)
                .putExtra("perm_denial_message_id", R.string.permission_location_access_on_sending_location)
                .putExtra("message_id", R.string.permission_location_access_on_sending_location_request), 34);
        return;
    }
    map.liveLocationLauncher.startLocationSharing(map.activity, map.chatJid.rawId);
}

/**
 * Computes atanh(sin φ)/2 with φ in radians, clamping the half log ratio to ±π. Latitude 0 gives 0
 * and 45 gives about 0.4407. At 90 the ratio becomes infinite and is clamped, giving π/2; -90
 * gives -π/2.
 */
public static double latitudeToMercatorY(double latitude)
{
  double slat = Math.sin(3.141592653589793 * latitude / 180.0);
  return Math.max(Math.min(Math.log((1.0 + slat) / (1.0 - slat)) / 2.0, 3.141592653589793), -3.141592653589793) / 2.0;
}

/**
 * Base-2 logarithm of minToDpRatio/256/maxToDpRatio, with ln 2 as the divisor. For example, 512
 * and 1 give log2(2) = 1, and equal ratios give log2(1/256) = -8.
 */
public static double zoomLevel(double minToDpRatio, double maxToDpRatio)
{
  return Math.log(minToDpRatio / 256.0 / maxToDpRatio) / 0.6931471805599453;
}

/**
 * Id 0 is the stop-sharing confirmation, whose positive button uses DismissClickListener. Id 2
 * offers location settings through GpsSettingsClickListener. Any other id returns null. The rows
 * and the status panel open these dialogs through ActivityDialogs.showDialog.
 */
public final Dialog createDialog(int id) {
    AlertDialog dialog;
    switch (id) {
        case 0:
            dialog = new AlertDialog.Builder(activity).setMessage(stringResolver.getString(R.string.live_location_stop_sharing_dialog)).setCancelable(true).setNegativeButton(stringResolver.getString(R.string.cancel), null).setPositiveButton(stringResolver.getString(R.string.live_location_stop), new DismissClickListener(this)).create();
            // Feature 1 is Window.FEATURE_NO_TITLE.
            dialog.requestWindowFeature(1);
            return dialog;
        case 2:
            GpsSettingsClickListener settingsListener = new GpsSettingsClickListener(this);
            return new AlertDialog.Builder(activity).setTitle(stringResolver.getString(R.string.gps_required_title)).setMessage(stringResolver.getString(R.string.gps_required_body)).setCancelable(true).setPositiveButton(stringResolver.getString(R.string.ok), settingsListener).create();
        default:
            return null;
    }
}

/**
 * Finds the cluster whose position lies within a selected marker's size around the given location.
 */
final Cluster findClusterAt(LatLng location) {
    MapProjection projection = getProjection();
    // With no projection, no cluster can be hit.
    if (projection == null) {
        return null;
    }
    Point avatarCenter = projection.toPoint(location);
    // The box is the selected marker's size centred on the tapped point. An 80x100 marker at
    // (500,300) spans (460,250) to (540,350); both corners are then converted back to map
    // coordinates.
    Point topLeft = new Point(avatarCenter.x - this.selectedMarkerWidth / 2, avatarCenter.y - this.selectedMarkerHeight / 2);
    Point bottomRight = new Point(avatarCenter.x + this.selectedMarkerWidth / 2, avatarCenter.y + this.selectedMarkerHeight / 2);
    LatLngBounds bounds = new LatLngBounds.Builder().include(projection.toLatLng(topLeft)).include(projection.toLatLng(bottomRight)).build();
    // Returns the first cluster in list order whose position passes the bounds check, so where
    // boxes overlap, earlier clusters win.
    for (Cluster c : this.clusters) {
        if (bounds.a(c.getPosition())) {
            return c;
        }
    }
    return null;
}

/**
 * Builds a key that ignores order: jids are sorted and joined with '|', so [b, a] and [a, b] both
 * give a|b.
 */
private static String participantKey(List<LocatedMessage> users) {
    List<String> jids = new ArrayList<>();
    for (LocatedMessage participant : users) {
        jids.add(participant.jid);
    }
    Collections.sort(jids);
    return TextUtils.join("|", jids);
}

public final void initialize(Activity activity, Bundle bundle) {
    this.activity = activity;
    // Dimensions are read in pixels once; setRowsLayout and updateSelectedList depend on them.
    this.participantRowHeight = activity.getResources().getDimension(R.dimen.group_participant_row_height);
    this.selectedRowHeight = activity.getResources().getDimension(R.dimen.live_location_selected_row_height);
    this.dragIndicatorHeight = activity.getResources().getDimension(R.dimen.live_location_list_drag_indicator_height);
    this.tabHeight = activity.getResources().getDimension(R.dimen.tab_height);
    this.rowSpacing = activity.getResources().getDimension(R.dimen.live_location_row_spacing);
    this.dividerInsetLeft = activity.getResources().getDimension(R.dimen.live_location_row_divider_inset_left);
    this.dividerInsetRight = activity.getResources().getDimension(R.dimen.live_location_row_divider_inset_right);
    this.avatarLoader = this.avatarManager.createLoader(activity);
    // The chat jid is required; targetJid and finalLocationMessage may be absent from the intent.
    this.chatJid = Preconditions.checkNotNull(this.jidMapper.resolve(activity.getIntent().getStringExtra("jid")));
    this.targetJid = this.jidMapper.resolve(activity.getIntent().getStringExtra("target"));
    this.finalLocationMessage = (LocatedMessage) activity.getIntent().getSerializableExtra("finalLocation");
    this.locationProvidersEnabled = this.locationProvider.areLocationProvidersEnabled();
    // Participants are loaded before the adapters below wrap the same list instance.
    loadParticipants();
    this.userList = (RecyclerView) activity.findViewById(R.id.user_list);
    this.listHolder = activity.findViewById(R.id.list_holder);
    this.dragIndicator = (DragBottomSheetIndicator) activity.findViewById(R.id.drag_indicator);
    this.mapBottomView = activity.findViewById(R.id.map_bottom);
    this.listHolderShadow = activity.findViewById(R.id.list_holder_shadow);
    // Only layouts with a list holder get the list sheet. It stays hidden until setRowsLayout
    // shows it.
    if (this.listHolder != null) {
        this.listHolder.setVisibility(View.GONE);
        this.listHolderShadow.setVisibility(View.GONE);
        this.dragIndicator.setVisibility(View.GONE);
        this.listSheetBehavior = new BottomSheetBehavior<View>() {
            @Override
            public final boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
                // The list sheet only reacts to touches while the selected sheet is hidden.
                return LiveLocationMapBase.this.selectedSheetBehavior.getState() == 5 && super.onInterceptTouchEvent(parent, child, event);
            }
        };
        ((CoordinatorLayout.LayoutParams) this.listHolder.getLayoutParams()).setBehavior(this.listSheetBehavior);
        // The user cannot hide this sheet. updateSelectedList and the selected sheet make it
        // hideable only to hide it from code.
        this.listSheetBehavior.setHideable(false);
        this.listSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onSlide(View bottomSheet, float slideOffset) {
                // A positive slide interpolates between peek and full height: height 400, peek 140
                // and offset 0.5 give 270. A negative slide shrinks from the peek, so offset -0.5
                // gives 70. NaN leaves the offset unchanged.
                if (slideOffset >= 0.0f) {
                    float extra = (bottomSheet.getHeight() - LiveLocationMapBase.this.listSheetBehavior.getPeekHeight()) * slideOffset;
                    LiveLocationMapBase.setListSheetOffset(LiveLocationMapBase.this, LiveLocationMapBase.this.listSheetBehavior.getPeekHeight() + extra, false);
                } else if (!Float.isNaN(slideOffset)) {
                    float extra = LiveLocationMapBase.this.listSheetBehavior.getPeekHeight() * slideOffset;
                    LiveLocationMapBase.setListSheetOffset(LiveLocationMapBase.this, LiveLocationMapBase.this.listSheetBehavior.getPeekHeight() + extra, false);
                }
                LiveLocationMapBase.this.dragIndicator.setOffset(slideOffset);
            }

            @Override
            public final void onStateChanged(View bottomSheet, int newState) {
                // State 3 is STATE_EXPANDED and 4 is STATE_COLLAPSED. While the selected sheet is
                // expanded, the list sheet is sent to STATE_HIDDEN (5) instead of settling.
                if (newState == 3) {
                    if (LiveLocationMapBase.this.selectedSheetBehavior.getState() == 3) {
                        LiveLocationMapBase.this.listSheetBehavior.setState(5);
                    } else {
                        float extra = bottomSheet.getHeight() - LiveLocationMapBase.this.listSheetBehavior.getPeekHeight();
                        LiveLocationMapBase.setListSheetOffset(LiveLocationMapBase.this, LiveLocationMapBase.this.listSheetBehavior.getPeekHeight() + extra, true);
                        LiveLocationMapBase.this.listSheetBehavior.setHideable(false);
                        LiveLocationMapBase.this.dragIndicator.setExpanded(true);
                    }
                } else if (newState == 4) {
                    if (LiveLocationMapBase.this.selectedSheetBehavior.getState() == 3) {
                        LiveLocationMapBase.this.listSheetBehavior.setState(5);
                    } else {
                        LiveLocationMapBase.this.listSheetBehavior.setHideable(false);
                        LiveLocationMapBase.setListSheetOffset(LiveLocationMapBase.this, LiveLocationMapBase.this.listSheetBehavior.getPeekHeight(), true);
                        LiveLocationMapBase.this.dragIndicator.setExpanded(false);
                    }
                }
                // States 1 and 2 are STATE_DRAGGING and STATE_SETTLING.
                LiveLocationMapBase.this.dragIndicator.setUpdating(newState == 1 || newState == 2);
                // Scrolls to the top while moving or collapsed, so the peek shows the first rows.
                if (newState == 2 || newState == 1 || newState == 4) {
                    LiveLocationMapBase.this.userList.scrollToPosition(0);
                }
            }
        });
        this.dragIndicatorClick = activity.findViewById(R.id.drag_indicator_click);
        // Tapping the indicator toggles between collapsed and expanded, but only while it is
        // VISIBLE (0) and the selected sheet is hidden.
        ViewClickListener onClickListener = new ViewClickListener() {
            @Override
            public final void onViewClick(View v) {
                if (LiveLocationMapBase.this.dragIndicator.getVisibility() == 0 && LiveLocationMapBase.this.selectedSheetBehavior.getState() == 5) {
                    if (LiveLocationMapBase.this.listSheetBehavior.getState() == 4) {
                        LiveLocationMapBase.this.listSheetBehavior.setState(3);
                        return;
                    }
                    if (LiveLocationMapBase.this.listSheetBehavior.getState() == 3) {
                        LiveLocationMapBase.this.listSheetBehavior.setState(4);
                    }
                }
            }
        };
        this.dragIndicator.setOnClickListener(onClickListener);
        this.dragIndicatorClick.setOnClickListener(onClickListener);
    }
    this.selectedListTitleHolder = activity.findViewById(R.id.selected_list_title_holder);
    this.selectedListTitle = (TextView) activity.findViewById(R.id.selected_list_title);
    this.selectedList = (RecyclerView) activity.findViewById(R.id.selected_list);
    // The cancel control clears the whole multi selection.
    activity.findViewById(R.id.selected_cancel).setOnClickListener(new ViewClickListener() {
        @Override
        public final void onViewClick(View v) {
            LiveLocationMapBase.clearSelectedParticipants(LiveLocationMapBase.this);
        }
    });
    this.selectedListHolder = activity.findViewById(R.id.selected_list_holder);
    this.landscapeSelectedListHolder = activity.findViewById(R.id.landscape_selected_list_holder);
    // A selected list holder means the portrait layout; otherwise the landscape side panel is
    // used.
    if (this.selectedListHolder != null) {
        this.selectedSheetBehavior = BottomSheetBehavior.from(this.selectedListHolder);
        this.selectedSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onSlide(View bottomSheet, float slideOffset) {
                // The slide offset scales the full sheet height on top of the peek.
                float extra = bottomSheet.getHeight() * slideOffset;
                LiveLocationMapBase.setSelectedSheetOffset(LiveLocationMapBase.this, LiveLocationMapBase.this.selectedSheetBehavior.getPeekHeight() + extra, false);
            }

            @Override
            public final void onStateChanged(View bottomSheet, int newState) {
                // When hidden, the list shrinks to zero height (-1 is MATCH_PARENT width), its map
                // offset goes to 0 and the selection is cleared.
                if (newState == 5) {
                    LiveLocationMapBase.this.selectedList.setLayoutParams(new LinearLayout.LayoutParams(-1, 0));
                    LiveLocationMapBase.setSelectedSheetOffset(LiveLocationMapBase.this, 0.0f, true);
                    LiveLocationMapBase.clearSelectedParticipants(LiveLocationMapBase.this);
                } else if (newState == 3) {
                    // When expanded, the list sheet is hidden if it is not already hidden;
                    // otherwise its offset is zeroed directly.
                    if (LiveLocationMapBase.this.listSheetBehavior.getState() != 5) {
                        LiveLocationMapBase.this.listSheetBehavior.setHideable(true);
                        LiveLocationMapBase.this.listSheetBehavior.setState(5);
                    } else {
                        LiveLocationMapBase.setListSheetOffset(LiveLocationMapBase.this, 0.0f, false);
                    }
                    LiveLocationMapBase.setSelectedSheetOffset(LiveLocationMapBase.this, LiveLocationMapBase.this.selectedSheetBehavior.getPeekHeight() + bottomSheet.getHeight(), true);
                    LiveLocationMapBase.this.notifySelectionChanged();
                }
                // An empty selection in any state is cleared, which also hides the sheet.
                if (LiveLocationMapBase.this.selectedParticipants.isEmpty()) {
                    LiveLocationMapBase.clearSelectedParticipants(LiveLocationMapBase.this);
                }
            }
        });
        // Skipping the collapsed state makes this sheet move only between expanded and hidden; it
        // starts hidden.
        this.selectedSheetBehavior.setSkipCollapsed(true);
        this.selectedSheetBehavior.setState(5);
    } else {
        this.landscapeSelectedListHolder.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                // Keep the landscape panel off screen until something is selected.
                if (LiveLocationMapBase.this.landscapeSelectedListHolder.getHeight() > 0 && LiveLocationMapBase.this.selectedParticipants.isEmpty()) {
                    LiveLocationMapBase.this.landscapeSelectedListHolder.getViewTreeObserver().removeOnPreDrawListener(this);
                    LiveLocationMapBase.this.landscapeSelectedListHolder.setTranslationY(LiveLocationMapBase.this.landscapeSelectedListHolder.getHeight());
                }
                return true;
            }
        });
    }
    this.dividerDrawable = ContextCompat.getDrawable(activity, R.drawable.live_location_list_divider);
    // Draws the drawable below every visible child, inset by dividerInsetLeft and
    // dividerInsetRight plus the list padding. Its height is the drawable's intrinsic height.
    RecyclerView.ItemDecoration divider = new RecyclerView.ItemDecoration() {
        @Override
        public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            int left = parent.getPaddingLeft() + (int) LiveLocationMapBase.this.dividerInsetLeft;
            int right = parent.getWidth() - (int) LiveLocationMapBase.this.dividerInsetRight - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View v = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
                int top = v.getBottom() + params.bottomMargin;
                int bottom = LiveLocationMapBase.this.dividerDrawable.getIntrinsicHeight() + top;
                // The first row spans the full width when it is the "share back" row.
                if (params.getViewLayoutPosition() == 0 && LiveLocationMapBase.this.myLocationMessage == null) {
                    LiveLocationMapBase.this.dividerDrawable.setBounds(0, top, parent.getWidth(), bottom);
                    LiveLocationMapBase.this.dividerDrawable.draw(c);
                } else {
                    LiveLocationMapBase.this.dividerDrawable.setBounds(left, top, right, bottom);
                    LiveLocationMapBase.this.dividerDrawable.draw(c);
                }
            }
        }
    };
    // Both lists share one divider; only the main list gets the context-menu listener.
    this.participantAdapter = new ParticipantAdapter(this.jidMapper, this.participants, false);
    this.userList.setLayoutManager(new LinearLayoutManager(activity));
    this.userList.setAdapter(this.participantAdapter);
    this.userList.setHasFixedSize(true);
    this.userList.setOnCreateContextMenuListener(this);
    this.userList.addItemDecoration(divider);
    this.selectedAdapter = new ParticipantAdapter(this.jidMapper, this.selectedParticipants, true);
    this.selectedList.setLayoutManager(new LinearLayoutManager(activity));
    this.selectedList.setAdapter(this.selectedAdapter);
    this.selectedList.setHasFixedSize(true);
    this.selectedList.addItemDecoration(divider);
    this.statusText = (TextView) activity.findViewById(R.id.status);
    this.statusPanel = activity.findViewById(R.id.status_panel);
    // Forced, so the sheet is sized even when the count equals lastParticipantCount, which is 0 on
    // the first call.
    setRowsLayout(true);
    // These two registrations are removed in unregisterListeners.
    this.messageEventSource.registerObserver(this.messageUpdateListener);
    this.contactStatusRegistry.registerListener(this.contactStatusListener);
    this.markerView = View.inflate(this.activity, R.layout.contact_live_location_marker, null);
    this.markerThumbnail = (ContactLiveLocationThumbnail) this.markerView.findViewById(R.id.contact_photo);
    this.defaultAvatarBitmap = this.defaultAvatarFactory.createAvatar(R.drawable.avatar_contact, activity.getResources().getDimensionPixelSize(R.dimen.small_avatar_size), 0.0f);
    this.defaultSelectedAvatarBitmap = this.defaultAvatarFactory.createAvatar(R.drawable.avatar_contact, activity.getResources().getDimensionPixelSize(R.dimen.live_location_selected_avatar_size), 0.0f);
    // MeasureSpec mode 0 is UNSPECIFIED, so each marker takes its natural size. Laying it out at
    // the origin lets createMarkerBitmap draw it off screen.
    int spec = View.MeasureSpec.makeMeasureSpec(0, 0);
    this.markerView.measure(spec, spec);
    int markerWidth = this.markerView.getMeasuredWidth();
    int markerHeight = this.markerView.getMeasuredHeight();
    this.markerView.layout(0, 0, markerWidth, markerHeight);
    this.selectedMarkerView = View.inflate(this.activity, R.layout.contact_live_location_selected_marker, null);
    this.selectedMarkerThumbnail = (ContactLiveLocationThumbnail) this.selectedMarkerView.findViewById(R.id.contact_photo);
    this.selectedMarkerView.measure(spec, spec);
    this.selectedMarkerWidth = this.selectedMarkerView.getMeasuredWidth();
    this.selectedMarkerHeight = this.selectedMarkerView.getMeasuredHeight();
    this.selectedMarkerView.layout(0, 0, this.selectedMarkerWidth, this.selectedMarkerHeight);
    if (bundle != null) {
        this.mapFollowUser = bundle.getBoolean("map_follow_user", false);
        this.mapTouched = bundle.getBoolean("map_touched", false);
        String selectedParticipantJid = bundle.getString("selected_user_jid");
        if (!TextUtils.isEmpty(selectedParticipantJid)) {
            // Restores by matching jids against the freshly loaded list, so the selection refers
            // to the current instances.
            for (LocatedMessage participant : this.participants) {
                if (participant.jid.equals(selectedParticipantJid)) {
                    this.selectedParticipant = participant;
                    break;
                }
            }
        }
        ArrayList<String> selectedParticipantJids = bundle.getStringArrayList("selected_user_jids");
        if (selectedParticipantJids != null && !selectedParticipantJids.isEmpty()) {
            for (LocatedMessage participant2 : this.participants) {
                if (selectedParticipantJids.contains(participant2.jid)) {
                    this.selectedParticipants.add(participant2);
                }
            }
            // Sorted with the same comparator as live selections, then shown.
            Collections.sort(this.selectedParticipants, new ParticipantComparator(this.myAccount, this.jidMapper, this.contactStore, this.contactNameFormatter));
            this.selectedAdapter.notifyDataSetChanged();
            updateSelectedList();
        }
    }
    this.zoomOutButton = activity.findViewById(R.id.zoom_out);
    this.zoomOutButton.setOnClickListener(new ViewClickListener() {
        @Override
        public final void onViewClick(View v) {
            // Zooming out drops every selection and both camera flags, then hides the button
            // itself.
            LiveLocationMapBase.this.clearSelection();
            LiveLocationMapBase.this.mapTouched = false;
            LiveLocationMapBase.this.mapFollowUser = false;
            LiveLocationMapBase.this.zoomOutButton.setVisibility(View.GONE);
            LiveLocationMapBase.this.notifySelectionChanged();
        }
    });
    // Visibility 8 is GONE and 0 is VISIBLE: the button shows only after the map was touched, and
    // never for a final location.
    this.zoomOutButton.setVisibility((!this.mapTouched || this.finalLocationMessage != null) ? 8 : 0);
    this.clusterer = new ClusterBuilder(new ParticipantComparator(this.myAccount, this.jidMapper, this.contactStore, this.contactNameFormatter), this.selectedMarkerWidth, this.selectedMarkerHeight, this.liveLocationLauncher);
}

/**
 * Writes the keys initialize reads back: both camera flags, the single selection and the multi
 * selection, stored as jids.
 */
public final void saveInstanceState(Bundle outState) {
    outState.putBoolean("map_follow_user", this.mapFollowUser);
    outState.putBoolean("map_touched", this.mapTouched);
    if (this.selectedParticipant != null) {
        outState.putString("selected_user_jid", this.selectedParticipant.jid);
    }
    if (!this.selectedParticipants.isEmpty()) {
        ArrayList<String> selectedUserJids = new ArrayList<>(this.selectedParticipants.size());
        for (LocatedMessage s : this.selectedParticipants) {
            selectedUserJids.add(s.jid);
        }
        outState.putStringArrayList("selected_user_jids", selectedUserJids);
    }
}

/**
 * Keeps the cluster's members and the zoom it should appear at rather than the cluster itself,
 * because rebuilds replace cluster objects.
 */
final void setPendingCluster(Cluster cluster, float zoom) {
    this.pendingClusterSelection = new ClusterSelection(cluster.participants, zoom);
}

/**
 * A one-member cluster becomes a single-participant selection. Otherwise its members become the
 * sorted multi selection and the selected list opens.
 */
final void selectCluster(Cluster cluster, boolean refresh) {
    // Marks this cluster selected and dims the others before the lists change.
    resetClusters(cluster);
    if (cluster.participants.size() == 1) {
        selectParticipant(this, cluster.participants.get(0));
        return;
    }
    this.selectedParticipant = null;
    this.selectedParticipants.clear();
    this.selectedParticipants.addAll(cluster.participants);
    Collections.sort(this.selectedParticipants, new ParticipantComparator(this.myAccount, this.jidMapper, this.contactStore, this.contactNameFormatter));
    this.selectedAdapter.notifyDataSetChanged();
    updateSelectedList();
    // updateClusters passes false because it already runs inside a rebuild.
    if (refresh) {
        postRefresh();
    }
}

/**
 * Rebuilds clusters from a filtered snapshot, then carries the current selection over to the new
 * clusters.
 */
final void updateClusters(MapProjection projection) {
    List<LocatedMessage> snapshot;
    ClusterBuilder clusterer = this.clusterer;
    if (this.finalLocationMessage != null) {
        snapshot = Collections.singletonList(this.finalLocationMessage);
    } else {
        long now = this.clock.now();
        snapshot = new ArrayList<>();
        // Only participants updated within the last day, plus the user.
        for (LocatedMessage participant : this.participants) {
            // For example, someone last updated 25 hours ago is left out, but the user's own entry
            // always stays.
            if (participant != null && (participant.timestamp + 86400000L > now || this.myAccount.isOwnJid(participant.jid))) {
                snapshot.add(participant);
            }
        }
    }
    List<Cluster> newClusters = clusterer.buildClusters(snapshot, projection, this.selectedParticipant);
    // Holding the list's monitor keeps readers from seeing it half replaced. selectCluster below
    // enters the same monitor again through resetClusters, which Java's reentrant locks allow.
    synchronized (this.clusters) {
        this.clusters.clear();
        this.clusters.addAll(newClusters);
        if (this.finalLocationMessage != null) {
            this.clusters.clear();
            // A final location always yields one cluster: marked 1 when a participant is selected,
            // otherwise 0.
            this.clusters.add(new Cluster(this.finalLocationMessage, this.selectedParticipant != null ? 1 : 0));
        } else if (!this.selectedParticipants.isEmpty()) {
            // Reselect the cluster that shares the most participants with the current selection.
            Cluster largest = null;
            // Starting at 1 means a cluster must share at least two selected members. Selection
            // {A,B,C} with clusters {A,B} and {C} reselects {A,B}; if every cluster holds only one
            // of them, the selection is cleared.
            int largestSize = 1;
            for (Cluster c : this.clusters) {
                ArrayList<LocatedMessage> overlap = new ArrayList<>(this.selectedParticipants);
                overlap.retainAll(c.participants);
                if (overlap.size() > largestSize) {
                    largestSize = overlap.size();
                    largest = c;
                }
            }
            if (largest != null) {
                selectCluster(largest, false);
            } else {
                clearSelection();
            }
        } else if (this.selectedParticipant != null) {
            // With no multi selection, the single selection is re-marked on its new cluster.
            selectClusterOf(this.selectedParticipant);
        }
    }
}

/**
 * Selects the cluster stored by {@link #setPendingCluster(Cluster, float)} once the given
 * offset is within 0.05 of the stored one, or unconditionally when it is null.
 */
final void resolvePendingCluster(Float offset) {
    if (this.pendingClusterSelection == null) {
        return;
    }
    // For example, stored 14.0 and offset 14.03 differ by 0.03 and match; 14.1 does not match, and
    // the pending selection waits.
    if (offset == null || ((double) Math.abs(this.pendingClusterSelection.offset - offset.floatValue())) <= 0.05d) {
        Cluster pendingSelection = null;
        String pendingJids = participantKey(this.pendingClusterSelection.participants);
        // Cleared before the search, so a matching offset gets exactly one attempt even when no
        // cluster matches.
        this.pendingClusterSelection = null;
        for (Cluster cluster : this.clusters) {
            if (pendingJids.equals(participantKey(cluster.participants))) {
                pendingSelection = cluster;
                break;
            }
        }
        if (pendingSelection != null) {
            selectCluster(pendingSelection, false);
            return;
        }
    }
}

/**
 * Subscribes again after reconnecting; disconnects are ignored.
 */
@Override
public final void onConnectionChanged(boolean connected)
{
  if (connected)
  {
    subscribeLocationUpdates();
  }
}

/**
 * Returns true when the result was handled: code 34 only with RESULT_OK (-1), which starts
 * sharing, and code 100 with any result, opening the conversation and finishing only for result
 * 1000. Every other case, including a cancelled 34, returns false.
 */
final boolean handleActivityResult(int requestCode, int resultCode) {
    if (requestCode == 34 && resultCode == -1) {
        this.liveLocationLauncher.startLocationSharing(this.activity, this.chatJid.rawId);
        return true;
    }
    if (requestCode == 100) {
        if (resultCode == 1000) {
            this.activity.startActivity(Conversation.createIntent(this.activity, this.chatJid));
            this.activity.finish();
        }
        return true;
    }
    return false;
}

/**
 * Item ids match onCreateContextMenu: 1 opens the chat, 0 opens contact info only while a
 * participant is selected, and 2 and 3 start calls that differ only in their last flag.
 */
public final boolean onContextMenuItemSelected(MenuItem menuItem) {
    if (this.contextMenuContact == null) {
        return true;
    }
    switch (menuItem.getItemId()) {
        case 0:
            if (this.selectedParticipant != null) {
                ContactInfo.start(this.contextMenuContact, this.activity);
            }
            break;
        case 1:
            this.activity.startActivity(Conversation.createIntent(this.activity, this.contextMenuContact.jid));
            break;
        case 2:
            this.callManager.startCall(this.contextMenuContact, this.activity, Integer.valueOf(19), false, false);
            break;
        case 3:
            this.callManager.startCall(this.contextMenuContact, this.activity, Integer.valueOf(19), false, true);
            break;
        default:
            break;
    }
    // Cleared after each pick, so a later menu needs a contact set again.
    this.contextMenuContact = null;
    return true;
}

/**
 * @return true if the bounds span at most 80 degrees of latitude and 90 degrees of longitude.
 */
public static boolean isWithinMaxSpan(LatLngBounds bounds) {
    boolean z = false;
    if (bounds.a.a - bounds.b.a > 80.0d) {
        return false;
    }
    double lonDiff = bounds.b.b - bounds.a.b;
    // A negative difference is wrapped by adding 360, so -350 becomes 10 and passes.
    if (lonDiff < 0.0d) {
        lonDiff += 360.0d;
    }
    if (lonDiff <= 90.0d) {
        z = true;
    }
    return z;
}

/**
 * Creates an avatar with status and the number of participants in the stack formatted as a circular bitmap.
 *
 * @param cluster
 *      Participants of the cluster to be rendered
 * @return
 *      Bitmap representation of the cluster.
 */
final Bitmap createMarkerBitmap(Cluster cluster) {
    ContactLiveLocationThumbnail markerThumbnail;
    View markerView;
    boolean isDefaultAvatar = false;
    List<Bitmap> bitmapList = new ArrayList<>();
    // Selection state 1 draws with the larger selected marker. States 0 and 2 use the small
    // marker, and 2 is faded to 0.3 alpha.
    if (cluster.selectionState == 1) {
        markerThumbnail = this.selectedMarkerThumbnail;
        markerView = this.selectedMarkerView;
        // A lone participant gets a rounded avatar. When none loads, a default avatar for that
        // chat is used and the marker is greyed.
        if (cluster.participants.size() == 1) {
            ChatEntry2 participant = this.contactStore.getChat(this.jidMapper.resolve(cluster.participants.get(0).jid));
            bitmapList.add(this.avatarManager.loadBitmap(participant, this.activity.getResources().getDimensionPixelSize(R.dimen.live_location_selected_avatar_size), this.activity.getResources().getDimension(R.dimen.live_location_selected_avatar_radius), true));
            if (bitmapList.get(0) == null) {
                bitmapList.set(0, this.defaultAvatarFactory.createAvatarFor(participant));
                isDefaultAvatar = true;
            }
        } else {
            // Up to four members' avatars are combined. Missing ones fall back to the preset
            // default bitmap, which leaves the marker un-greyed.
            for (int i = 0; i < Math.min(cluster.participants.size(), 4); i++) {
                Bitmap b = this.avatarManager.loadBitmap(this.contactStore.getChat(this.jidMapper.resolve(cluster.participants.get(i).jid)), this.activity.getResources().getDimensionPixelSize(R.dimen.live_location_selected_avatar_size), 0.0f, true);
                if (b == null) {
                    b = this.defaultSelectedAvatarBitmap;
                }
                bitmapList.add(b);
            }
        }
        markerThumbnail.setAlpha(1.0f);
    } else {
        markerThumbnail = this.markerThumbnail;
        markerView = this.markerView;
        if (cluster.participants.size() == 1) {
            ChatEntry2 participant = this.contactStore.getChat(this.jidMapper.resolve(cluster.participants.get(0).jid));
            bitmapList.add(this.avatarManager.loadBitmap(participant, this.activity.getResources().getDimensionPixelSize(R.dimen.small_avatar_size), this.activity.getResources().getDimension(R.dimen.small_avatar_radius), true));
            if (bitmapList.get(0) == null) {
                bitmapList.set(0, this.defaultAvatarFactory.createAvatarFor(participant));
                isDefaultAvatar = true;
            }
        } else {
            for (int i2 = 0; i2 < Math.min(cluster.participants.size(), 4); i2++) {
                Bitmap b2 = this.avatarManager.loadBitmap(this.contactStore.getChat(this.jidMapper.resolve(cluster.participants.get(i2).jid)), this.activity.getResources().getDimensionPixelSize(R.dimen.small_avatar_size), 0.0f, true);
                if (b2 == null) {
                    b2 = this.defaultAvatarBitmap;
                }
                bitmapList.add(b2);
            }
        }
        if (cluster.selectionState == 2) {
            markerThumbnail.setAlpha(0.3f);
        } else {
            markerThumbnail.setAlpha(1.0f);
        }
    }
    // A single bitmap is used as-is; several are merged by ContactLoaderFactory.combine.
    markerThumbnail.setImageBitmap(bitmapList.size() == 1 ? bitmapList.get(0) : ContactLoaderFactory.combine(bitmapList, 0.0f));
    // Freshness 0 and 1 take two marker glow colours from resources, and 2 removes the glow.
    switch (cluster.freshness) {
        case 0:
            markerThumbnail.setGlowColor(ContextCompat.getColor(this.activity, R.color.live_location_live_location_marker));
            break;
        case 1:
            markerThumbnail.setGlowColor(ContextCompat.getColor(this.activity, R.color.live_location_stale_location_marker));
            break;
        case 2:
            markerThumbnail.setGlowColor(0);
            break;
        default:
            break;
    }
    markerThumbnail.setGreyOverlay(isDefaultAvatar);
    markerThumbnail.setStackSize(cluster.participants.size());
    // Draws the shared marker view into a new ARGB_8888 bitmap of the size laid out in initialize.
    // The view is reused for every cluster, so all thumbnail settings above must be applied before
    // this draw.
    Bitmap bitmap = Bitmap.createBitmap(markerView.getWidth(), markerView.getHeight(), Bitmap.Config.ARGB_8888);
    markerView.draw(new Canvas(bitmap));
    return bitmap;
}

/**
 * @return the cluster of more than one participant that contains the given participant, or null.
 */
final Cluster findClusterOf(LocatedMessage participant) {
    if (participant != null) {
        for (Cluster cluster : this.clusters) {
            if (cluster.participants.size() > 1 && cluster.participants.contains(participant)) {
                return cluster;
            }
        }
    }
    return null;
}

/**
 * Sizes the participants list sheet for the current number of participants.
 *
 * @param force
 *      recompute even if the participant count did not change
 */
final void setRowsLayout(boolean force) {
    int participantCount = this.participants.size();
    if (this.listHolder != null && (force || participantCount != this.lastParticipantCount)) {
        // Above two participants, the peek shows one and a half rows plus a drag indicator; with
        // two or fewer, every row is shown.
        float rows = participantCount > 2 ? 1.5f : (float) participantCount;
        boolean addDragIndicator = participantCount > 2;
        // Padding is the row spacing, plus the indicator height when shown, plus a tab height and
        // another spacing when the share-back row is present.
        int paddingHeight = (int) (this.rowSpacing + (addDragIndicator ? this.dragIndicatorHeight : 0.0f) + (this.myLocationMessage == null && this.finalLocationMessage == null ? this.tabHeight + this.rowSpacing : 0.0f));
        // Example with 72 px rows, 8 px spacing and a 24 px indicator: four participants while
        // sharing give 1.5*72+32 = 140 px collapsed.
        int collapsedHeight = (int) (rows * this.participantRowHeight + paddingHeight);
        // The sheet shows while anyone shares, and while the share-back row offers to start when the user does not.
        boolean isLiveSharing = participantCount != 0 || this.myLocationMessage == null && this.finalLocationMessage == null;
        int expandedHeight;
        if (participantCount > 2) {
            DisplayMetrics metrics = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int heightPixels = metrics.heightPixels;
            float maxHeight = Math.min(this.activity.getResources().getDimension(R.dimen.max_share_locations_list_height), heightPixels / 2);
            // The expanded height is all rows plus padding, capped at the smaller of a dimension
            // and half the screen: 4*72+32 = 320 px unless the cap is lower.
            expandedHeight = (int) Math.min(this.participantRowHeight * this.participants.size() + paddingHeight, maxHeight);
        } else {
            expandedHeight = collapsedHeight;
        }
        boolean isShortList = participantCount <= 2;
        // becomeEnabled marks the list just growing past two entries, which starts it collapsed.
        boolean becomeEnabled = participantCount > 2 && this.lastParticipantCount <= 2;
        float expansionDistance = expandedHeight - collapsedHeight;
        // While the status panel is shown, the indicator is INVISIBLE (4) rather than GONE so it
        // keeps its space, and its click area is removed.
        if (this.statusPanel.getVisibility() == 0) {
            this.dragIndicator.setVisibility(addDragIndicator ? 4 : 8);
            this.dragIndicatorClick.setVisibility(View.GONE);
        } else {
            this.dragIndicator.setVisibility(addDragIndicator ? 0 : 8);
            this.dragIndicatorClick.setVisibility(addDragIndicator ? 0 : 8);
        }
        if (isLiveSharing) {
            this.listHolder.setVisibility(View.VISIBLE);
            this.listHolderShadow.setVisibility(View.VISIBLE);
            this.listSheetBehavior.setPeekHeight(collapsedHeight);
            if (becomeEnabled) {
                this.listSheetBehavior.setState(4);
                setListSheetOffset(this, collapsedHeight, false);
            } else if (isShortList) {
                this.listSheetBehavior.setState(3);
                setListSheetOffset(this, collapsedHeight + expansionDistance, false);
            } else if (this.listSheetBehavior.getState() == 3) {
                setListSheetOffset(this, expandedHeight, false);
            } else if (this.listSheetBehavior.getState() == 4) {
                setListSheetOffset(this, collapsedHeight, false);
            }
            ((CoordinatorLayout.LayoutParams) this.listHolder.getLayoutParams()).height = expandedHeight;
        } else {
            // When nobody is listed and the user is sharing or viewing a final location, the sheet
            // is hidden and no padding is reserved.
            this.listHolder.setVisibility(View.GONE);
            this.listHolderShadow.setVisibility(View.GONE);
            setListSheetOffset(this, 0.0f, false);
        }
        this.lastParticipantCount = participantCount;
    }
}

/**
 * Replaces every cluster with a copy carrying a selection state. The cluster identical (==) to
 * selected gets 1 and becomes selectedCluster, and all others get 2; with null, every cluster gets
 * 0. createMarkerBitmap reads this state.
 */
private void resetClusters(Cluster selected) {
    List<Cluster> newClusters = new ArrayList<>();
    synchronized (this.clusters) {
        if (selected == null) {
            this.selectedCluster = null;
            for (Cluster c : this.clusters) {
                newClusters.add(new Cluster(c.participants, 0, this.liveLocationLauncher));
            }
        } else {
            for (Cluster c2 : this.clusters) {
                if (c2 == selected) {
                    newClusters.add(new Cluster(c2.participants, 1, this.liveLocationLauncher));
                    this.selectedCluster = c2;
                } else {
                    newClusters.add(new Cluster(c2.participants, 2, this.liveLocationLauncher));
                }
            }
        }
        this.clusters.clear();
        this.clusters.addAll(newClusters);
        this.clusterDirty = false;
    }
}

/**
 * Updates map padding to exclude the part of the view that is obstructed
 * by the bottom sheets.
 * @param selectedSheetOffset the height covered by the selected participants sheet.
 */
public static void setSelectedSheetOffset(LiveLocationMapBase map, float selectedSheetOffset, boolean updateMapPadding) {
    map.selectedSheetOffset = selectedSheetOffset;
    // Map padding uses the taller of the two sheets: a list of 140 and a selection of 300 give
    // 300.
    map.applyMapPadding(Math.max(map.listSheetOffset, map.selectedSheetOffset), updateMapPadding);
}

/**
 * Highlights a participant of the currently active
 * location sharing session.
 *
 * @param location
 *      Participant to be focused
 */
public static void selectParticipant(LiveLocationMapBase map, LocatedMessage location) {
    // Cleared first, so clearSelectedParticipants and its selection notice run without the old
    // participant.
    map.selectedParticipant = null;
    clearSelectedParticipants(map);
    // Highlights the participant's own cluster, found by message identity, before focusing the
    // camera on it.
    map.selectClusterOf(location);
    map.selectedParticipant = location;
    map.focusParticipant(location);
    if (map.listSheetBehavior != null) {
        map.listSheetBehavior.setState(4);
    }
}

/**
 * Drops the single selection, the multi selection and any pending cluster, and resets every
 * cluster to unselected.
 */
void clearSelection() {
    this.selectedParticipant = null;
    this.pendingClusterSelection = null;
    resetClusters(null);
    clearSelectedParticipants(this);
    this.participantAdapter.notifyDataSetChanged();
}

/**
 * Matches clusters whose message is this exact object. With no match, or a null argument, every
 * cluster is reset to unselected.
 */
private void selectClusterOf(LocatedMessage selectedParticipant) {
    Cluster selectedCluster = null;
    if (selectedParticipant != null) {
        for (Cluster c : this.clusters) {
            if (c.message == selectedParticipant) {
                selectedCluster = c;
                break;
            }
        }
    }
    resetClusters(selectedCluster);
}

/**
 * Undoes the observer and listener registrations made in initialize and stops the avatar loader.
 */
public final void unregisterListeners() {
    this.avatarLoader.stop();
    this.contactStatusRegistry.unregisterListener(this.contactStatusListener);
    this.messageEventSource.unregisterObserver(this.messageUpdateListener);
}

/**
 * Stores the update in the jid-keyed map under its lock, then posts the pending task 3 s later;
 * each call posts the same runnable again.
 */
public static void queueParticipantUpdate(LiveLocationMapBase map, LocatedMessage newLocation) {
    synchronized (map.pendingParticipants) {
        map.pendingParticipants.put(newLocation.jid, newLocation);
    }
    map.mainHandler.postDelayed(map.pendingUpdateTask, 3000L);
}

/**
 * Stops location updates and removes the listeners added in {@link #register()}.
 */
public final void release()
{
  connectionRegistry.removeListener(this);
  statusUpdateDeadline = 0L;
  mainHandler.removeCallbacks(periodicRefresh);
  LocationUpdateScheduler scheduler = locationUpdateScheduler;
  String rawId = chatJid.rawId;
  // Under the scheduler's lock, a pending stop for this chat is dropped, and a stop request is
  // queued unless the chat's raw id is in sharingRawIds.
  synchronized (scheduler.lock)
  {
    scheduler.pendingStops.remove(rawId);
    if (!scheduler.sharingRawIds.contains(rawId))
    {
      scheduler.requestQueue.add(new LocationRequestQueue.StopSharingRequest(scheduler.jidResolver.resolve(rawId), null));
    }
  }
  // Pending timers are removed, so no status or batch task runs after release.
  mainHandler.removeCallbacks(hideStatusTask);
  mainHandler.removeCallbacks(pendingUpdateTask);
  locationProvider.removeUpdates(this);
  lastLocation = null;
  // unregisterReceiver throws if the receiver was not registered, so release must follow register.
  activity.unregisterReceiver(providerChangeReceiver);
  liveLocationManager.removeLocationListener(locationSharingListener);
  liveLocationManager.removeSharingListener(participantSharingListener);
}

/**
 * Rereads provider and permission state. A live view then adds its listeners and subscribes, while
 * a final-location view only refreshes. Device updates are requested only while this chat is live
 * sharing.
 */
public final void register()
{
  locationProvidersEnabled = locationProvider.areLocationProvidersEnabled();
  locationPermissionGranted = permissionStore.isLocationPermissionGranted();
  if (finalLocationMessage == null)
  {
    liveLocationManager.addSharingListener(participantSharingListener);
    liveLocationManager.addLocationListener(locationSharingListener);
    subscribeLocationUpdates();
  }
  postRefresh();
  android.support.v4.app.ActivityCompat.invalidateOptionsMenu(activity);
  activity.registerReceiver(providerChangeReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
  if (liveLocationManager.isLiveSharing(chatJid))
  {
    locationProvider.requestUpdates(3, 5000L, 1000L, this);
  }
  // The connection listener is added last; release removes it first.
  connectionRegistry.addListener(this);
}

/**
 * Loads the participants from the live location manager into
 * {@link #participants}, adding the user first while sharing.
 */
final void loadParticipants()
{
  // A final location replaces the whole list and stops device updates.
  if (finalLocationMessage != null)
  {
    participants.clear();
    participants.add(finalLocationMessage);
    myLocationMessage = null;
    lastLocation = null;
    locationProvider.removeUpdates(this);
    return;
    
  }
  participants.clear();
  participants.addAll(liveLocationManager.getParticipants(chatJid));
  if (!liveLocationManager.isLiveSharing(chatJid))
  {
    myLocationMessage = null;
    lastLocation = null;
    locationProvider.removeUpdates(this);
    return;
  }
  // The own entry is created once and then reused, which keeps the identity checks in the adapter
  // and clusters valid. It starts from the last known location when there is one.
  if (myLocationMessage == null)
  {
    myLocationMessage = new LocatedMessage(Preconditions.checkNotNull(Preconditions.checkNotNull(myAccount.getAccount()).userJid));
    Location myLocation = locationProvider.getLastLocation();
    if (myLocation != null)
    {
      myLocationMessage.latitude = myLocation.getLatitude();
      myLocationMessage.longitude = myLocation.getLongitude();
      myLocationMessage.timestamp = myLocation.getTime();
      myLocationMessage.speed = myLocation.getSpeed();
      myLocationMessage.accuracy = (int)myLocation.getAccuracy();
      myLocationMessage.bearing = (int)myLocation.getBearing();
    }
    locationProvider.requestUpdates(3, 5000L, 1000L, this);
  }
  // The own entry always sits first in the list.
  participants.add(0, myLocationMessage);
}

/**
 * Every refresh path goes through a new ClusterRebuildTask posted by mainThreadPoster.
 */
public final void postRefresh()
{
  mainThreadPoster.post(new ClusterRebuildTask(this));
}



/**
 * Shows one status by priority: missing permission, providers off, stopped sharers, then nobody
 * sharing. Otherwise the panel slides away. A timed stopped message blocks this method until
 * statusUpdateDeadline.
 */
public final void updateStatus()
{
  if (statusUpdateDeadline > System.currentTimeMillis())
  {
    return;
  }
  // Clears any earlier click handler before choosing a new one.
  statusText.setOnClickListener(null);
  if (liveLocationManager.isLiveSharing(chatJid) && !locationPermissionGranted)
  {
    statusText.setText(stringResolver.getString(R.string.live_location_fix_location_update));
    statusText.setOnClickListener(new ViewClickListener()
    {
      @Override
      public final void onViewClick(View view)
      {
        if (!locationPermissionGranted)
        {
          activity.startActivityForResult(new Intent(activity, 
                  RequestPermissionActivity.class).putExtra("drawable_id", R.drawable.permission_location).putExtra("permissions", MapProvider.LOCATION_PERMISSIONS).putExtra("perm_denial_message_id", R.string.permission_location_access_on_updating_location).putExtra("message_id", R.string.permission_location_access_on_updating_location_request), 35);
        }
      }
    });
    showStatusPanel();
  }
  else if (liveLocationManager.isLiveSharing(chatJid) && !locationProvidersEnabled)
  {
    statusText.setText(stringResolver.getString(R.string.live_location_fix_location_update));
    statusText.setOnClickListener(new ViewClickListener()
    {
      @Override
      public final void onViewClick(View view)
      {
        ActivityDialogs.showDialog(activity, 2);
      }
    });
    showStatusPanel();
  }
  else if (!stoppedSharers.isEmpty())
  {
    List<Jid> jids;
    synchronized (stoppedSharers)
    {
      // Copies and clears under the lock, so jids added while this message is built go into the
      // next one.
      jids = new ArrayList<>(stoppedSharers);
      stoppedSharers.clear();
    }
    ChatEntry2 contact = null;
    int count = jids.size();
    // A name is shown only for exactly one known contact; two stopped sharers give the plural text
    // with count 2.
    if (count == 1)
    {
      contact = contactStore.findChat(jids.get(0));
    }
    if (contact != null)
    {
      String shortName = contactNameFormatter.getShortName(contact);
      statusText.setText(stringResolver.formatString(R.string.live_location_stopped_sharing_name, new Object[]{shortName}));
    }
    else
    {
      statusText.setText(stringResolver.getPlural(R.plurals.live_location_stopped_sharing_count, count, new Object[]{Integer.valueOf(count)}));
    }
    // Holds the message for 3 s; hideStatusTask then calls this method again.
    statusUpdateDeadline = System.currentTimeMillis() + 3000L;
    mainHandler.postDelayed(hideStatusTask, 3000L);
    showStatusPanel();
  }
  else if (participants.isEmpty())
  {
    statusText.setText(stringResolver.getString(R.string.live_location_no_one_sharing));
    showStatusPanel();
  }
  else
  {
    // Visibility 0 is VISIBLE. The panel slides down and is set GONE when the animation ends.
    if (statusPanel.getVisibility() == 0)
    {
      statusPanel.setVisibility(View.VISIBLE);
      Animation bottomDown = AnimationUtils.loadAnimation(activity, R.anim.bottom_down);
      bottomDown.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public final void onAnimationEnd(Animation animation)
        {
          statusPanel.setVisibility(View.GONE);
        }
        
        @Override
        public final void onAnimationRepeat(Animation animation) {}
        
        @Override
        public final void onAnimationStart(Animation animation) {}
      });
      statusPanel.startAnimation(bottomDown);
    }
    // The indicator and its click area return only with more than two participants.
    boolean hasEnoughParticipantsForDragIndicator = participants.size() > 2;
    if (dragIndicator != null)
    {
      dragIndicator.setVisibility(hasEnoughParticipantsForDragIndicator ? 0 : 8);
      dragIndicatorClick.setVisibility(hasEnoughParticipantsForDragIndicator ? 0 : 8);
    }
  }
}

/**
 * Prefers the target participant's position when its timestamp is non-zero, then the device's last
 * known location, and otherwise returns null.
 */
final LatLng targetLatLng()
{
  if (!JidUtils.isEmpty(targetJid))
  {
    for (LocatedMessage p : participants)
    {
      if ((p != null) && (p.timestamp > 0L) && (p.jid.equals(targetJid.rawId)))
      {
        return new LatLng(p.latitude, p.longitude);
      }
    }
  }
  Location last = locationProvider.getLastLocation();
  if (last != null)
  {
    return new LatLng(last.getLatitude(), last.getLongitude());
  }
  return null;
}

/**
 * Restarts the periodic timer and schedules a request with flag true. Its callback posts a rebuild
 * whenever an interval is reported, adopting only positive intervals.
 */
private void subscribeLocationUpdates()
{
  LocationRequestQueue.RefreshCallback callback = new LocationRequestQueue.RefreshCallback(chatJid, true)
  {
    @Override
    public final void onRefreshInterval(int refreshIntervalS)
    {
      super.onRefreshInterval(refreshIntervalS);
      int deviceInterval = refreshIntervalS;
      if (deviceInterval > 0)
      {
        refreshIntervalMs = deviceInterval;
      }
      postRefresh();
    }
  };
  mainHandler.removeCallbacks(periodicRefresh);
  mainHandler.postDelayed(periodicRefresh, refreshIntervalMs);
  locationUpdateScheduler.schedule(chatJid.rawId, callback);
}

/**
 * Titles the selected list with its count and opens it. In portrait the list sheet is hidden and
 * the selected sheet is expanded or animated to the new height; in landscape the side panel slides
 * in.
 */
private void updateSelectedList()
{
  String title = stringResolver.getPlural(R.plurals.live_location_marker_title, selectedParticipants.size(), new Object[] { Integer.valueOf(selectedParticipants.size()) });
  selectedListTitle.setText(title);
  selectedAdapter.notifyDataSetChanged();
  if (selectedListHolder != null)
  {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int d = metrics.heightPixels;
    // Show at most four and a half rows, and never more than half the screen.
    double shownRows = Math.min(4.5, selectedParticipants.size());
    int listHeight = (int)(shownRows * selectedRowHeight);
    listHeight = Math.min(listHeight, d / 2);
    listSheetBehavior.setHideable(true);
    listSheetBehavior.setState(5);
    // A closed sheet gets the height directly and expands; an open sheet animates only when the
    // height changes.
    if (selectedSheetBehavior.getState() != 3)
    {
      selectedList.setLayoutParams(new LinearLayout.LayoutParams(-1, listHeight));
      selectedSheetBehavior.setState(3);
    }
    else if (listHeight != selectedList.getHeight())
    {
      selectedList.clearAnimation();
      HeightAnimation heightAnimation = new HeightAnimation(selectedList, listHeight);
      // The duration is one millisecond per dp: 300 px at density 2 lasts 150 ms.
      heightAnimation.setDuration((int)(listHeight / activity.getResources().getDisplayMetrics().density));
      setListSheetOffset(this, listSheetBehavior.getPeekHeight(), false);
      selectedList.startAnimation(heightAnimation);
    }
  }
  else if (landscapeSelectedListHolder.getTranslationY() != 0.0F)
  {
    // The landscape panel slides in from an offset equal to its height, and only when it is not
    // already in place.
    landscapeSelectedListHolder.clearAnimation();
    landscapeSelectedListHolder.setTranslationY(landscapeSelectedListHolder.getHeight());
    android.support.v4.view.ViewCompat.animate(landscapeSelectedListHolder).translationY(0.0F);
  }
}

/**
 * Empties the multi selection, unselects all clusters and closes the selected sheet or panel, then
 * reports the change.
 */
public static void clearSelectedParticipants(LiveLocationMapBase map)
{
  map.selectedParticipants.clear();
  map.selectedAdapter.notifyDataSetChanged();
  map.resetClusters(null);
  if (map.selectedListHolder != null)
  {
    map.selectedList.clearAnimation();
    map.listSheetBehavior.setState(4);
    map.setRowsLayout(true);
    // Re-sizes the list sheet after the state change above returns it to collapsed.
    if (map.selectedSheetBehavior.getState() != 5)
    {
      map.selectedSheetBehavior.setState(5);
    }
    else
    {
      // When the sheet is already hidden, the offset is zeroed directly.
      setSelectedSheetOffset(map, 0.0F, true);
    }
  }
  else
  {
    map.landscapeSelectedListHolder.clearAnimation();
    android.support.v4.view.ViewCompat.animate(map.landscapeSelectedListHolder).translationY(map.landscapeSelectedListHolder.getHeight());
  }
  map.notifySelectionChanged();
}

/**
 * Slides the panel up only when it is not already VISIBLE (0). With more than two participants,
 * the indicator turns INVISIBLE (4) so the sheet keeps its height.
 */
private void showStatusPanel()
{
  if (statusPanel.getVisibility() != 0)
  {
    statusPanel.setVisibility(View.VISIBLE);
    statusPanel.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_up));
  }
  boolean hasEnoughParticipantsForDragIndicator = participants.size() > 2;
  if (dragIndicator != null)
  {
    dragIndicator.setVisibility(hasEnoughParticipantsForDragIndicator ? 4 : 8);
    dragIndicatorClick.setVisibility(View.GONE);
  }
}

/**
 * Adds message and view items for the stored contact, then either separate voice and video call
 * items or one call item, with ids matching onContextMenuItemSelected.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
{
  if (contextMenuContact == null)
  {
    return;
  }
  String name = contactNameFormatter.getFullName(contextMenuContact);
  menu.add(0, 1, 0, stringResolver.formatString(R.string.message_contact_name, new Object[] { name }));
  menu.add(0, 0, 0, stringResolver.formatString(R.string.view_contact_name, new Object[] { name }));
  if (CallManager.isVideoCallingEnabled())
  {
    menu.add(0, 2, 0, stringResolver.formatString(R.string.voice_call_contact_name, new Object[] { name }));
    menu.add(0, 3, 0, stringResolver.formatString(R.string.video_call_contact_name, new Object[] { name }));
    return;
  }
  menu.add(0, 2, 0, stringResolver.formatString(R.string.call_contact_name, new Object[] { name }));
}

@Override
public void onLocationChanged(Location location)
{
  // Ignores locations that MapProvider does not count as significant against the previous accepted
  // one.
  if (!MapProvider.isSignificantChange(location, lastLocation))
  {
    return;
  }
  lastLocation = location;
  // Copies the location into the own entry in place. After providers return, the next location
  // forces a rebuild; otherwise it joins the batched updates.
  if (myLocationMessage != null)
  {
    myLocationMessage.latitude = location.getLatitude();
    myLocationMessage.longitude = location.getLongitude();
    myLocationMessage.timestamp = location.getTime();
    myLocationMessage.speed = location.getSpeed();
    myLocationMessage.accuracy = (int)location.getAccuracy();
    myLocationMessage.bearing = (int)location.getBearing();
    participantAdapter.notifyDataSetChanged();
    if (refreshOnNextLocation)
    {
      refreshOnNextLocation = false;
      postRefresh();
    }
    else
    {
      queueParticipantUpdate(this, myLocationMessage);
    }
    return;
  }
  // With no own entry but live sharing on, a rebuild is posted instead.
  if (liveLocationManager.isLiveSharing(chatJid))
  {
    postRefresh();
  }
}

/**
 * Moves the map bottom above the participant list sheet, less the drag indicator overlap when it is shown.
 */
public static void setListSheetOffset(LiveLocationMapBase map, float offset, boolean updateMapPadding)
{
  map.listSheetOffset = offset;
  if (map.dragIndicator.getVisibility() != 8)
  {
    // Subtracts 20 dp when the indicator is not GONE: an offset of 200 at density 2 becomes 160.
    map.listSheetOffset -= map.activity.getResources().getDisplayMetrics().density * 20.0f;
  }
  float bottomOffset = Math.max(map.listSheetOffset, map.selectedSheetOffset);
  // The bottom view moves by the list offset alone, while the padding uses the larger of the two
  // sheets.
  map.mapBottomView.setTranslationY(-map.listSheetOffset);
  map.applyMapPadding(bottomOffset, updateMapPadding);
}

/**
 * findClusterAt treats a null projection as no hit.
 */
abstract MapProjection getProjection();

/**
 * Receives the larger sheet offset. smooth is true when a sheet settles and false during slides
 * and height animations.
 */
abstract void applyMapPadding(float padding, boolean smooth);

abstract void centerOnCluster(Cluster cluster);

public abstract void focusParticipant(LocatedMessage participant);

public abstract void notifySelectionChanged();

abstract void updateCamera();

/** Redraws the marker of a cluster whose members moved in place. */
abstract void focusCluster(Cluster cluster);

/**
 * Delegates directly to updateCamera.
 */
final void resetMapPosition() {
    updateCamera();
}

/**
 * Provider changes are handled by providerChangeReceiver, so these LocationListener callbacks are
 * empty.
 */
@Override
public void onProviderDisabled(String provider) {}

@Override
public void onProviderEnabled(String provider) {}

@Override
public void onStatusChanged(String provider, int status, Bundle extras) {}

}
