/*
 * Builds a chat-details screen with a header photo, palette-derived colors, a starred-messages row
 * and a media card of recent media, plus a background count of all the chat's media. Subclasses
 * supply the chat through getChat, which must be non-null for startMediaCount and media item
 * clicks. Colors reach the shared primaryColor and statusBarColor fields either from a bitmap
 * through Palette and applyColors, or from a resource pair through setPhotoAndColor. The single
 * count task lives in mediaCountTask and is cancelled through cancelPendingWork when the screen
 * finishes, pauses while finishing or is destroyed. A nested dialog fragment explains encryption
 * with text chosen by the kind of chat.
 */
package com.NorviLin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.transition.Fade;
import android.transition.Transition;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.conversationrow.ConversationRowHelper;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.emoji.EmojiSpanner;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.ImageMessage;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.NorviLin.transition.CircularRevealTransition;
import com.NorviLin.transition.TransitionListenerAdapter;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.CloseUtils;
import com.lanvedor.util.DocumentUtils;
import com.lanvedor.util.DurationFormatter;
import com.lanvedor.util.FileSizeFormatter;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Abstract, so each concrete screen decides which chat it shows; the base keeps the shared header,
 * color and media-card state in the fields declared near the end.
 */
public abstract class ChatInfoActivity extends BaseActivity
{

    /**
     * Replaces any running count. The earlier task is cancelled first, so at most one count writes
     * to the media card. Throws if getChat returns null.
     */
    final void startMediaCount()
    {
        cancelMediaCount();
        mediaCountTask = new MediaCountTask((MediaCard)findViewById(R.id.media_card_view), Preconditions.checkNotNull(getChat()));
        // The empty array means doInBackground receives no parameters.
        taskExecutor.execute(mediaCountTask, new Void[0]);
    }

    final void cancelMediaCount()
    {
        if(mediaCountTask != null)
        {
            // cancel(true) may interrupt the running query, and a cancelled AsyncTask never
            // reaches onPostExecute, so a stale count is not shown. Clearing the field lets a
            // later call start a fresh task.
            mediaCountTask.cancel(true);
            mediaCountTask = null;
        }
    }

    @Override
    public void finishAfterTransition()
    {
        // Work is cancelled before the exit transition starts, rather than waiting for onDestroy.
        cancelPendingWork();
        super.finishAfterTransition();
    }

    /**
     * All three teardown paths call this hook. It is not final, so a subclass can add its own
     * cancellations here.
     */
    void cancelPendingWork()
    {
        cancelMediaCount();
    }

    public abstract Jid getChat();

    @Override
    public void onCreate(Bundle bundle)
    {
        // Window features and transitions are set before super.onCreate, because a window rejects
        // requestFeature once its content exists.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.requestFeature(13);
            // The circular reveal on the shared photo is used only when the launching intent sets
            // circular_transition. Otherwise only the fades below apply.
            if(getIntent().getBooleanExtra("circular_transition", false))
            {
                window.requestFeature(12);
                Transition photoTransition = new CircularRevealTransition(true, false);
                photoTransition.addTarget(stringLookup.getString(R.string.transition_photo));
                window.setSharedElementEnterTransition(photoTransition);
                // transitioning is true only while the reveal runs. It stays false when no reveal
                // was requested.
                photoTransition.addListener(new TransitionListenerAdapter() {

                    @Override
                    public void onTransitionEnd(Transition transition)
                    {
                        transitioning = false;
                    }

                    @Override
                    public void onTransitionStart(Transition transition)
                    {
                        transitioning = true;
                    }
                });
            }
            Fade fade = new Fade();
            // The status and navigation bar backgrounds are excluded, so they stay in place while
            // the content fades.
            fade.excludeTarget(android.R.id.statusBarBackground, true);
            fade.excludeTarget(android.R.id.navigationBarBackground, true);
            window.setExitTransition(fade);
            window.setEnterTransition(fade);
            window.addFlags(0x80000000);
            window.clearFlags(0x4000000);
        }
        setWindowMode(5);
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        cancelPendingWork();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Only a finishing pause cancels. A pause caused by another activity on top keeps the
        // count running.
        if(isFinishing())
            cancelPendingWork();
    }

    /**
     * Zero hides both the row and its separator. Any other value, negative included, shows them
     * with the count in the locale number format; for example, 1234 may read 1,234.
     */
    protected final void setStarredCount(long l)
    {
        View view = findViewById(R.id.starred_messages_layout);
        View view1 = findViewById(R.id.starred_messages_separator);
        if(l == 0L)
        {
            view.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            return;
        } else
        {
            view.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.starred_messages_count)).setText(textFormatter.getNumberFormat().format(l));
            return;
        }
    }

    public final void setPhoto(Bitmap bitmap)
    {
        ChatInfoLayout chatinfolayout = (ChatInfoLayout)findViewById(R.id.content);
        chatinfolayout.findViewById(R.id.photo_progress).setVisibility(View.GONE);
        ImageView imageview = (ImageView)chatinfolayout.findViewById(R.id.picture);
        // A null bitmap only hides the progress indicator. It leaves the current picture in place
        // and picks no colors.
        if(bitmap != null)
        {
            ChatInfoLayout chatinfolayout1 = (ChatInfoLayout)findViewById(R.id.content);
            // Colors are picked from the photo in the background and applied by the listener
            new Palette.Builder(bitmap).generate(new ChatInfoHolder(this, chatinfolayout1));
            imageview.setImageBitmap(bitmap);
        }
    }

    public final void applyColors(ChatInfoLayout chatinfolayout, Palette palette)
    {
        // Without a muted swatch, the code falls back to the primary and primary_dark color
        // resources, and j becomes 0.
        Palette.Swatch swatch = palette.getSwatchForTarget(Target.MUTED);
        int j;
        if(swatch != null)
        {
            j = swatch.getRgb();
            chatinfolayout.setColor(j);
            primaryColor = j;
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                // Status bar uses the same color with 20% less lightness
                float af2[] = swatch.getHsl();
                // For example, lightness 0.5 becomes 0.4 while hue and saturation are kept.
                af2[2] = af2[2] * 8F / 10F;
                statusBarColor = CloseUtils.hslToColor(af2);
                getWindow().setStatusBarColor(statusBarColor);
            }
        } else
        {
            chatinfolayout.setColor(ContextCompat.getColor(this, R.color.primary));
            primaryColor = ContextCompat.getColor(this, R.color.primary);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                statusBarColor = ContextCompat.getColor(this, R.color.primary_dark);
                getWindow().setStatusBarColor(statusBarColor);
            }
            j = 0;
        }
        // Masking drops the alpha byte, so each gradient fades to a fully transparent copy of the
        // color: 0xFF336699 becomes 0x00336699. With no swatch, both gradients end at transparent
        // black.
        int k = j & 0xffffff;
        int ai[] = new int[2];
        ai[0] = 0x66000000;
        ai[1] = k;
        // The bottom shade starts at 0x66-alpha black at the bottom, and the top shade starts at
        // the lighter 0x33-alpha black at the top. Both fade toward the header.
        GradientDrawable gradientdrawable = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP, ai);
        ViewCompat.setBackground(findViewById(R.id.bottom_shade), gradientdrawable);
        int al[] = new int[2];
        al[0] = 0x33000000;
        al[1] = k;
        GradientDrawable gradientdrawable1 = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, al);
        ViewCompat.setBackground(findViewById(R.id.top_shade), gradientdrawable1);
    }

    protected void showMediaCard(ArrayList<MediaMessage> arraylist)
    {
        MediaCard mediacard = (MediaCard)findViewById(R.id.media_card_view);
        // A null or empty list hides the whole card. Otherwise one item is built per message, in
        // list order.
        if(arraylist != null && !arraylist.isEmpty())
        {
            mediacard.setVisibility(View.VISIBLE);
            ChatInfoMediaCardListener chatinfomediacardlistener = new ChatInfoMediaCardListener(this);
            ArrayList<MediaCard.Item> arraylist1 = new ArrayList<>();

            for(MediaMessage mediamessage : arraylist)
            {
                String s3 = ConversationRowHelper.getTransitionName(mediamessage);
                Drawable drawable = null;
                String s1 = null;
                // Type 13 gets a single-space subtitle. Types 2 and 3 show the duration when it is
                // non-zero and the file size otherwise. Only types 3 and 13 get a corner mark
                // (mark_video, mark_gif).
                if(mediamessage.mediaType == 3 || mediamessage.mediaType == 2 || mediamessage.mediaType == 13)
                {
                    String s;
                    if(mediamessage.mediaType == 13)
                        s = " ";
                    else
                    if(mediamessage.duration != 0)
                        s = DurationFormatter.formatElapsed(textFormatter, mediamessage.duration);
                    else
                        s = FileSizeFormatter.format(textFormatter, mediamessage.fileSize, false);
                    s1 = s;
                    if(mediamessage.mediaType == 3)
                        drawable = ContextCompat.getDrawable(this, R.drawable.mark_video);
                    else
                    if(mediamessage.mediaType == 13)
                        drawable = ContextCompat.getDrawable(this, R.drawable.mark_gif);
                }
                // Type 9 is cast to ImageMessage for its page count. With zero pages, the subtitle
                // stays null.
                if(mediamessage.mediaType == 9)
                {
                    ImageMessage imagemessage = (ImageMessage)mediamessage;
                    if(imagemessage.pageCount != 0)
                        s1 = DocumentUtils.getPageCountText(textFormatter, imagemessage);
                }
                String s2 = null;
                // The description comes from the most_recent strings; any other type leaves it
                // null.
                switch(mediamessage.mediaType)
                {
                case 1: // '\001'
                    s2 = textFormatter.getString(R.string.conversations_most_recent_image);
                    break;

                case 2: // '\002'
                    s2 = textFormatter.getString(R.string.conversations_most_recent_audio);
                    break;

                case 3: // '\003'
                    s2 = textFormatter.getString(R.string.conversations_most_recent_video);
                    break;

                case 13: // '\r'
                    s2 = textFormatter.getString(R.string.conversations_most_recent_gif);
                    break;

                case 9: // '\t'
                    s2 = textFormatter.getString(R.string.conversations_most_recent_document);
                    break;
                }
                // Each click reads getChat at click time. Video messages launch through
                // SharedElementLauncher with the item's transition name, and all other messages
                // start MediaView directly. start_t carries the uptime of the click.
                MediaCard.OnItemClickListener itemClickListener = view -> {
                    Jid jid = Preconditions.checkNotNull(getChat());
                    Intent intent = MediaView.createIntent(mediamessage, jid, getBaseContext(), view, 5);
                    intent.putExtra("start_t", SystemClock.uptimeMillis());
                    if(mediamessage instanceof VideoMessage2)
                    {
                        SharedElementLauncher.launch(ChatInfoActivity.this, stringLookup, intent, view, ConversationRowHelper.getTransitionName(mediamessage));
                        return;
                    } else
                    {
                        startActivity(intent);
                        return;
                    }
                };
                // The card calls this binder for each thumbnail view; loading goes through
                // thumbnailLoader with the callback below.
                MediaCard.ThumbnailBinder thumbnailBinder = (thumbnailView, size) -> thumbnailLoader.loadThumbnail(mediamessage, thumbnailView, new ThreadUtils.ThumbnailCallback() {

                    @Override
                    public int getThumbnailSize()
                    {
                        // Converts the card's size to pixels and truncates: size 75 at density
                        // 1.33 gives 99.75, returned as 99.
                        return (int)(size * ScreenUtils.metrics.density);
                    }

                    @Override
                    public void onThumbnailLoaded(View view, Bitmap bitmap, Message2 message2)
                    {
                        MediaThumbnailView mediathumbnailview = (MediaThumbnailView)view;
                        // Without a bitmap, the text background is cleared and a placeholder is
                        // chosen by type. Types not listed get no image.
                        if(bitmap == null)
                        {
                            mediathumbnailview.setTextBackgroundColor(0);
                            switch(message2.mediaType)
                            {
                            default:
                                mediathumbnailview.setImageResource(0);
                                break;

                            case 1: // '\001'
                                mediathumbnailview.setImageResource(R.drawable.media_image);
                                break;

                            case 3: // '\003'
                                mediathumbnailview.setImageResource(R.drawable.media_video);
                                break;

                            case 2: // '\002'
                                // The audio placeholder layers the music_scrubber color under the
                                // audio icon, which is inset by thumbnail_padding on every side.
                                ColorDrawable colordrawable = new ColorDrawable(ContextCompat.getColor(view.getContext(), R.color.music_scrubber));
                                Drawable drawable1 = ContextCompat.getDrawable(view.getContext(), R.drawable.gallery_audio_item);
                                int j = view.getResources().getDimensionPixelSize(R.dimen.thumbnail_padding);
                                InsetDrawable insetdrawable = new InsetDrawable(drawable1, j);
                                mediathumbnailview.setImageDrawable(new LayerDrawable(new Drawable[] {
                                    colordrawable, insetdrawable
                                }));
                                break;

                            case 9: // '\t'
                                mediathumbnailview.setImageDrawable(DocumentUtils.getIcon(view.getContext(), (ImageMessage)message2));
                                break;

                            case 23: // '\027'
                                mediathumbnailview.setImageResource(R.drawable.media_image);
                                break;

                            case 13: // '\r'
                                mediathumbnailview.setImageResource(R.drawable.media_video);
                                break;
                            }
                        } else
                        {
                            mediathumbnailview.setImageBitmap(bitmap);
                        }
                        // Fade in only the first time a message's thumbnail is shown
                        if(!animatedMessageIds.contains(message2.key))
                        {
                            // The set lives as long as the activity, so rebinding an item scrolled
                            // back into view does not fade it again. Matching relies on MessageKey
                            // equality.
                            animatedMessageIds.add(message2.key);
                            AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 1.0F);
                            alphaanimation.setDuration(300L);
                            view.startAnimation(alphaanimation);
                        }
                    }

                    // Start and cancel need no action here.
                    @Override
                    public void onLoadStarted(View view)
                    {
                    }

                    @Override
                    public void onLoadCancelled()
                    {
                    }
                });
                arraylist1.add(new MediaCard.Item(drawable, s1, s2, s3, itemClickListener, thumbnailBinder));
            }

            // The see-more listener is bound once for the whole card, not per item.
            mediacard.setItems(arraylist1, 12);
            mediacard.setSeeMoreClickListener(chatinfomediacardlistener);
            return;
        } else
        {
            mediacard.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Used when there is no photo bitmap. It shows drawable i and colors the header with color
     * resource j. It clears both shade backgrounds instead of drawing gradients.
     */
    public final void setPhotoAndColor(int i, int j)
    {
        ChatInfoLayout chatinfolayout = (ChatInfoLayout)findViewById(R.id.content);
        chatinfolayout.findViewById(R.id.photo_progress).setVisibility(View.GONE);
        ((ImageView)chatinfolayout.findViewById(R.id.picture)).setImageResource(i);
        primaryColor = ContextCompat.getColor(this, j);
        chatinfolayout.setColor(primaryColor);
        findViewById(R.id.bottom_shade).setBackgroundColor(0);
        findViewById(R.id.top_shade).setBackgroundColor(0);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // RGB -> HSL, then 20% less lightness for the status bar
            int k = primaryColor;
            float af[] = new float[3];
            float f = (float)android.graphics.Color.red(k) / 255F;
            float f1 = (float)android.graphics.Color.green(k) / 255F;
            float f2 = (float)android.graphics.Color.blue(k) / 255F;
            // Standard RGB to HSL conversion: the max and min channels give the chroma as their
            // difference and the lightness as their mean.
            float f3 = Math.max(f, Math.max(f1, f2));
            float f4 = Math.min(f, Math.min(f1, f2));
            float f5 = f3 - f4;
            float f6 = (f3 + f4) / 2F;
            float f7;
            float f8;
            // A grey color (max equals min) gets hue and saturation 0, which also avoids dividing
            // by a zero chroma.
            if(f3 == f4)
            {
                f7 = f8 = 0.0F;
            } else
            {
                if(f3 == f)
                    f7 = ((f1 - f2) / f5) % 6F;
                else
                if(f3 == f1)
                    f7 = 2F + (f2 - f) / f5;
                else
                    f7 = 4F + (f - f1) / f5;
                // Worked through for pure red 0xFFFF0000: max 1, min 0, chroma 1, lightness 0.5,
                // hue sector 0, saturation 1/(1-0) = 1. Lightness then drops to 0.4 before
                // conversion.
                f8 = f5 / (1.0F - Math.abs(2.0F * f6 - 1.0F));
            }
            af[0] = 60F * f7 % 360F;
            af[1] = f8;
            af[2] = f6;
            af[2] = 8F * af[2] / 10F;
            statusBarColor = CloseUtils.hslToColor(af);
            getWindow().setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Set by applyColors and setPhotoAndColor. statusBarColor is only updated on Lollipop and
     * later.
     */
    protected int primaryColor;
    protected int statusBarColor;
    /**
     * Written only by the reveal transition's listener in onCreate.
     */
    public boolean transitioning;
    protected final AppInfo taskExecutor;
    protected final JidResolver contactStore;
    protected final StringResources textFormatter;
    protected final StringResources stringLookup;
    protected final ThreadUtils thumbnailLoader;
    /**
     * Holds only the latest count task. It is null before the first start and after
     * cancelMediaCount.
     */
    private MediaCountTask mediaCountTask;
    /**
     * Keys of messages whose thumbnail has already faded in once.
     */
    public final HashSet<Message2.MessageKey> animatedMessageIds;

    
    {
        // Runs before every constructor, fetching the shared instances and creating the empty fade
        // set.
        taskExecutor = AppInfo.getInstance();
        contactStore = JidResolver.getInstance();
        textFormatter = StringResources.getInstance();
        stringLookup = StringResources.getInstance();
        thumbnailLoader = ThreadUtils.getInstance();
        animatedMessageIds = new HashSet<>();
    }

    /**
     * Explains encryption for one chat, rebuilding everything from the jid string stored in its
     * arguments.
     */
    public static class EncryptionExplanationDialogFragment extends DialogFragment
    {


        /**
         * Only the raw jid string is stored, so the argument survives fragment recreation.
         */
        public static EncryptionExplanationDialogFragment newInstance(Jid jid)
        {
            EncryptionExplanationDialogFragment encryptionexplanationdialogfragment = new EncryptionExplanationDialogFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("jid", jid.rawString);
            encryptionexplanationdialogfragment.setArguments(bundle1);
            return encryptionexplanationdialogfragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle)
        {
            // Resolves the stored string back to a Jid and loads the chat. A missing arguments
            // bundle fails in checkNotNull.
            ChatEntry2 chat = chatStore.getChat(contacts.resolve(Preconditions.checkNotNull(getArguments()).getString("jid")));
            String s;
            // Groups are checked first, then broadcast jids; every other chat gets the contact
            // text.
            if(chat.isGroup())
                s = stringHelper.getString(R.string.group_info_encrypted_description);
            else
            if(JidUtils.isBroadcast(chat.jid))
                s = stringHelper.getString(R.string.broadcast_info_encrypted_description);
            else
                s = stringHelper.getString(R.string.contact_info_encrypted_description);
            // Emoji in the text are replaced using the emoji drawable cache. The learn-more and OK
            // buttons are always added.
            android.support.v7.app.AlertDialog.Builder builder = (new android.support.v7.app.AlertDialog.Builder(getActivity())).setMessage(EmojiSpanner.replaceEmojisWithContext(s, getActivity().getBaseContext(), emojiManager)).setCancelable(true).setNeutralButton(stringHelper.getString(R.string.learn_more), new EncryptionLearnMoreListener(this)).setNegativeButton(stringHelper.getString(R.string.ok), new EncryptionDismissListener(this));
            // Only one-to-one chats offer identity verification
            if(!chat.isGroup() && !JidUtils.isBroadcast(chat.jid))
            {
                String s1 = stringHelper.getString(R.string.identity_change_verify);
                IdentityVerificationClickListener identityverificationclicklistener = new IdentityVerificationClickListener(this, chat);
                builder.setPositiveButton(s1, identityverificationclicklistener);
            }
            return builder.create();
        }

        private final JidResolver contacts = JidResolver.getInstance();
        private final EmojiDrawableCache emojiManager = EmojiDrawableCache.getInstance();
        final LinkOpener chatSettings = LinkOpener.getInstance();
        private final ContactStore chatStore = ContactStore.getInstance();
        final SupportLinks prefs = SupportLinks.getInstance();
        private final StringResources stringHelper = StringResources.getInstance();

        /**
         * The framework recreates the fragment through this public no-argument constructor, so all
         * state must come from its arguments.
         */
        public EncryptionExplanationDialogFragment()
        {
        }
    }


    // Counts the chat's media messages in the background and shows the total on the media card
    private static final class MediaCountTask extends AsyncTask
    {

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // isCancelled is passed as a check, so the store can stop the count once the task is
            // cancelled.
            return database.getMediaMessageCount(chatJid.rawString, this::isCancelled);
        }

        @Override
        protected final void onPostExecute(Object obj)
        {
            // The weak reference is empty if the card has been collected, and then nothing is
            // shown.
            Integer integer = (Integer)obj;
            MediaCard mediacard = mediaCard.get();
            if(mediacard != null)
                mediacard.setMediaInfo(settings.getNumberFormat().format(integer));
        }

        final StringResources settings = StringResources.getInstance();
        final MessageStore database = MessageStore.getInstance();
        /**
         * Weak, so a pending count does not keep the card, and through it the activity, in memory.
         */
        final WeakReference<MediaCard> mediaCard;
        final Jid chatJid;

        MediaCountTask(MediaCard mediacard, Jid jid)
        {
            mediaCard = new WeakReference<>(mediacard);
            chatJid = jid;
        }
    }

}
