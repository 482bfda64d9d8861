/*
 * Binds a quoted (replied-to) message into a reply preview view: sender title, name color, an
 * optional subtitle, a one-line summary of the quoted content, a thumbnail or payment amount, and
 * a sticker or contact photo. One lazily created instance holds the lookup services used for
 * contacts, participants, strings, emoji and media. Both bind methods run the same steps in the
 * same order. They fetch child views by id, start a thumbnail load or show a payment amount, and
 * sort the quote into one of six types that set title, color and subtitle. Then they build the
 * summary text by message subclass and finally show a sticker or contact avatar by media type. The
 * two methods differ in the arguments they pass to the GB helpers.
 */
package com.NorviLin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.contact.ContactAvatarCache;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.conversationrow.ConversationRow;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.core.AppConfig;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.payments.PaymentStatus;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.emoji.EmojiSpanner;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.payments.messages.PaymentMessageFormatter;
import com.NorviLin.protocol.media.VideoMessage;
import com.NorviLin.protocol.media.ContactMessage;
import com.NorviLin.protocol.media.ContactsMessage;
import com.NorviLin.protocol.media.DecryptFailMessage;
import com.NorviLin.protocol.media.DocumentMessage;
import com.NorviLin.protocol.media.ImageMessage;
import com.NorviLin.protocol.media.GifMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.NorviLin.protocol.media.FailedMessage;
import com.NorviLin.protocol.media.MissedCallMessage;
import com.NorviLin.protocol.media.ProductMessage;
import com.NorviLin.protocol.media.RevokedMessage;
import com.NorviLin.protocol.media.LocationMessage;
import com.NorviLin.protocol.media.StickerMessage;
import com.NorviLin.protocol.media.PaymentMessage;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.protocol.Message2;
import com.gb.atnfas.GB;
import com.lanvedor.stickers.StickerLoader;
import com.lanvedor.stickers.StickerView;
import com.lanvedor.stickers.StickerUtils;
import com.lanvedor.util.FileSizeFormatter;
import com.lanvedor.util.MediaUtils;
import com.lanvedor.util.MentionUtils;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.QuotedTextUtils;
import com.lanvedor.util.StringCodec;
import com.lanvedor.util.ThreadUtils;
import com.lanvedor.util.TimeFormatter;

import contactcard.parser.vcard.model.entry.ContactAvatarRequest;

import java.util.ArrayList;
import java.util.List;

import org.whispersystems.curve25519.a.y;

/**
 * The instance is shared, so view state is never kept in fields between calls. Each bind call
 * works only on the view it is given, except for the conversationRow field set by getInstanceFor.
 */
public class QuotedMessageBinder {
    /**
     * volatile so that a thread reading a non-null reference outside the lock in getInstance sees
     * a fully constructed object. Double-checked locking depends on this.
     */
    private static volatile QuotedMessageBinder instance;
    /**
     * Overwritten on every getInstanceFor call, so it holds the row passed by the most recent
     * caller, whichever thread that was.
     */
    public ConversationRow conversationRow;
    /**
     * Starts quoted thumbnail loads. The anonymous callbacks inside the bind methods also read its
     * thumbnail size, which is why those callbacks reach this field.
     */
    public final ThreadUtils mediaCache;

    /**
     * Passed with the text to the y.a helper in formatMessageText and in the GIF, video and image
     * branches.
     */
    private final AppConfig textProcessor;

    /**
     * Turns the chat entry of the quoted message's remote JID into the display name used for the
     * subtitle.
     */
    private final ContactNames contactManager;

    /**
     * Looked up by group JID and participant JID to get a per-sender name color. A null result
     * falls back to a fixed color.
     */
    private final GroupParticipantsStore colorCache;
    /**
     * Source of ChatEntry2 contacts for titles and subtitles. It is also passed to
     * ContactAvatarRequest.parse for contact cards.
     */
    private final ContactStore chatStore;
    private final EmojiDrawableCache emojiManager;
    /**
     * Resolves the message's remoteResource into a participant Jid for group quotes.
     */
    private final JidResolver chatIdResolver;
    /**
     * Supplies every fixed label (payment, status, group and most-recent summaries). It is also
     * passed to the formatters for amounts, durations and file sizes.
     */
    private final StringResources stringResolver;

    private final PaymentMessageFormatter paymentFormatter;
    private final AppConfig2 yxHelper;
    /**
     * Applies mention spans to text. It runs in formatMessageText and directly on plain text
     * messages.
     */
    private final MentionFormatter mentionFormatter;
    /**
     * Produces the displayable text of a TextMessage before mentions are applied.
     */
    private final ThumbnailManager thumbnailManager;

    /**
     * Private, so the only ways to get an instance are the two static accessors, which pass each
     * collaborator's own singleton.
     */
    private QuotedMessageBinder(AppConfig2 _yxHelper, MentionFormatter _mentionFormatter, JidResolver _jidResolver, EmojiDrawableCache _emojiManager, PaymentMessageFormatter _paymentFormatter, ContactStore _contactStore, AppConfig _libInstaller, ContactNames _contactManager,
                                StringResources _stringResources, ThreadUtils _mediaLoader, GroupParticipantsStore _groupParticipantsStore, ThumbnailManager _thumbnailLoader) {
        this.yxHelper = _yxHelper;
        this.mentionFormatter = _mentionFormatter;
        this.chatIdResolver = _jidResolver;
        this.emojiManager = _emojiManager;
        this.paymentFormatter = _paymentFormatter;
        this.chatStore = _contactStore;
        this.textProcessor = _libInstaller;
        this.contactManager = _contactManager;
        this.stringResolver = _stringResources;
        this.mediaCache = _mediaLoader;
        this.colorCache = _groupParticipantsStore;
        this.thumbnailManager = _thumbnailLoader;
    }

    /**
     * Returns the shared binder and creates it on first use. The outer check skips the lock once
     * an instance exists.
     */
    public static QuotedMessageBinder getInstance() {
        if (instance == null) {
            synchronized (QuotedMessageBinder.class) {
                // Checked again inside the lock because another thread may have created the
                // instance between the first check and entering the lock.
                if (instance == null) {
                    instance = new QuotedMessageBinder(AppConfig2.getInstance(), MentionFormatter.getInstance(), JidResolver.getInstance(), EmojiDrawableCache.getInstance(), PaymentMessageFormatter.getInstance(), ContactStore.getInstance(), AppConfig.getInstance(), ContactNames.getInstance(), StringResources.getInstance(), ThreadUtils.getInstance(), GroupParticipantsStore.getInstance(), ThumbnailManager.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Same lazy creation as getInstance. It also attaches the given row to the shared instance,
     * replacing any row set before, including a null one.
     */
    public static QuotedMessageBinder getInstanceFor(ConversationRow _conversationRow) {
        if (instance == null) {
            synchronized (QuotedMessageBinder.class) {
                if (instance == null) {
                    instance = new QuotedMessageBinder(AppConfig2.getInstance(), MentionFormatter.getInstance(), JidResolver.getInstance(), EmojiDrawableCache.getInstance(), PaymentMessageFormatter.getInstance(), ContactStore.getInstance(), AppConfig.getInstance(), ContactNames.getInstance(), StringResources.getInstance(), ThreadUtils.getInstance(), GroupParticipantsStore.getInstance(), ThumbnailManager.getInstance());
                }
            }
        }
        // Runs on every call, not only at creation. With two conversations binding in turn, the
        // field ends up holding the second row.
        instance.conversationRow = _conversationRow;
        return instance;
    }

    /**
     * The text first goes through the y.a helper with textProcessor. It then gets mention spans
     * from the fourth argument and is finally highlighted with the third argument and the string
     * resources. The result is a CharSequence that may carry spans.
     */
    private CharSequence formatMessageText(Context context, CharSequence text, List<String> mentionedJids, List<String> groupMentions) {
        return MentionUtils.highlight(context, mentionFormatter.applyMentions(context, y.a(context, textProcessor, text), groupMentions), mentionedJids, this.stringResolver);
    }

    /**
     * Fills every part of a quoted-message view for anchorMessage as seen from chat chatId. It
     * does not return a value. It may hide the whole view, and it starts thumbnail, sticker and
     * avatar loads that finish later through callbacks. searchTerms feeds the highlighting in the
     * text branches. A null stickerLoader or avatarLoader skips that async load but still sets the
     * placeholder and visibility.
     */
    @Deprecated
    public final void bindQuotedMessage(View quotedMessageView, String chatId, Message2 anchorMessage, ArrayList<String> searchTerms, StickerLoader stickerLoader, ContactLoaderFactory.AvatarLoader avatarLoader) {
        Context context = quotedMessageView.getContext();
        // The title wrapper is built fresh on every call. It wraps the view found under
        // R.id.quoted_title inside quotedMessageView.
        ContactNameView titleText = new ContactNameView(quotedMessageView, R.id.quoted_title);
        GB.Quoted_Name(titleText.nameView);
        GB.Quoted_BG(quotedMessageView);
        // Every child below is looked up by id with no null checks, so the layout must contain all
        // of them or the later calls throw.
        TextEmojiLabel contentText = (TextEmojiLabel) quotedMessageView.findViewById(R.id.quoted_text);
        GB.Quoted_Text(contentText);
        ImageView messageThumb = (ImageView) quotedMessageView.findViewById(R.id.quoted_thumb);
        View colorStrip = quotedMessageView.findViewById(R.id.quoted_color);
        TextView paymentAmountView = (TextView) quotedMessageView.findViewById(R.id.quoted_payment_amount_container);
        StickerView stickerImage = (StickerView) quotedMessageView.findViewById(R.id.quoted_sticker);
        TextView bullet = (TextView) quotedMessageView.findViewById(R.id.quoted_bullet_divider);
        TextEmojiLabel quotedSubtitle = (TextEmojiLabel) quotedMessageView.findViewById(R.id.quoted_subtitle);
        ImageView profilePhoto = (ImageView) quotedMessageView.findViewById(R.id.contact_photo);
        // Shows a media thumbnail unless the message carries a real payment transaction. A null
        // transaction, a placeholder transaction or one with type 5 takes the thumbnail path, and
        // any other transaction shows its amount instead.
        if (anchorMessage.paymentTransaction == null || PaymentTransaction.isPlaceholder(anchorMessage.paymentTransaction) || anchorMessage.paymentTransaction.type == 5) {
            // Final copies let the anonymous callback see the message and the thumbnail view after
            // this method has returned.
            final Message2 Message2 = anchorMessage;
            final ImageView imageView = messageThumb;
            // The callback may run after this method returns. It touches only the captured
            // thumbnail view, so reusing the layout for another message does not change what it
            // writes to.
            ThreadUtils.ImageCallback imageCallback = new ThreadUtils.ImageCallback() {
                @Override
                public final int getMaxSize() {
                    // The load is capped at the media loader's own thumbnail size, not at the
                    // view's measured size.
                    return mediaCache.getThumbnailSize();
                }

                @Override
                public final void onLoadFailed(View view) {
                    // On failure the thumbnail view gets a flat color drawable in place of an
                    // image and stays visible.
                    imageView.setImageDrawable(new ColorDrawable(-7829368));
                }

                @Override
                public final void onLoadStarted() {
                }

                @Override
                public final void onImageLoaded(View view, Bitmap bitmap, Message2 WAMessage) {

                    // Hides the thumbnail for a null bitmap, a zero or negative dimension, or a
                    // FailedMessage. For example, a 0x120 bitmap is hidden, not shown empty.
                    if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || Message2 instanceof FailedMessage) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            };
            String keyPrefix = "quoted-";
            // The cache key is "quoted-" followed by the message key's string form. This keeps
            // quoted thumbnails apart from entries stored under the bare key.
            mediaCache.loadThumbnail(anchorMessage, messageThumb, imageCallback, keyPrefix + anchorMessage.key);
            paymentAmountView.setVisibility(View.GONE);
        } else {
            // Formats the transaction amount with its currency. The amount view then replaces the
            // thumbnail, so only one of them is visible at a time.
            paymentAmountView.setText(PaymentMessageFormatter.formatAmountSpan(this.stringResolver, anchorMessage.paymentTransaction.amount, anchorMessage.paymentTransaction.currency));
            paymentAmountView.setVisibility(View.VISIBLE);
            messageThumb.setVisibility(View.GONE);
        }
        // Computed once because the blank-reply test and the summary branch both need it.
        boolean isTextMessage = anchorMessage instanceof TextMessage;

        // 0: own message, 1: individual chat, 2: group message of this chat,
        // 3: group message of another chat, 4: status, 5: blank reply
        int quoteType;
        // The checks run in order, so an action-38 text message is type 5 even if it is our own.
        // Our own message in a status or group chat is type 0, never 4 or 2.
        if (isTextMessage && ((TextMessage) anchorMessage).action == 38) {
            quoteType = 5;
        } else if (anchorMessage.key.fromMe) {
            quoteType = 0;
        } else if (JidUtils.isStatus(anchorMessage.key.remoteJid)) {
            quoteType = 4;
        } else if (JidUtils.isGroup(anchorMessage.key.remoteJid) || JidUtils.isBroadcast(anchorMessage.key.remoteJid)) {
            // A group or broadcast quote counts as this chat only when its chatId equals the
            // chatId argument. Any other group or broadcast quote is type 3.
            if (anchorMessage.key.chatId.equals(chatId)) {
                quoteType = 2;
            } else {
                quoteType = 3;
            }
        } else {
            quoteType = 1;
        }
        int nameColor;
        GroupMemberEntry groupMemberEntry;
        SpannableStringBuilder spannableStringBuilder = null;
        // Types 0, 1 and 2 show only a title. Both subtitle and bullet are hidden at the end of
        // this branch.
        if (quoteType == 0 || quoteType == 2 || quoteType == 1) {
            if (quoteType == 0) {
                nameColor = ContextCompat.getColor(context, R.color.accent);
                titleText.setSelf();
            } else if (quoteType != 2) {
                titleText.setContact(this.chatStore.getContact(chatId));
                nameColor = -7391088;
            } else {
                // Type 2 resolves the sender inside the group so both the title and the
                // participant color refer to that sender.
                Jid participantJid = this.chatIdResolver.resolve(anchorMessage.remoteResource);
                ChatEntry2 chatEntry = this.chatStore.getContact(participantJid);

                groupMemberEntry = this.colorCache.getParticipant(anchorMessage.key.remoteJid, participantJid);
                if (groupMemberEntry != null) {
                    nameColor = groupMemberEntry.color;
                } else {
                    // When the sender is not a known participant, this fixed color is used so the
                    // title still gets a color.
                    nameColor = -1728053248;
                }
                titleText.setContact(chatEntry);
            }
            bullet.setVisibility(View.GONE);
            quotedSubtitle.setVisibility(View.GONE);
        } else {
            // Type 3 colors by participant the same way as type 2. The title below still comes
            // from remoteResource directly, without going through the resolver.
            if (quoteType == 3) {
                groupMemberEntry = this.colorCache.getParticipant(anchorMessage.key.remoteJid, this.chatIdResolver.resolve(anchorMessage.remoteResource));
                if (groupMemberEntry != null) {
                    nameColor = groupMemberEntry.color;
                } else {
                    nameColor = -1728053248;
                }
            } else if (quoteType != 5) {
                nameColor = -7391088;
            } else {
                nameColor = ContextCompat.getColor(context, R.color.blank_reply_text);
            }
            boolean hasChatName;
            if (quoteType == 5) {
                // The name view is reset before the group label is set, so nothing from an earlier
                // binding of this view stays visible.
                titleText.nameView.reset();
                titleText.setText(this.stringResolver.getString(R.string.group), null);
            } else {
                titleText.setContact(this.chatStore.getContact(anchorMessage.remoteResource));
            }
            // Bullet and subtitle share the name color, so the subtitle line matches the title.
            bullet.setVisibility(View.VISIBLE);
            quotedSubtitle.setVisibility(View.VISIBLE);
            bullet.setTextColor(nameColor);
            quotedSubtitle.setTextColor(nameColor);
            // checkNotNull makes a null remoteJid fail here rather than inside the contact lookup.
            ChatEntry2 chatEntry = this.chatStore.getContact(Preconditions.checkNotNull(anchorMessage.key.remoteJid));
            String chatName = chatEntry != null ? this.contactManager.getDisplayName(chatEntry) : null;
            // A chat name counts only when non-empty and not the placeholder string for an unknown
            // group subject. A null contact entry gives a null name and so false.
            if (TextUtils.isEmpty(chatName) || chatName.equals(this.stringResolver.getString(R.string.group_subject_unknown))) {
                hasChatName = false;
            } else {
                hasChatName = true;
            }
            // Only types 3, 4 and 5 reach this switch.
            switch (quoteType) {
                case 3:
                    if (hasChatName) {
                        quotedSubtitle.setEmojiText(chatName, null);
                        break;
                    }
                    // Falls back to the generic group label when the other chat's name is missing
                    // or unknown.
                    quotedSubtitle.setEmojiText(this.stringResolver.getString(R.string.group), null);
                    break;
                case 4:
                    quotedSubtitle.setEmojiText(this.stringResolver.getString(R.string.status), null);
                    break;
                case 5:
                    if (!hasChatName) {
                        // A blank reply with no usable chat name hides the whole quoted view. The
                        // rest of the method still runs and binds the hidden children.
                        quotedMessageView.setVisibility(View.GONE);
                        break;
                    }
                    quotedSubtitle.setEmojiText(chatName, null);
                    break;
                default:
                    bullet.setVisibility(View.GONE);
                    quotedSubtitle.setVisibility(View.GONE);
                    break;
            }
        }
        int stripColor;
        // Blank replies hide the content line. The strip takes its own background color instead of
        // the name color.
        if (quoteType == 5) {
            stripColor = ContextCompat.getColor(context, R.color.blank_reply_background);
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            Context context2 = quotedMessageView.getContext();
            TextPaint paint = contentText.getPaint();
            CharSequence quotedText;
            // The instanceof chain is tested top to bottom and the first match wins. Keep this in
            // mind when reordering branches for types that may share a parent class.
            if (anchorMessage instanceof PaymentMessage) {
                // If the transaction is not loaded yet and the id is anything other than "UNSET",
                // the message text is shown as is.
                if (anchorMessage.paymentTransaction == null && !"UNSET".equals(anchorMessage.paymentTransactionId)) {
                    quotedText = formatMessageText(context2, anchorMessage.getText(), searchTerms, anchorMessage.mentionedJids);
                } else if (TextUtils.isEmpty(anchorMessage.getText())) {
                    // With no text, the label depends on the transaction. A request shows
                    // payment_request, and everything else, including a null transaction, shows
                    // payment.
                    StringResources resources;
                    int stringId;
                    if (anchorMessage.paymentTransaction == null || !anchorMessage.paymentTransaction.isRequest()) {
                        resources = this.stringResolver;
                        stringId = R.string.payment;
                    } else {
                        resources = this.stringResolver;
                        stringId = R.string.payment_request;
                    }
                    quotedText = resources.getString(stringId);
                } else {
                    quotedText = formatMessageText(context2, anchorMessage.getText(), searchTerms, anchorMessage.mentionedJids);
                }
                PaymentTransaction paymentTransaction = anchorMessage.paymentTransaction;
                // An icon prefix is built only for a transaction whose status is set. The font
                // span and gray color span cover just the icon characters.
                if (!(paymentTransaction == null || paymentTransaction.status == PaymentStatus.UNSET)) {
                    String statusIcon = PaymentMessageFormatter.getCurrencyIconText(paymentTransaction);
                    spannableStringBuilder = new SpannableStringBuilder(statusIcon);
                    spannableStringBuilder.setSpan(new TypefaceSpan(Typeface.createFromAsset(context2.getAssets(), "fonts/WhatsAppPaymentIcons.ttf")), 0, statusIcon.length(), 0);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(context2.getResources().getColor(R.color.payments_status_gray)), 0, statusIcon.length(), 0);
                }
                // Joins icon and text with one space. For a one-character icon and the text
                // "Payment", the builder holds icon, space, "Payment", and the spans stay on the
                // first character only.
                if (spannableStringBuilder != null) {
                    spannableStringBuilder.append(" ");
                    spannableStringBuilder.append(quotedText);
                    quotedText = spannableStringBuilder;
                }
            } else if (isTextMessage) {
                // Plain text messages skip formatMessageText. They get mention spans only, and no
                // search highlighting.
                quotedText = this.mentionFormatter.applyMentions(context2, this.thumbnailManager.getMessageText((TextMessage) anchorMessage, false), anchorMessage.mentionedJids);
            } else if (anchorMessage instanceof ProductMessage) {
                ProductMessage productMessage = (ProductMessage) anchorMessage;
                // Title and description are joined with a newline before the icon is added. A null
                // title or description is concatenated as the text "null".
                quotedText = QuotedTextUtils.withIcon(productMessage.title + "\n" + productMessage.description, ContextCompat.getDrawable(context2, R.drawable.msg_status_product), paint);
            } else if (anchorMessage instanceof VideoMessage2) {
                VideoMessage2 videoMessage2 = (VideoMessage2) anchorMessage;
                // Uses the conversations_most_recent_image label when the caption is empty.
                // Otherwise the caption is formatted with mentions and highlighting, and it is
                // shown behind the camera icon.
                CharSequence quotedMediaText = TextUtils.isEmpty(videoMessage2.caption) ? this.stringResolver.getString(R.string.conversations_most_recent_image) : formatMessageText(context2, videoMessage2.caption, searchTerms, videoMessage2.mentionedJids);
                quotedText = QuotedTextUtils.withIcon(quotedMediaText, ContextCompat.getDrawable(context2, R.drawable.msg_status_cam), paint);
            } else if (anchorMessage instanceof DocumentMessage) {
                DocumentMessage documentMessage = (DocumentMessage) anchorMessage;
                // origin 1 selects the voice strings. A zero duration selects the label without a
                // time. For example, voice with duration 42 uses voice_with_time filled with the
                // formatted 42.
                boolean isVoice = documentMessage.origin == 1;
                int duration = documentMessage.duration;
                quotedText = QuotedTextUtils.withIcon(duration == 0 ? this.stringResolver.getString(isVoice ? R.string.conversations_most_recent_voice : R.string.conversations_most_recent_audio) : this.stringResolver.formatString(isVoice ? R.string.conversations_most_recent_voice_with_time : R.string.conversations_most_recent_audio_with_time, new Object[]{TimeFormatter.formatDuration(this.stringResolver, duration)}), ContextCompat.getDrawable(context2, anchorMessage.origin == 1 ? R.drawable.msg_status_mic_grey : R.drawable.msg_status_audio), paint);
            } else if (anchorMessage instanceof GifMessage) {
                GifMessage gifMessage = (GifMessage) anchorMessage;
                // An empty GIF caption falls back to the GIF label. The result then passes through
                // y.a once more before the icon is added.
                CharSequence gifCaption = TextUtils.isEmpty(gifMessage.caption) ? this.stringResolver.getString(R.string.conversations_most_recent_gif) : formatMessageText(context2, gifMessage.caption, searchTerms, gifMessage.mentionedJids);
                quotedText = y.a(context2, this.textProcessor, gifCaption);
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_gif), paint);
            } else if (anchorMessage instanceof VideoMessage) {
                VideoMessage videoMessage = (VideoMessage) anchorMessage;
                if (TextUtils.isEmpty(videoMessage.caption)) {
                    quotedText = this.stringResolver.getString(R.string.conversations_most_recent_video);
                } else {
                    quotedText = formatMessageText(context2, videoMessage.caption, searchTerms, videoMessage.mentionedJids);
                }

                // A non-zero duration is appended in parentheses. String concatenation yields a
                // plain String here, so any spans in the caption do not carry into the result.
                quotedText = videoMessage.duration != 0 ? quotedText + " (" + TimeFormatter.formatDuration(this.stringResolver, videoMessage.duration) + ")" : quotedText;
                quotedText = y.a(context2, this.textProcessor, quotedText);
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_video), paint);
            } else if (anchorMessage instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) anchorMessage;
                if (TextUtils.isEmpty(imageMessage.caption)) {
                    // An empty caption shows the conversations_most_recent_document label. A
                    // non-empty one is only search-highlighted and gets no mention processing.
                    quotedText = this.stringResolver.getString(R.string.conversations_most_recent_document);
                } else {
                    quotedText = MentionUtils.highlight(context2, imageMessage.caption, searchTerms, this.stringResolver);
                }
                // A non-zero fileSize appends the formatted size in parentheses, again as a plain
                // String.
                quotedText = imageMessage.fileSize != 0 ? quotedText + " (" + FileSizeFormatter.formatFileSize(this.stringResolver, imageMessage) + ")" : quotedText;
                quotedText = y.a(context2, this.textProcessor, quotedText);
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_doc), paint);
            } else if (anchorMessage instanceof ContactMessage) {
                quotedText = this.stringResolver.getString(R.string.conversations_most_recent_contact);
                ContactMessage contactMessage = (ContactMessage) anchorMessage;
                // Prefixes the contact label and ": " to the display name, cut to 128 characters
                // and highlighted. An empty name leaves just the label.
                quotedText = !TextUtils.isEmpty(contactMessage.displayName) ? quotedText + ": " + MentionUtils.highlight(context2, StringCodec.truncate(contactMessage.displayName, 128), searchTerms, this.stringResolver) : quotedText;
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_contact), paint);
            } else if (anchorMessage instanceof ContactsMessage) {
                // Multi-contact messages use a summary built from the message by MediaUtils, shown
                // with the same contact icon.
                quotedText = MediaUtils.getContactsSummary(this.stringResolver, (ContactsMessage) anchorMessage);
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_contact), paint);
            } else if (anchorMessage instanceof LocationMessage) {
                // Shows the highlighted place name, or the generic location label when the name is
                // empty.
                String locationName = ((LocationMessage) anchorMessage).name;
                if (TextUtils.isEmpty(locationName)) {
                    quotedText = this.stringResolver.getString(R.string.conversations_most_recent_location);
                } else {
                    quotedText = MentionUtils.highlight(context2, locationName, searchTerms, this.stringResolver);
                }
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_location), paint);
            } else if (anchorMessage instanceof FailedMessage) {
                // The comment field is formatted like a caption. When it is empty, the
                // live-location label is used, with the live-location icon.
                String liveLocationComment = ((FailedMessage) anchorMessage).comment;
                if (TextUtils.isEmpty(liveLocationComment)) {
                    quotedText = this.stringResolver.getString(R.string.conversations_most_recent_live_location);
                } else {
                    quotedText = formatMessageText(context2, liveLocationComment, searchTerms, anchorMessage.mentionedJids);
                }
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.ic_quoted_live_location), paint);
            } else if (anchorMessage instanceof MissedCallMessage) {
                quotedText = this.stringResolver.getString(R.string.conversations_most_recent_voice_call_missed);
            } else if (anchorMessage instanceof DecryptFailMessage) {
                quotedText = this.stringResolver.getString(R.string.conversations_most_recent_decryption_failure);
            } else if (anchorMessage instanceof RevokedMessage) {
                // Revoked messages choose the outgoing or incoming text by the key's fromMe flag.
                quotedText = this.stringResolver.getString(anchorMessage.key.fromMe ? R.string.revoked_msg_outgoing : R.string.revoked_msg_incoming);
            } else if (anchorMessage instanceof StickerMessage) {
                quotedText = this.stringResolver.getString(R.string.conversations_most_recent_sticker);
            } else {
                // Any subclass not matched above shows the unknown-message label without an icon.
                quotedText = this.stringResolver.getString(R.string.conversations_most_recent_unknown);
            }
            context = quotedMessageView.getContext();
            // Emoji are replaced within a limit built from 1 and the text length. A null text
            // gives a length of 0 instead of throwing.
            contentText.setText(EmojiSpanner.replaceEmojisLimited(quotedText, context, contentText.getPaint(), new EmojiLimit(1, quotedText == null ? 0 : quotedText.length()), this.emojiManager));
            // Outside blank replies, the strip uses the name color so the strip and title match.
            stripColor = nameColor;
        }
        // The strip color and name color decided above are passed on here, after all branches have
        // set them.
        GB.Quoted_BG2(colorStrip, stripColor);
        titleText.setTextColor(GB.Quoted_Name(context, nameColor));

        int dimensionPixelSize;
        // mediaType 20 is cast to StickerMessage. The error drawable is set before loading so the
        // view has an image until the load completes. The content line is hidden whether or not a
        // loader was given.
        if (anchorMessage.mediaType == 20) {
            stickerImage.setVisibility(View.VISIBLE);
            stickerImage.setContentDescription(this.stringResolver.getString(R.string.sticker_message_content_description));
            if (stickerLoader != null) {
                dimensionPixelSize = stickerImage.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_size_in_quoted_message);
                stickerImage.setImageResource(R.drawable.sticker_error);
                stickerLoader.loadSticker(StickerUtils.toSticker((StickerMessage) anchorMessage), stickerImage, dimensionPixelSize, dimensionPixelSize);
            }
            contentText.setVisibility(View.GONE);
        } else {
            stickerImage.setVisibility(View.GONE);
        }
        // mediaType 4 shows the cached default avatar first. It then parses the message text into
        // an avatar request and loads the real photo only when both the request and avatarLoader
        // are non-null.
        if (anchorMessage.mediaType == 4) {
            profilePhoto.setVisibility(View.VISIBLE);
            profilePhoto.setImageBitmap(ContactAvatarCache.getInstance().getBitmap(R.drawable.avatar_contact));
            ContactAvatarRequest contactCard = ContactAvatarRequest.parse(profilePhoto.getContext(), this.chatStore, this.stringResolver, anchorMessage.getText());
            if (contactCard != null && avatarLoader != null) {
                dimensionPixelSize = profilePhoto.getResources().getDimensionPixelSize(R.dimen.single_contact_message_photo_size);
                avatarLoader.loadAvatar(contactCard, profilePhoto, new ContactLoaderFactory.PhotoLoader(avatarLoader.owner.chatStore), dimensionPixelSize, 0.0f);
                // Both paths return early so the profile photo is not hidden by the line after
                // this block.
                return;
            }
            return;
        }
        // Reached only for media types other than 4, so stale contact photos from a reused view
        // are hidden.
        profilePhoto.setVisibility(View.GONE);
    }

    /**
     * Performs the same steps as bindQuotedMessage with the same parameters and visibility rules.
     * It passes this, and for the name color the title wrapper, to the GB helpers. Changes to
     * either method's logic need to be made in both.
     */
    @Deprecated
    public final void bindQuotedMessageAlt(View quotedMessageView, String chatId, Message2 anchorMessage, ArrayList<String> searchTerms, StickerLoader stickerLoader, ContactLoaderFactory.AvatarLoader avatarLoader) {
        Context context = quotedMessageView.getContext();
        ContactNameView titleText = new ContactNameView(quotedMessageView, R.id.quoted_title);
        GB.Quoted_Name(this, titleText.nameView);
        GB.Quoted_BG(this, quotedMessageView);
        TextEmojiLabel contentText = (TextEmojiLabel) quotedMessageView.findViewById(R.id.quoted_text);
        GB.Quoted_Text(this, contentText);
        ImageView messageThumb = (ImageView) quotedMessageView.findViewById(R.id.quoted_thumb);
        View colorStrip = quotedMessageView.findViewById(R.id.quoted_color);
        TextView paymentAmountView = (TextView) quotedMessageView.findViewById(R.id.quoted_payment_amount_container);
        StickerView stickerImage = (StickerView) quotedMessageView.findViewById(R.id.quoted_sticker);
        TextView bullet = (TextView) quotedMessageView.findViewById(R.id.quoted_bullet_divider);
        TextEmojiLabel quotedSubtitle = (TextEmojiLabel) quotedMessageView.findViewById(R.id.quoted_subtitle);
        ImageView profilePhoto = (ImageView) quotedMessageView.findViewById(R.id.contact_photo);
        // Same choice as above: a missing, placeholder or type-5 transaction loads a thumbnail,
        // and any other transaction shows its amount.
        if (anchorMessage.paymentTransaction == null || PaymentTransaction.isPlaceholder(anchorMessage.paymentTransaction) || anchorMessage.paymentTransaction.type == 5) {
            final Message2 Message2 = anchorMessage;
            final ImageView imageView = messageThumb;
            ThreadUtils.ImageCallback imageCallback = new ThreadUtils.ImageCallback() {
                @Override
                public final int getMaxSize() {
                    return mediaCache.getThumbnailSize();
                }

                @Override
                public final void onLoadFailed(View view) {
                    // A failed load leaves a flat color drawable in the thumbnail view, as in the
                    // first method.
                    imageView.setImageDrawable(new ColorDrawable(-7829368));
                }

                @Override
                public final void onLoadStarted() {
                }

                @Override
                public final void onImageLoaded(View view, Bitmap bitmap, Message2 WAMessage) {
                    // Hides the thumbnail for empty or zero-sized bitmaps and for FailedMessage
                    // quotes.
                    if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || Message2 instanceof FailedMessage) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            };
            String keyPrefix = "quoted-";
            // Uses the same "quoted-" key prefix, so both methods share cached quoted thumbnails.
            mediaCache.loadThumbnail(anchorMessage, messageThumb, imageCallback, keyPrefix + anchorMessage.key);
            paymentAmountView.setVisibility(View.GONE);
        } else {
            paymentAmountView.setText(PaymentMessageFormatter.formatAmountSpan(this.stringResolver, anchorMessage.paymentTransaction.amount, anchorMessage.paymentTransaction.currency));
            paymentAmountView.setVisibility(View.VISIBLE);
            messageThumb.setVisibility(View.GONE);
        }

        boolean isTextMessage = anchorMessage instanceof TextMessage;

        // 0: own message, 1: individual chat, 2: group message of this chat,
        // 3: group message of another chat, 4: status, 5: blank reply
        int quoteType;
        // Same classification order: blank reply, then own message, status, group or broadcast,
        // and finally individual chat.
        if (isTextMessage && ((TextMessage) anchorMessage).action == 38) {
            quoteType = 5;
        } else if (anchorMessage.key.fromMe) {
            quoteType = 0;
        } else if (JidUtils.isStatus(anchorMessage.key.remoteJid)) {
            quoteType = 4;
        } else if (JidUtils.isGroup(anchorMessage.key.remoteJid) || JidUtils.isBroadcast(anchorMessage.key.remoteJid)) {
            if (anchorMessage.key.chatId.equals(chatId)) {
                quoteType = 2;
            } else {
                quoteType = 3;
            }
        } else {
            quoteType = 1;
        }
        int nameColor;
        GroupMemberEntry groupMemberEntry;
        SpannableStringBuilder spannableStringBuilder = null;
        // Types 0, 1 and 2 hide the subtitle and bullet.
        if (quoteType == 0 || quoteType == 2 || quoteType == 1) {
            if (quoteType == 0) {
                nameColor = ContextCompat.getColor(context, R.color.accent);
                titleText.setSelf();
            } else if (quoteType != 2) {
                titleText.setContact(this.chatStore.getContact(chatId));
                nameColor = -7391088;
            } else {
                // The group sender is resolved once and used for both the title contact and the
                // participant color.
                Jid participantJid = this.chatIdResolver.resolve(anchorMessage.remoteResource);
                ChatEntry2 chatEntry = this.chatStore.getContact(participantJid);

                groupMemberEntry = this.colorCache.getParticipant(anchorMessage.key.remoteJid, participantJid);
                if (groupMemberEntry != null) {
                    nameColor = groupMemberEntry.color;
                } else {
                    nameColor = -1728053248;
                }
                titleText.setContact(chatEntry);
            }
            bullet.setVisibility(View.GONE);
            quotedSubtitle.setVisibility(View.GONE);
        } else {
            if (quoteType == 3) {
                // The type 3 participant color falls back to the same fixed color when no entry
                // exists.
                groupMemberEntry = this.colorCache.getParticipant(anchorMessage.key.remoteJid, this.chatIdResolver.resolve(anchorMessage.remoteResource));
                if (groupMemberEntry != null) {
                    nameColor = groupMemberEntry.color;
                } else {
                    nameColor = -1728053248;
                }
            } else if (quoteType != 5) {
                nameColor = -7391088;
            } else {
                nameColor = ContextCompat.getColor(context, R.color.blank_reply_text);
            }
            boolean hasChatName;

            if (quoteType == 5) {
                // Reset before setting the group label for blank replies.
                titleText.nameView.reset();
                titleText.setText(this.stringResolver.getString(R.string.group), null);
            } else {
                titleText.setContact(this.chatStore.getContact(anchorMessage.remoteResource));
            }
            bullet.setVisibility(View.VISIBLE);
            quotedSubtitle.setVisibility(View.VISIBLE);
            bullet.setTextColor(nameColor);
            quotedSubtitle.setTextColor(nameColor);
            // Fails early on a null remoteJid before looking up the chat name.
            ChatEntry2 chatEntry = this.chatStore.getContact(Preconditions.checkNotNull(anchorMessage.key.remoteJid));
            String chatName = chatEntry != null ? this.contactManager.getDisplayName(chatEntry) : null;

            // Empty or unknown-subject names count as missing.
            if (TextUtils.isEmpty(chatName) || chatName.equals(this.stringResolver.getString(R.string.group_subject_unknown))) {
                hasChatName = false;
            } else {
                hasChatName = true;
            }
            switch (quoteType) {
                case 3:
                    if (hasChatName) {
                        quotedSubtitle.setEmojiText(chatName, null);
                        break;
                    }
                    quotedSubtitle.setEmojiText(this.stringResolver.getString(R.string.group), null);
                    break;
                case 4:
                    quotedSubtitle.setEmojiText(this.stringResolver.getString(R.string.status), null);
                    break;
                case 5:
                    if (!hasChatName) {
                        // Hides the whole quoted view for a blank reply without a chat name, while
                        // later steps keep binding the children.
                        quotedMessageView.setVisibility(View.GONE);
                        break;
                    }
                    quotedSubtitle.setEmojiText(chatName, null);
                    break;
                default:
                    bullet.setVisibility(View.GONE);
                    quotedSubtitle.setVisibility(View.GONE);
                    break;
            }
        }

        int stripColor;
        if (quoteType == 5) {
            // Blank replies skip the summary text and use the background color for the strip.
            stripColor = ContextCompat.getColor(context, R.color.blank_reply_background);
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            Context context2 = quotedMessageView.getContext();
            TextPaint paint = contentText.getPaint();
            CharSequence quotedText;

            if (anchorMessage instanceof PaymentMessage) {
                // A transaction that is not loaded, with an id other than "UNSET", falls back to
                // the message text.
                if (anchorMessage.paymentTransaction == null && !"UNSET".equals(anchorMessage.paymentTransactionId)) {
                    quotedText = formatMessageText(context2, anchorMessage.getText(), searchTerms, anchorMessage.mentionedJids);
                } else if (TextUtils.isEmpty(anchorMessage.getText())) {
                    StringResources resources;
                    int stringId;
                    if (anchorMessage.paymentTransaction == null || !anchorMessage.paymentTransaction.isRequest()) {
                        resources = this.stringResolver;
                        stringId = R.string.payment;
                    } else {
                        resources = this.stringResolver;
                        stringId = R.string.payment_request;
                    }
                    quotedText = resources.getString(stringId);
                } else {
                    quotedText = formatMessageText(context2, anchorMessage.getText(), searchTerms, anchorMessage.mentionedJids);
                }
                PaymentTransaction paymentTransaction = anchorMessage.paymentTransaction;
                // The icon prefix is added only for a transaction with a set status.
                if (!(paymentTransaction == null || paymentTransaction.status == PaymentStatus.UNSET)) {
                    String statusIcon = PaymentMessageFormatter.getCurrencyIconText(paymentTransaction);
                    spannableStringBuilder = new SpannableStringBuilder(statusIcon);
                    spannableStringBuilder.setSpan(new TypefaceSpan(Typeface.createFromAsset(context2.getAssets(), "fonts/WhatsAppPaymentIcons.ttf")), 0, statusIcon.length(), 0);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(context2.getResources().getColor(R.color.payments_status_gray)), 0, statusIcon.length(), 0);
                }
                if (spannableStringBuilder != null) {
                    spannableStringBuilder.append(" ");
                    spannableStringBuilder.append(quotedText);
                    quotedText = spannableStringBuilder;
                }
            } else if (isTextMessage) {
                // Text messages get mentions from thumbnailManager's text, with no highlighting.
                quotedText = this.mentionFormatter.applyMentions(context2, this.thumbnailManager.getMessageText((TextMessage) anchorMessage, false), anchorMessage.mentionedJids);
            } else if (anchorMessage instanceof ProductMessage) {
                ProductMessage productMessage = (ProductMessage) anchorMessage;
                quotedText = QuotedTextUtils.withIcon(productMessage.title + "\n" + productMessage.description, ContextCompat.getDrawable(context2, R.drawable.msg_status_product), paint);
            } else if (anchorMessage instanceof VideoMessage2) {
                VideoMessage2 videoMessage2 = (VideoMessage2) anchorMessage;
                CharSequence quotedMediaText = TextUtils.isEmpty(videoMessage2.caption) ? this.stringResolver.getString(R.string.conversations_most_recent_image) : formatMessageText(context2, videoMessage2.caption, searchTerms, videoMessage2.mentionedJids);
                quotedText = QuotedTextUtils.withIcon(quotedMediaText, ContextCompat.getDrawable(context2, R.drawable.msg_status_cam), paint);
            } else if (anchorMessage instanceof DocumentMessage) {
                DocumentMessage documentMessage = (DocumentMessage) anchorMessage;
                boolean isVoice = documentMessage.origin == 1;
                int duration = documentMessage.duration;
                // Voice or audio label, with a time only when the duration is non-zero, and a mic
                // or audio icon chosen by origin.
                quotedText = QuotedTextUtils.withIcon(duration == 0 ? this.stringResolver.getString(isVoice ? R.string.conversations_most_recent_voice : R.string.conversations_most_recent_audio) : this.stringResolver.formatString(isVoice ? R.string.conversations_most_recent_voice_with_time : R.string.conversations_most_recent_audio_with_time, new Object[]{TimeFormatter.formatDuration(this.stringResolver, duration)}), ContextCompat.getDrawable(context2, anchorMessage.origin == 1 ? R.drawable.msg_status_mic_grey : R.drawable.msg_status_audio), paint);
            } else if (anchorMessage instanceof GifMessage) {
                GifMessage gifMessage = (GifMessage) anchorMessage;
                CharSequence gifCaption = TextUtils.isEmpty(gifMessage.caption) ? this.stringResolver.getString(R.string.conversations_most_recent_gif) : formatMessageText(context2, gifMessage.caption, searchTerms, gifMessage.mentionedJids);
                quotedText = y.a(context2, this.textProcessor, gifCaption);
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_gif), paint);
            } else if (anchorMessage instanceof VideoMessage) {
                VideoMessage videoMessage = (VideoMessage) anchorMessage;
                if (TextUtils.isEmpty(videoMessage.caption)) {
                    quotedText = this.stringResolver.getString(R.string.conversations_most_recent_video);
                } else {
                    quotedText = formatMessageText(context2, videoMessage.caption, searchTerms, videoMessage.mentionedJids);
                }
                // A non-zero video duration is appended in parentheses as a plain String.
                quotedText = videoMessage.duration != 0 ? quotedText + " (" + TimeFormatter.formatDuration(this.stringResolver, videoMessage.duration) + ")" : quotedText;
                quotedText = y.a(context2, this.textProcessor, quotedText);
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_video), paint);
            } else if (anchorMessage instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) anchorMessage;
                if (TextUtils.isEmpty(imageMessage.caption)) {
                    quotedText = this.stringResolver.getString(R.string.conversations_most_recent_document);
                } else {
                    quotedText = MentionUtils.highlight(context2, imageMessage.caption, searchTerms, this.stringResolver);
                }
                // A non-zero file size is appended in parentheses.
                quotedText = imageMessage.fileSize != 0 ? quotedText + " (" + FileSizeFormatter.formatFileSize(this.stringResolver, imageMessage) + ")" : quotedText;
                quotedText = y.a(context2, this.textProcessor, quotedText);
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_doc), paint);
            } else if (anchorMessage instanceof ContactMessage) {
                quotedText = this.stringResolver.getString(R.string.conversations_most_recent_contact);
                ContactMessage contactMessage = (ContactMessage) anchorMessage;
                // The contact name is truncated to 128 characters before highlighting.
                quotedText = !TextUtils.isEmpty(contactMessage.displayName) ? quotedText + ": " + MentionUtils.highlight(context2, StringCodec.truncate(contactMessage.displayName, 128), searchTerms, this.stringResolver) : quotedText;
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_contact), paint);
            } else if (anchorMessage instanceof ContactsMessage) {
                quotedText = MediaUtils.getContactsSummary(this.stringResolver, (ContactsMessage) anchorMessage);
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_contact), paint);
            } else if (anchorMessage instanceof LocationMessage) {
                String locationName = ((LocationMessage) anchorMessage).name;
                if (TextUtils.isEmpty(locationName)) {
                    quotedText = this.stringResolver.getString(R.string.conversations_most_recent_location);
                } else {
                    quotedText = MentionUtils.highlight(context2, locationName, searchTerms, this.stringResolver);
                }
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.msg_status_location), paint);
            } else if (anchorMessage instanceof FailedMessage) {
                String liveLocationComment = ((FailedMessage) anchorMessage).comment;
                if (TextUtils.isEmpty(liveLocationComment)) {
                    quotedText = this.stringResolver.getString(R.string.conversations_most_recent_live_location);
                } else {
                    quotedText = formatMessageText(context2, liveLocationComment, searchTerms, anchorMessage.mentionedJids);
                }
                quotedText = QuotedTextUtils.withIcon(quotedText, ContextCompat.getDrawable(context2, R.drawable.ic_quoted_live_location), paint);
            } else if (anchorMessage instanceof MissedCallMessage) {
                quotedText = this.stringResolver.getString(R.string.conversations_most_recent_voice_call_missed);
            } else if (anchorMessage instanceof DecryptFailMessage) {
                quotedText = this.stringResolver.getString(R.string.conversations_most_recent_decryption_failure);
            } else if (anchorMessage instanceof RevokedMessage) {
                quotedText = this.stringResolver.getString(anchorMessage.key.fromMe ? R.string.revoked_msg_outgoing : R.string.revoked_msg_incoming);
            } else if (anchorMessage instanceof StickerMessage) {
                quotedText = this.stringResolver.getString(R.string.conversations_most_recent_sticker);
            } else {
                quotedText = this.stringResolver.getString(R.string.conversations_most_recent_unknown);
            }
            // Unlike the first method, the context is read directly from the view here, not
            // through a reassigned local.
            contentText.setText(EmojiSpanner.replaceEmojisLimited(quotedText, quotedMessageView.getContext(), contentText.getPaint(), new EmojiLimit(1, quotedText == null ? 0 : quotedText.length()), this.emojiManager));
            stripColor = nameColor;
        }
        GB.Quoted_BG2(this, colorStrip, stripColor);
        // The title's color is whatever GB.Quoted_Name returns for the wrapper and the computed
        // name color.
        titleText.setTextColor(GB.Quoted_Name(this, titleText, nameColor));

        int dimensionPixelSize;
        // Sticker handling matches the first method: placeholder first, then a load only with a
        // loader, and the text is hidden.
        if (anchorMessage.mediaType == 20) {
            stickerImage.setVisibility(View.VISIBLE);
            stickerImage.setContentDescription(this.stringResolver.getString(R.string.sticker_message_content_description));
            if (stickerLoader != null) {
                dimensionPixelSize = stickerImage.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_size_in_quoted_message);
                stickerImage.setImageResource(R.drawable.sticker_error);
                stickerLoader.loadSticker(StickerUtils.toSticker((StickerMessage) anchorMessage), stickerImage, dimensionPixelSize, dimensionPixelSize);
            }
            contentText.setVisibility(View.GONE);
        } else {
            stickerImage.setVisibility(View.GONE);
        }
        // Contact-card avatars: default bitmap first, then a load when parsing and the loader both
        // succeed, with an early return that keeps the photo visible.
        if (anchorMessage.mediaType == 4) {
            profilePhoto.setVisibility(View.VISIBLE);
            profilePhoto.setImageBitmap(ContactAvatarCache.getInstance().getBitmap(R.drawable.avatar_contact));
            ContactAvatarRequest contactCard = ContactAvatarRequest.parse(profilePhoto.getContext(), this.chatStore, this.stringResolver, anchorMessage.getText());
            if (contactCard != null && avatarLoader != null) {
                dimensionPixelSize = profilePhoto.getResources().getDimensionPixelSize(R.dimen.single_contact_message_photo_size);
                avatarLoader.loadAvatar(contactCard, profilePhoto, new ContactLoaderFactory.PhotoLoader(avatarLoader.owner.chatStore), dimensionPixelSize, 0.0f);
                return;
            }
            return;
        }
        // Hides the photo for every media type other than 4.
        profilePhoto.setVisibility(View.GONE);
    }

}
